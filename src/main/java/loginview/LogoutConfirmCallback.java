/*
 * Handles the logout confirmation dialog opened from the user centre. Confirming shows the
 * spinner, installs a listener and calls LoginProcessor.logout. That listener always hides the
 * spinner and, on a true result, also closes the logout dialog and the user centre. Cancelling
 * reopens the user centre if the account is still logged in.
 */
package loginview;

import callback.CallbackUtils;
import callback.ConfirmCallback;
import callback.GameLoginCallback;

/**
 * 退出登录确认回调
 */
class LogoutConfirmCallback implements ConfirmCallback {

    final LoginViewImpl view;
    final GameLoginCallback callback;

    LogoutConfirmCallback(LoginViewImpl view, GameLoginCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    private void hideLoadingAfterLogout(boolean flag) {
        view.showLoading(false);
        if (flag) {
            view.dialogManager.closeViews("login_out_tag", "user_security_tag");
        }
    }

    @Override
    public void onLogoutConfirmed() {
        view.logPage("onConfirm");
        view.showLoading(true);
        callback.setLoadingListener(flag -> LogoutConfirmCallback.this.hideLoadingAfterLogout(flag));
        view.loginService.logout(callback);
    }

    @Override
    public void onDisMiss() {
        view.logPage("onCancel");
        view.showUserCenter(callback);
    }

    @Override
    public void onNoUiMiss() {
        CallbackUtils.handleNoUiMiss(this);
    }
}
