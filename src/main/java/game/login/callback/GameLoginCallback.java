/*
 * Turns account events into numeric results for the game. Code 1 sends user JSON for the same user
 * or a still-logged-in state, 2 sends it for a different user, and 3 signals failure with null
 * info. Most bookkeeping calls delegate to LoginCallbackHelper. The only local state is the
 * auto-reconnect flag, which decides how a disconnect is reported.
 */
package game.login.callback;

import android.text.TextUtils;

import com.common.account.utils.LoginLogger;
import com.common.game.GameNotifier;

import app.account.AccountProcessor;

import callback.CallbackListener;
import callback.LoginCallback2;
import callback.LoginCallbackHelper;

//登录信息回调的实现
public class GameLoginCallback implements LoginCallback2 {

    /**
     * Defaults to true, so a disconnect starts a reconnect unless setAutoReconnect(false) was
     * called.
     */
    private boolean autoReconnect=true;

    @Override
    public LoginCallback2 setSessionFlag(boolean isGuestSession) {
        return LoginCallbackHelper.applySessionFlag(this, isGuestSession);
    }

    @Override
    public void setCallbackListener(CallbackListener callbackListener) {
        LoginCallbackHelper.attachListener(this, callbackListener);
    }

    @Override
    public void onLoginSuccess() {
        // A null or empty user JSON is reported as failure code 3, even though the account layer
        // reported success.
        String userInfoResult=AccountProcessor.getInstance().getUserInfoJson();
        if(!TextUtils.isEmpty(userInfoResult))
        {
            logMessage("通知游戏登录成功:" + userInfoResult);
            // Code 1 when isSameUser() is true, otherwise code 2; both carry the JSON.
            if(AccountProcessor.getInstance().isSameUser()==true)
            {
                notifyResult(1,userInfoResult);
            }
            else
            {
                notifyResult(2,userInfoResult);
            }

        }
        else
        {
            logMessage("通知游戏登入失败: userInfoResult = null");
            notifyResult(3,null);
        }
    }

    @Override
    public void setUserVisible(boolean visible) {
        LoginCallbackHelper.applyUserVisible(this, visible);
    }

    @Override
    public void prepareLogin() {
        LoginCallbackHelper.prepareLogin(this);
    }

    /**
     * The failure's code and message are not forwarded; the game only receives code 3.
     */
    @Override
    public void onLoginFailed(String code, String failedMessage) {

        logMessage("通知游戏登录失败");
        notifyResult(3,null);
    }


    @Override
    public void onStatusChanged(int status) {
        LoginCallbackHelper.applyStatus(this, status);
    }

    @Override
    public boolean isLoggedIn() {
        return LoginCallbackHelper.checkLoggedIn(this);
    }

    protected void logMessage(String logMsg) {
        LoginLogger.log("V1_5GameCallBack ---" + logMsg);
    }

    @Override
    public GameLoginCallback setAutoReconnect(boolean isAutoReconnected) {
        // Returns this so the setter can be chained.
        this.autoReconnect=isAutoReconnected;
        return this;
    }

    @Override
    public void requestRelogin() {
        LoginCallbackHelper.performRelogin(this);
    }

    @Override
    public boolean getAutoReconnect() {
        return autoReconnect;
    }

    @Override
    public void onLogout(int code) {


        logMessage("通知游戏取消登录");
        // A logout is not always a failure: with login state 1 the game gets code 1 and the
        // current user JSON, and any other state sends 3.
        if(AccountProcessor.getInstance().getLoginState() == 1)
        {
            notifyResult(1,AccountProcessor.getInstance().getUserInfoJson());
        }
        else
        {
            notifyResult(3,null);
        }



    }

    @Override
    public void onDisconnect() {
        logMessage("通知游戏登录失败掉线");

        // With auto-reconnect on, the game is told a reconnect is starting; otherwise it only gets
        // a disconnect notice.
        if(autoReconnect==true)
        {
            GameNotifier.startReconnect();
        }
        else
        {
            GameNotifier.notifyDisconnected();
        }
    }


    /**
     * Every result reaches the game through GameNotifier.notifyServerLoginResult; code 3 is always sent with null info.
     */
    private void notifyResult(int code,String userInfo)
    {
        GameNotifier.notifyServerLoginResult(code,userInfo);
    }
}
