/*
 * Handles game requests. It picks a login route from type and isAti, and it forwards user data
 * upload and download to GameDocProcessor with the shared GameDocCallback. Each login call builds
 * a fresh GameLoginCallback, sets its loggedIn flag and hands it to LoginRouter. That callback
 * later reads user info back through getUserInfoJson.
 */
package app.game.callback;

import android.text.TextUtils;

import app.account.AccountProcessor;
import app.account.GameDocProcessor;
import api.LoginCallback;
import base.LogBase;

import com.common.account.utils.LoginFormat;
import com.common.account.utils.UserInfoHelper;
import com.common.common.UserApp;
import com.common.common.login.UserInfo;

public class GameLoginManager extends LogBase {
    /**
     * 获取单例实例
     */
    public static GameLoginManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 指定渠道登录
     */
    private void loginBySpecify(int type, LoginCallback callback) {
        log("调用指定登录 specify = " + type);
        String loginType = "";
        // Codes 107, 108 and 111 map to the FB, GOOGLE and GOOGLE_GAME_SERVICE login types; any
        // other code leaves loginType empty and fails at once.
        if (type == 107) {
            loginType = LoginFormat.FB.getLoginType();
        } else if (type == 108) {
            loginType = LoginFormat.GOOGLE.getLoginType();
        } else if (type == 111) {
            loginType = LoginFormat.GOOGLE_GAME_SERVICE.getLoginType();
        }
        if (TextUtils.isEmpty(loginType)) {
            String msg = "不支持的登录类型";
            log(msg);
            // The failure code is an empty string, and no route is taken.
            callback.onLoginFailed("", msg);
            return;
        }
        boolean isLogin = AccountProcessor.getInstance().getLoginState() == 1;
        // A login state of 1 routes to bindLogin; any other state routes to login.
        if (isLogin) {
            LoginRouter.bindLogin(loginType, callback);
        } else {
            LoginRouter.login(loginType, callback);
        }
    }

    /**
     * 上传用户数据
     */
    public void uploadUserData(String key, String gameInfo, boolean isBase64) {
        log("游戏调用： 上传用户数据 key:" + key + " value:" + gameInfo);
        GameDocProcessor.getInstance().uploadGameInfo(key, gameInfo, isBase64, GameDocCallback.getInstance());
    }

    private GameLoginManager() {
    }

    public void loginByType(int type, String isAti) {
        LoginCallback callback = new GameLoginCallback();
        // Checked before type: an isAti of "0" uses the TU login type whatever type holds, while a
        // null isAti is not equal to "0" and falls through to the type checks.
        if (TextUtils.equals("0", isAti)) {
            callback.setLoggedIn(false);
            LoginRouter.login(LoginFormat.TU.getLoginType(), callback);
        } else {
            if (type == 1) {
                callback.setLoggedIn(true);
                LoginRouter.showLogin(callback);
            } else if (type == 0) {
                callback.setLoggedIn(true);
                LoginRouter.autoLogin(callback);
            } else {
                callback.setLoggedIn(false);
                loginBySpecify(type, callback);
            }
        }
    }

    public String getUserInfoJson() {
        UserInfo userInfo = UserInfoHelper.getInstance().getUserInfo();
        if (userInfo == null) {
            return "";
        }
        return userInfo.toString(UserApp.curApp());
    }

    public void downloadUserData(String key) {
        log("游戏调用： 下载用户数据 key:" + key);
        GameDocProcessor.getInstance().fetchGameInfo(key, GameDocCallback.getInstance());
    }

    private static class Holder {
        private static final GameLoginManager INSTANCE = new GameLoginManager();
    }
}
