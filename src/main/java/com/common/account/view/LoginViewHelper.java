package com.common.account.view;

import com.common.account.utils.LoginLogger;

import app.account.LoginProcessor;
import callback.GameLoginCallback;
import services.ServiceLocator;

/**
 * Single entry point for showing/hiding the login dialog UI.
 */
public class LoginViewHelper {
    private static LoginViewContract loginView;

    /**
     * Shows the login state when requested and a view is available;
     * otherwise tells the callback that no UI was shown.
     */
    public static void showLoginState(boolean needUI, String message,
                                      callback.LoginCallback callback) {
        if (!needUI || !isViewAvailable()) {
            if (callback != null) {
                callback.onNoUiMiss();
            }
            return;
        }
        loginView.showLoginState(message, callback);
    }

    public static void dismissLoginView() {
        if (!isViewAvailable()) {
            return;
        }
        loginView.hidePhoneLoginView();
    }

    /**
     * Displays the "account already exists" dialog.
     * If no UI is available, logs in directly.
     */
    public static void showLoginWithAccountExist(callback.LoginCallback2 callback) {
        if (isViewAvailable()) {
            loginView.showAccountExist(GameLoginCallback.of(callback));
        } else {
            logError("账号已存在,无UI,调用直接登录");
            LoginProcessor.getInstance().cancelLogin();
        }
    }

    /**
     * Shows the login-method picker dialog.
     */
    public static void showLoginChoice(callback.LoginCallback2 callback) {
        if (isViewAvailable()) {
            loginView.showChoice(GameLoginCallback.of(callback));
        } else {
            callback.onFail("", "登录选择 不支持无UI调用");
        }
    }

    /**
     * Shows or dismisses the loading spinner.
     */
    public static void showLoadingView(boolean needUI, boolean shouldLoad) {
        if (!needUI || !isViewAvailable()) {
            return;
        }
        loginView.showLoading(shouldLoad);
    }

    private static void ensureView() {
        if (loginView == null) {
            loginView = ServiceLocator.getInstance().get(LoginViewContract.class);
        }
    }

    /**
     * Returns true if a view implementation is registered.
     */
    public static boolean isViewAvailable() {
        ensureView();
        return loginView != null;
    }

    public static void hideLoginView() {
        if (isViewAvailable()) {
            loginView.hideLoginView();
        }
    }

    private static void logError(String error) {
        LoginLogger.log("LoginViewHelper ---" + error);
    }

    public static void closeView() {
        if (!isViewAvailable()) {
            return;
        }
        loginView.dismissLoading();
    }

    public static void showUserCenter(callback.LoginCallback2 callback) {
        if (isViewAvailable()) {
            loginView.showUserCenter(GameLoginCallback.of(callback));
        } else {
            callback.onFail("", "用户中心 不支持无UI调用");
        }
    }

    public static void showOfflineDialog(callback.LoginCallback2 callback) {
        if (!callback.hasToken() || !isViewAvailable()) {
            logError("Token失败，无UI下不显示离线弹框");
            return;
        }
        loginView.showTokenExpiredDialog(GameLoginCallback.of(callback));
    }
}
