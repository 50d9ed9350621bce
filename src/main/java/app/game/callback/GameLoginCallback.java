/*
 * Turns login events into GameNotifier calls. Success sends 1 with the user info JSON, failure
 * sends 0 with a message, and cancel forwards its own code. GameLoginManager sets the loggedIn
 * flag before routing, and that flag decides which offline notice a disconnect sends. The
 * remaining LoginCallback hooks delegate to LoginCallbackDefaults.
 */
package app.game.callback;

import android.text.TextUtils;

import api.LoginCallback;
import api.LoginCallbackDefaults;
import api.LoginStep;

import com.common.account.utils.LoginLogger;
import com.common.game.GameNotifier;

public class GameLoginCallback implements LoginCallback {
    /**
     * 是否是登录
     */
    private boolean loggedIn;

    @Override
    public LoginCallback setPersistent(boolean persistent) {
        return LoginCallbackDefaults.setPersistent(this, persistent);
    }

    /**
     * 已登录（绑定）时，此方法用于返回用户参数
     */
    @Override
    public void onLoginSuccess() {
        // User info is read back from the GameLoginManager singleton, which returns an empty
        // string when no UserInfo is stored, so that case reports status 0.
        String userInfo = GameLoginManager.getInstance().getUserInfoJson();
        if (!TextUtils.isEmpty(userInfo)) {
            logDebug("通知游戏登录成功:" + userInfo);
            reportResult(1, userInfo);
        } else {
            logDebug("通知游戏登录失败:userInfo = null");
            reportResult(0, "userInfo is null");
        }
    }

    /**
     * 取消登录（绑定）时调用
     */
    @Override
    public void onCancel(int code) {
        logDebug("通知游戏取消登录");
        // The cancel code is passed through unchanged as the error code, unlike the fixed 1 and 0
        // used for success and failure.
        reportResult(code, "取消登录");
    }

    /**
     * 登录失败时调用
     */
    @Override
    public void onLoginFailed(String code, String msg) {
        logDebug("通知游戏登录失败, code:" + code + " msg:" + msg);
        reportResult(0, msg);
    }

    /**
     * 账号掉线后调用
     */
    @Override
    public void onDisconnect() {
        logDebug("通知游戏登录失败掉线");

        // True comes from the show-login or auto-login routes; false comes from the TU or
        // channel-specific routes.
        if (loggedIn) {
            GameNotifier.notifyAccountOffline();
        } else {
            GameNotifier.notifyLoginOffline();
        }
    }

    /**
     * 回调结果给游戏
     */
    private void reportResult(int errorCode, String msg) {
        GameNotifier.notifyLoginResult(errorCode, msg);
    }

    @Override
    public GameLoginCallback setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        // Returns this so the flag can be set inline while chaining.
        return this;
    }

    @Override
    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    @Override
    public void attach(LoginStep step) {
        LoginCallbackDefaults.attach(this, step);
    }

    @Override
    public void onAccountChanged(boolean account) {
        LoginCallbackDefaults.onAccountChanged(this, account);
    }

    @Override
    public void onLoginStart() {
        LoginCallbackDefaults.onLoginStart(this);
    }

    @Override
    public void onProgress(int progress) {
        LoginCallbackDefaults.onProgress(this, progress);
    }

    @Override
    public boolean shouldRetry() {
        return LoginCallbackDefaults.shouldRetry(this);
    }

    @Override
    public void onDismiss() {
        LoginCallbackDefaults.onDismiss(this);
    }

    protected void logDebug(String message) {
        LoginLogger.log("V1GameCallBack ---" + message);
    }
}
