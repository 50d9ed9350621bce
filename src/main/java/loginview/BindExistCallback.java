/*
 * Handles the "bound account already exists" dialog opened by LoginViewImpl.showAccountExist,
 * using the view's shared singletons and the caller's login callback. Confirming shows the spinner
 * and cancels the pending login through LoginProcessor. Dismissing or retrying returns to the main
 * login choice panel; retry first marks the callback as cancelled.
 */
package loginview;

import callback.BindFailCallback;
import callback.CallbackUtils;
import callback.GameLoginCallback;

/**
 * 绑定账户已存在弹窗回调
 */
class BindExistCallback implements BindFailCallback {

    final LoginViewImpl view;
    final GameLoginCallback callback;

    BindExistCallback(LoginViewImpl view, GameLoginCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onBindConfirmed() {
        view.showLoading(true);
        view.loginService.cancelLogin();
    }

    @Override
    public void onDisMiss() {
        view.showChoice(callback);
    }

    @Override
    public void onNoUiMiss() {
        CallbackUtils.handleNoUiMiss(this);
    }

    @Override
    public void onBindRetry() {
        callback.setCancelled(true);
        view.showChoice(callback);
    }
}
