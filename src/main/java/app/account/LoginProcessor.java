/*
 * Routes login, logout, account deletion, verification codes and activity results to the login
 * adapter registered for a login type. A saved token turns the login and UI-home entry points into
 * a token-based ATM login instead of the requested type. One login runs at a time: loggingIn is
 * set when an adapter starts and cleared by the adapter's done callback or by handleOffline. The
 * last adapter used stays current for cancellation, activity results and offline handling.
 */
package app.account;

import android.content.Intent;
import android.text.TextUtils;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.adapter.LoginAdapterManager;
import com.common.account.bean.LoginResultBean;
import com.common.account.utils.AccountEvents;
import com.common.account.utils.AccountRequest;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.LoginLogger;
import com.common.account.view.LoginViewHelper;

import codec.StringDecoder;
import callback.AccountRequestCallback;
import callback.LoginCallback2;

/**
 * 登录管理类，登录相关的入口
 *
 */
public class LoginProcessor {

    private static class InstanceHolder {
        private static final LoginProcessor INSTANCE = new LoginProcessor();
    }

    public static LoginProcessor getInstance() {
        return LoginProcessor.InstanceHolder.INSTANCE;
    }

    /**
     * Set while an adapter login is in flight; blocks further doLogin calls until cleared.
     */
    private boolean loggingIn = false;
    /**
     * Time of the last UI login accepted by checkLoginInterval; 0 lets the first one through.
     */
    private long lastLoginTime = 0;
    /**
     * Last adapter that started a login; kept after it finishes.
     */
    private AbstractLoginAdapter currentAdapter;
    private final AccountProcessor accountProcessor;

    private LoginProcessor() {
        this.accountProcessor = AccountProcessor.getInstance();
    }

    private void doLogin(String loginType, String openId, String unionPassword, LoginCallback2 callback) {
        // A second request during a login is dropped without calling its callback.
        if (loggingIn) {
            log("正在登录中，本次登录请求取消");
            return;
        }
        AbstractLoginAdapter adapter = findAdapter(loginType);
        log("" + loginType + " login adapter:" + adapter);
        // State is set before the async start, so the done callback can clear loggingIn and later
        // events find this adapter.
        if (adapter != null) {
            loggingIn = true;
            currentAdapter = adapter;
            adapter.setGameCallback(callback);
            adapter.setLoginDoneCallback(done -> onLoginDone(done));
            LoginLogger.runAsync(() -> performLogin(adapter, openId, unionPassword));
        } else {
            // An unknown login type is only logged; loggingIn stays false and the callback is not
            // invoked.
            log("不支持的登录类型：" + loginType);
        }
    }

    private void showLoginUi(LoginCallback2 callback) {
        // Only the UI path is throttled; direct logins through doLogin are not.
        if (checkLoginInterval()) {
            LoginViewHelper.showLoginChoice(callback);
        }

    }

    private void onLoginDone(boolean success) {
        loggingIn = false;
    }

    private static void performLogin(AbstractLoginAdapter adapter, String openId, String unionPassword) {
        adapter.login(openId, unionPassword);
    }

    private void log(String str) {
        LoginLogger.log("LoginProcessor ---" + str);
    }

    /**
     * Accepts a call only when at least 1000 ms have passed since the last accepted one. After a
     * pass at t=5000, t=5600 is rejected (600 ms) and t=6100 passes; rejected calls do not move
     * the timestamp.
     */
    private boolean checkLoginInterval() {
        long diffTime = System.currentTimeMillis() - lastLoginTime;
        if (diffTime < 1000) {
            log("doLogin diffTime 小于1秒，不发起登录:" + diffTime);
            return false;
        }
        lastLoginTime = System.currentTimeMillis();
        return true;
    }

    private AbstractLoginAdapter findAdapter(String loginType) {
        return LoginAdapterManager.getInstance().getAdapter(loginType);
    }

    /**
     * Calls doLogin directly, so a saved token is not used here, unlike loginWithAccount.
     */
    public void loginByType(String loginType, LoginCallback2 callback) {
        loginWithCredentials(loginType, "", "", callback);
    }

    public void loginWithUi(LoginCallback2 callback) {
        showLoginUi(callback);
    }

    /**
     * 登出处理
     */
    public void logout(LoginCallback2 callback) {
        log(" 发起登出请求");

        AccountRequest.getInstance().logout(new AccountRequestCallback() {
            @Override
            public void offLine() {
                log("");
                callback.onResult(false);
            }

            @Override
            public void onFail(String code, String msg) {
                log("");
                callback.onResult(false);
                LoginLogger.getInstance().logError(LoginLogger.getInstance().formatError(""));
                AccountEvents.reportPage(
                        StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            @Override
            public void onSuccess(LoginResultBean loginResultBean) {
                log("");
                // User data is cleared only on success; offline and failure keep the current
                // session.
                accountProcessor.clearUserInfo();
                callback.onResult(true);
                callback.onComplete();
                AccountEvents.reportPage(
                        StringDecoder.decode(new byte[]{}, new byte[]{}));

            }
        });


    }

    /**
     * 发起登录，已保存token时改用ATM方式登录
     */
    public void login(String loginType, String socialOpenId, String unionPassWord,
                       LoginCallback2 callback) {
        log("" + loginType + " openId:" + socialOpenId + " unionPassword:"
                + (TextUtils.isEmpty(unionPassWord) ? "" : "******")
                + " needUI:" + callback.isNeedUI());

        // With a saved token the requested type is ignored and the token is sent as the ATM
        // password.
        String token = accountProcessor.getToken();
        if (TextUtils.isEmpty(token)) {
            doLogin(loginType, socialOpenId, unionPassWord, callback);
        } else {
            doLogin(LoginFormat.ATM.getLoginType(), socialOpenId, token, callback);
        }
    }

    /**
     * 取消登录请求
     */
    public void cancelLogin() {
        if (this.currentAdapter == null) {
            log(" 登录adapter不存在，直接登录取消");
            return;
        }
        AccountRequest.getInstance().cancelLogin(currentAdapter.loginServerResultTip);
    }

    /**
     * 注销账号请求
     *
     */
    public void cancelAccount(LoginCallback2 callback) {
        log(" 发起注销请求");

        AccountRequest.getInstance().deleteAccount(new AccountRequestCallback() {
            @Override
            public void offLine() {
                log("");
                // State is set before onResult so the callback can read it: 0 for offline or
                // failure, 1 for success.
                callback.setState(0);
                callback.onResult(false);
            }

            @Override
            public void onFail(String code, String msg) {
                log("" + msg + " msg : " + code);
                callback.setState(0);
                callback.onResult(false);
                LoginLogger.getInstance().logError(LoginLogger.getInstance().formatError(""));

            }

            @Override
            public void onSuccess(LoginResultBean loginResultBean) {
                log(" 注销请求成功");
                accountProcessor.clearUserInfo();
                callback.setState(1);
                callback.onResult(true);

            }
        });
    }

    public void handleOffline() {
        // User data is cleared and the login flag reset even when no adapter exists.
        loggingIn = false;
        accountProcessor.clearUserInfo();
        AbstractLoginAdapter adapter = this.currentAdapter;
        if (adapter == null) {
            log(" 登录adapter不存在, 不处理离线问题失败");
            return;
        }
        adapter.getGameCallback().onOffline();
        LoginViewHelper.showOfflineDialog(adapter.getGameCallback());
        AccountEvents.reportPage(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public void loginWithAccount(String loginType, LoginCallback2 callback) {
        login(loginType, "", "", callback);
    }

    /**
     * 调用有UI登录主页面，已保存token时改用ATM方式登录
     */
    public void loginWithUiHome(LoginCallback2 loginCallback) {
        log("调用有UI登录主页面");
        String token = accountProcessor.getToken();
        if (TextUtils.isEmpty(token)) {
            loginWithUi(loginCallback);
        } else {
            // The token path skips the UI and its 1-second throttle.
            doLogin(LoginFormat.ATM.getLoginType(), "", token, loginCallback);
        }
    }

    public void loginWithCredentials(String loginType, String openId, String unionPassword,
                                     LoginCallback2 callback) {
        this.doLogin(loginType, openId, unionPassword, callback);
    }

    public void requestVerifyCode(String loginType,  String verifyReceiver, LoginCallback2 callback) {
        // Does not set currentAdapter or loggingIn, so activity results still go to the last login
        // adapter.
        AbstractLoginAdapter adapter = this.findAdapter(loginType);
        if (adapter != null) {
            adapter.setGameCallback(callback);
            adapter.getVerifyCode(verifyReceiver);
        } else {
            log("不支持的登录类型：" + loginType);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AbstractLoginAdapter adapter = this.currentAdapter;
        if (adapter != null) {
            // Results reach only the adapter of the last doLogin start; before any login they are
            // ignored.
            adapter.doActivityResult(requestCode, resultCode, data);
        }
    }
}
