/*
 * Handles the token-expired dialog. Switching account restarts login with the home UI through
 * LoginProcessor and the same callback. Dismissing only writes a log entry and gives the callback
 * no result.
 */
package loginview;

import callback.CallbackUtils;
import callback.DialogCallback;
import callback.GameLoginCallback;

/**
 * Token过期 — 切换账号弹窗回调
 */
class SwitchAccountCallback implements DialogCallback {

    final LoginViewImpl view;
    final GameLoginCallback callback;

    SwitchAccountCallback(LoginViewImpl view, GameLoginCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onSwitchAccount() {
        view.logPage("");
        view.loginService.loginWithUiHome(callback);
    }

    @Override
    public void onDisMiss() {
        view.logPage("");
    }

    @Override
    public void onNoUiMiss() {
        CallbackUtils.handleNoUiMiss(this);
    }
}
