/*
 * Handles actions from the user-centre dialog. The logout and cancel-account clicks open their
 * confirmation pages. Confirming marks the callback as cancelled and returns to the main login
 * choice panel. Closing the centre passes control back through callback.onDismiss.
 */
package loginview;

import callback.CallbackUtils;
import callback.GameLoginCallback;
import callback.UserCenterListener;

/**
 * 用户中心回调
 */
class UserCenterCallback implements UserCenterListener {

    final LoginViewImpl view;
    final GameLoginCallback callback;

    UserCenterCallback(LoginViewImpl view, GameLoginCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onLogoutClicked() {
        view.logPage(" 点击退出登录");
        view.showLogoutDialog(callback);
    }

    @Override
    public void onUserCenterConfirmed() {
        callback.setCancelled(true);
        view.showChoice(callback);
    }

    @Override
    public void onDisMiss() {
        view.logPage(" 关闭用户中心");
        callback.onDismiss();
    }

    @Override
    public void onNoUiMiss() {
        CallbackUtils.handleNoUiMiss(this);
    }

    @Override
    public void onCancelAccountClicked() {
        view.logPage(" 点击注销页面");
        view.showCancellationPage(callback);
    }
}
