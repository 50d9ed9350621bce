/*
 * Drives the app's own login screens through LoginViewManager, which opens and closes dialogs by
 * string tag, and wires each dialog to a small callback class in this package. Most public
 * contract methods hand their view work to LoginLogger.runOnUiThread instead of touching views
 * directly. Before an asynchronous account operation starts, a loading listener is set on the
 * GameLoginCallback, and the boolean later delivered to that listener decides which views close.
 * The same callback object travels through every screen, so state such as cancelled or loading
 * stays with it across dialogs.
 */
package loginview;

import app.account.AccountProcessor;
import app.account.LoginProcessor;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.adapter.LoginAdapterManager;
import com.common.account.utils.AccountEvents;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.LoginLogger;
import com.common.account.view.LoginViewContract;
import com.common.account.view.LoginViewManager;

import codec.StringDecoder;

import callback.CallbackUtils;
import callback.ConfirmCallback;
import callback.GameLoginCallback;
import callback.LoginCallback;

/**
 * 自有UI页 — 登录/注册/注销
 */
public class LoginViewImpl implements LoginViewContract {

    /**
     * Both singletons are shared with the package's callback classes, which reach them through
     * their view reference.
     */
    final LoginViewManager dialogManager = LoginViewManager.getInstance();
    final LoginProcessor loginService = LoginProcessor.getInstance();

    // ==================== 注销页面 ====================

    /**
     * 显示注销页面
     */
    final void showCancellationPage(GameLoginCallback callback) {
        logPage(" 显示注销页面");
        // Until the user confirms, any loading result only hides the spinner; confirming replaces
        // this listener with handleCancelResult.
        callback.setLoadingListener(flag -> LoginViewImpl.this.hideLoadingOnCancel(flag));
        dialogManager.showDialog("Cancellation_out_tag", "", new ConfirmCallback() {
            // The spinner always goes away. On success, the check dialog, the confirm dialog and
            // the user centre all close before the success view opens; on failure, the confirm
            // dialog stays open.
            private void handleCancelResult(boolean flag) {
                showLoading(false);
                if (flag) {
                    dialogManager.closeViews("Cancellation_Check_tag", "Cancellation_out_tag", "user_security_tag");
                    dialogManager.showViewByTag("cancellation_success_tag");
                }
            }

            @Override
            public void onLogoutConfirmed() {
                logPage(" 用户确认注销");
                showLoading(true);
                callback.setLoadingListener(flag -> handleCancelResult(flag));
                loginService.cancelAccount(callback);
            }

            @Override
            public void onDisMiss() {
                logPage(" 用户取消注销");
                dialogManager.closeViews("Cancellation_out_tag");
                // Cancelling returns to the user centre, which reopens only if the login state is
                // still 1.
                showUserCenter(callback);
            }

            @Override
            public void onNoUiMiss() {
                CallbackUtils.handleNoUiMiss(this);
            }
        });
    }

    /**
     * 切换为登录面板（主loading）
     */
    private void showMainLoading(GameLoginCallback callback) {
        // Marks the callback as loading before the panel opens. The listener closes both the main
        // panel and the login spinner once a true result arrives.
        callback.setLoading(true);
        callback.setLoadingListener(flag -> LoginViewImpl.this.switchMainLoadingToLogin(flag));
        dialogManager.showDialog("loading_main_tag", null, new MainLoadingCallback(this, callback));
        logPage("");
        AccountEvents.reportPage(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * 显示绑定账户已存在弹窗
     */
    private void showBindExistAccountDialog(GameLoginCallback callback) {
        dialogManager.showDialog("bind_fail_exist_account", "", new BindExistCallback(this, callback));
    }

    private void switchMainLoadingToLogin(boolean flag) {
        if (flag) {
            dialogManager.closeViews("loading_main_tag", "loading_login_tag");
        }
    }

    private void updateLoginStatus(String status, LoginCallback loginCallback) {
        dialogManager.showDialog("login_status_tag", status, loginCallback);
    }

    final void logPage(String msg) {
        LoginLogger.log("LoginViewProviderImpl" + msg);
    }

    /**
     * true opens the login spinner. false closes it together with login_status_tag, so hiding
     * loading also removes any status shown by showLoginState.
     */
    private void setLoginLoading(boolean loading) {
        if (loading) {
            dialogManager.showDialog("loading_login_tag", "", null);
        } else {
            dialogManager.closeViews("loading_login_tag", "login_status_tag");
        }
    }

    private void removeViewTags(String[] tags) {
        dialogManager.closeViews(tags);
    }

    // ==================== 手机号登录 ====================

    /**
     * 显示手机号登录页
     */
    final void showPhoneLogin(GameLoginCallback callback) {
        logPage(" 显示手机号登录页面");
        // The page receives the adapter registered for the phone login type, and the adapter
        // receives this callback, so the page's login result reaches the game caller.
        LoginView loginView = dialogManager.showView("phone_login_tag", "0");
        AbstractLoginAdapter adapter = LoginAdapterManager.getInstance().getAdapter(LoginFormat.PHONE.getLoginType());
        adapter.setGameCallback(callback);
        loginView.setLoginAdapter(adapter);
    }

    /**
     * The flag is ignored: a success and a failure both just hide the spinner.
     */
    private void hideLoadingOnCancel(boolean flag) {
        showLoading(false);
    }

    // ==================== 邮箱登录 ====================

    /**
     * 显示邮箱登录页
     */
    final void showEmailLogin(GameLoginCallback callback) {
        logPage(" 显示邮箱登录页面");
        // Same wiring as the phone page, but looked up with the email login type.
        LoginView loginView = dialogManager.showView("email_login_tag", "0");
        AbstractLoginAdapter adapter = LoginAdapterManager.getInstance().getAdapter(LoginFormat.EMAIL.getLoginType());
        adapter.setGameCallback(callback);
        loginView.setLoginAdapter(adapter);
    }

    // ==================== 登录相关 ====================

    /**
     * 显示退出登录弹窗
     */
    final void showLogoutDialog(GameLoginCallback callback) {
        logPage(" 显示退出弹框");
        // Dialog creation is posted to the UI thread, like the other view-opening entry points.
        LoginLogger.runOnUiThread(() -> showLoginOutDialog(callback));
    }

    /**
     * The varargs tags are captured by the lambda and closed later on the UI thread.
     */
    private void clearTagsAsync(String... tags) {
        LoginLogger.runOnUiThread(() -> removeViewTags(tags));
    }

    private void refreshUserCenterData(boolean flag) {
        if (flag) {
            logPage(" 更新用户中心数据");
            // A true result hides the user-centre dialog instead of closing it.
            dialogManager.hideViewsWithTags("user_security_tag");
        }
    }

    private void showLoginOutDialog(GameLoginCallback callback) {
        dialogManager.showDialog("login_out_tag", "", new LogoutConfirmCallback(this, callback));
    }

    private void showUserCenterDialog(GameLoginCallback callback) {
        callback.setLoadingListener(flag -> LoginViewImpl.this.refreshUserCenterData(flag));
        dialogManager.showDialog("user_security_tag", "", new UserCenterCallback(this, callback));
    }

    private void showOffsiteLoginDialog(GameLoginCallback callback) {
        dialogManager.showDialog("login_offsite_tag", "", new SwitchAccountCallback(this, callback));
    }

    @Override
    public void showUserCenter(GameLoginCallback callback) {
        // Only state 1 opens the centre. Any other state just logs the not-logged-in message, and
        // the callback receives nothing.
        if (AccountProcessor.getInstance().getLoginState() == 1) {
            LoginLogger.runOnUiThread(() -> LoginViewImpl.this.showUserCenterDialog(callback));
        } else {
            logPage(" 显示用户中心，用户未登录！");
        }
    }

    @Override
    public void hideLoginView() {
        // Closes the email page but not the phone page; hidePhoneLoginView handles that one.
        clearTagsAsync("email_login_tag", "loading_login_tag", "login_status_tag");
    }

    @Override
    public void showTokenExpiredDialog(GameLoginCallback callback) {
        logPage(" 显示Token过期弹框");
        LoginLogger.runOnUiThread(() -> LoginViewImpl.this.showOffsiteLoginDialog(callback));
    }

    @Override
    public void dismissLoading() {
        clearTagsAsync("loading_main_tag", "loading_login_tag", "login_status_tag");
    }

    @Override
    public void showAccountExist(GameLoginCallback callback) {
        logPage(" 显示绑定账号已存在弹框");
        // The user centre is closed on the calling thread right away, while the bind dialog opens
        // later on the UI thread.
        dialogManager.closeViews("user_security_tag");
        LoginLogger.runOnUiThread(() -> LoginViewImpl.this.showBindExistAccountDialog(callback));
    }

    @Override
    public void showLoading(boolean loading) {
        LoginLogger.runOnUiThread(() -> LoginViewImpl.this.setLoginLoading(loading));
    }

    @Override
    public void showLoginState(String status, LoginCallback loginCallback) {
        LoginLogger.runOnUiThread(() -> LoginViewImpl.this.updateLoginStatus(status, loginCallback));
    }

    @Override
    public void showChoice(GameLoginCallback callback) {
        LoginLogger.runOnUiThread(() -> LoginViewImpl.this.showMainLoading(callback));
    }

    @Override
    public void hidePhoneLoginView() {
        clearTagsAsync("phone_login_tag", "loading_login_tag", "login_status_tag");
    }
}
