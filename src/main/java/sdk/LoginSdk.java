/*
 * A singleton facade that turns the game's calls into calls on the account modules. Each
 * login-type call passes a fresh GameLoginCallback to LoginProcessor, and the result goes back to
 * the game through that callback. Account queries read AccountProcessor directly. Cloud-save reads
 * and writes share one GameInfoCallback, which turns each outcome into a 1 or 0 status for the
 * game. init only refreshes the cached account information.
 */
package sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import app.account.AccountProcessor;
import app.account.GameDocProcessor;
import app.account.LoginProcessor;
import api.GameInfoCallback;

import com.common.account.utils.AccountInfoCache;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.LoginLogger;
import com.common.account.view.LoginViewHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import callback.LoginCallback2;
import game.callback.GameCallbackHelper;
import game.login.callback.GameLoginCallback;

/**
 * The login facade the login provider delegates to: logins go to the login engine
 * (LoginProcessor) with a V1.5 game login callback, so that their results reach the game as
 * GameNotifier.notifyServerLoginResult; the session to AccountProcessor, the cloud save to GameDocProcessor (results
 * as the user centre's data callbacks 9 and 10), the user centre to LoginViewHelper.
 */
public class LoginSdk {

    private static final LoginSdk INSTANCE = new LoginSdk();

    /**
     * One listener serves every getData and uploadData call; the key it passes back tells the game
     * which request finished. A success sends 1 and a failure sends 0, and a failed download sends
     * an empty string as its value.
     */
    private final GameInfoCallback userCenterData = new GameInfoCallback() {
        @Override
        public void onDownloadSuccess(String key, String value) {
            GameCallbackHelper.getInstance().serverLoginGetDataCallBack2(1, key, value);
        }

        @Override
        public void onDownloadFailed(String key) {
            GameCallbackHelper.getInstance().serverLoginGetDataCallBack2(0, key, "");
        }

        @Override
        public void onUploadFailed(String key) {
            GameCallbackHelper.getInstance().serverLoginUploadDataCallBack2(0, key);
        }

        @Override
        public void onUploadSuccess(String key) {
            GameCallbackHelper.getInstance().serverLoginUploadDataCallBack2(1, key);
        }
    };

    private LoginSdk() {
    }

    public static LoginSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Only the account cache is refreshed; the application argument is not used.
     */
    public void init(Application application) {
        AccountInfoCache.getInstance().refresh();
    }

    /**
     * Only logs; the context argument is not used.
     */
    public void initInGameScene(Context context) {
        LoginLogger.log("LoginSdk --- game scene loaded");
    }

    /** Logs in from the login home: by the saved token, else by the login choice. */
    public void login(LoginCallback2 callback) {
        LoginProcessor.getInstance().loginWithUiHome(callback);
    }

    /** Opens the login choice; a type picked while logged in binds to the account or switches. */
    public void switchAccount(LoginCallback2 callback) {
        LoginProcessor.getInstance().loginWithUi(callback);
    }

    /**
     * Each call creates a new GameLoginCallback, so no result state carries over from one login to
     * the next.
     */
    public void loginApp() {
        login(new GameLoginCallback());
    }

    public void switchAccount() {
        switchAccount(new GameLoginCallback());
    }

    /**
     * Binding a tourist account to another login type goes through the same login choice as
     * switchAccount; choosing a type while logged in binds it.
     */
    public void touristBindThirdLogin() {
        switchAccount(new GameLoginCallback());
    }

    /**
     * Unlike the other logins, this skips LoginProcessor and hands the type to GameLoginManager
     * with a null second argument.
     */
    public void loginAppOtherType(int type) {
        app.game.callback.GameLoginManager.getInstance().loginByType(type, null);
    }

    /**
     * Logs in without any UI; the login type, openId and password go unchanged to LoginProcessor.
     */
    public void noUiLoginApp(String loginType, String openId, String password) {
        LoginProcessor.getInstance().loginWithCredentials(loginType, openId, password, new GameLoginCallback());
    }

    public void exitLogin() {
        LoginProcessor.getInstance().logout(new GameLoginCallback());
    }

    /** Deletes the account; the game gets cancelAccountCallback2(1|0, state, ""). */
    public void accountLoginOff() {
        // The anonymous callback keeps the last state passed to setState and sends it with the 1
        // or 0 result. If setState is never called, the game receives state 0.
        LoginProcessor.getInstance().cancelAccount(new GameLoginCallback() {
            private int state;

            @Override
            public void setState(int state) {
                this.state = state;
            }

            @Override
            public void onResult(boolean success) {
                GameCallbackHelper.getInstance().cancelAccountCallback2(success ? 1 : 0, state, "");
            }
        });
    }

    public void clearUserData() {
        AccountProcessor.getInstance().clearUserInfo();
    }

    public int getLoginState() {
        return AccountProcessor.getInstance().getLoginState();
    }

    public String getUserInfo() {
        return AccountProcessor.getInstance().getUserInfoJson();
    }

    /** The login types the game may offer, as a JSON array. */
    public String getSupportItemInfo() {
        // Lists the login type of every LoginFormat except ATM, in enum order; with three formats
        // of which one is ATM, the JSON array holds two strings.
        List<String> types = new ArrayList<>();
        for (LoginFormat format : LoginFormat.values()) {
            if (format != LoginFormat.ATM) {
                types.add(format.getLoginType());
            }
        }
        return new Gson().toJson(types);
    }

    public void showUserCenter() {
        LoginViewHelper.showUserCenter(new GameLoginCallback());
    }

    /**
     * Only logs the two codes; nothing is stored or returned.
     */
    public void getUnionCode(String code, String unionCode) {
        LoginLogger.log("LoginSdk --- union code " + code + " " + unionCode);
    }

    public void getData(String key) {
        GameDocProcessor.getInstance().fetchGameInfo(key, userCenterData);
    }

    /**
     * isBase64 is passed through unchanged, and the result arrives on userCenterData's upload
     * methods.
     */
    public void uploadData(String key, String value, boolean isBase64) {
        GameDocProcessor.getInstance().uploadGameInfo(key, value, isBase64, userCenterData);
    }

    /**
     * Activity results are forwarded unchanged to LoginProcessor.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginProcessor.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
