/*
 * Adapts the routing-layer AccountLoginProvider interface to the login backends, and every method
 * simply forwards its call. Most calls go to the LoginSdk singleton. Type-based login, the 1_5
 * data calls and the legacy user-info path go to the imported app.game.callback GameLoginManager,
 * while account change goes to a different GameLoginManager in game.login.callback. Forced login,
 * interrupt removal and third-party login become AccountLoginHelper notifications that carry this
 * provider. The class has no fields, so any required call order is whatever the underlying
 * singletons impose.
 */
package loginview;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import account.login.AccountLoginHelper;

import com.common.route.account.AccountLoginProvider;

import app.game.callback.GameLoginManager;

import sdk.LoginSdk;

/**
 * AccountLoginProvider 实现 — 登录SDK对外API，委托给具体登录SDK
 */
public class AccountLoginProviderImpl implements AccountLoginProvider {

    @Override
    public void doAccountLoginOff() {
        LoginSdk.getInstance().accountLoginOff();
    }

    @Override
    public void forceLogin() {
        // Reports a login success through the helper instead of calling an SDK, passing this
        // provider as the source.
        AccountLoginHelper.notifyLoginSuccess(this);
    }

    @Override
    public void init(Application application) {
        LoginSdk.getInstance().init(application);
    }

    @Override
    public void initInGameFirstSceneLoadEnd(Context context) {
        LoginSdk.getInstance().initInGameScene(context);
    }

    @Override
    public void loginComStatic(int type, String extra) {
        // Routed to the imported GameLoginManager with an int type and an extra string, unlike
        // serverLoginAppOtherType, which sends its type to LoginSdk.
        GameLoginManager.getInstance().loginByType(type, extra);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void removeInterruptView() {
        // Removing the interrupt view is expressed as a login-cancel notification through the
        // helper, not as a view call.
        AccountLoginHelper.notifyLoginCancel(this);
    }

    @Override
    public void serverChangeLoginAccount() {
        // Fully qualified because this GameLoginManager is a different class from the imported
        // one; changing account restarts login through it.
        game.login.callback.GameLoginManager.getInstance().startLogin();
    }

    @Override
    public void serverClearUserData() {
        // Same SDK call as serverLoginClearInfoStatic, so both entry points clear the stored user
        // data in the same way.
        LoginSdk.getInstance().clearUserData();
    }

    @Override
    public void serverLoginApp() {
        LoginSdk.getInstance().loginApp();
    }

    @Override
    public void serverLoginAppOtherType(int type) {
        LoginSdk.getInstance().loginAppOtherType(type);
    }

    @Override
    public void serverLoginClearInfoStatic() {
        LoginSdk.getInstance().clearUserData();
    }

    @Override
    public void serverLoginExit() {
        LoginSdk.getInstance().exitLogin();
    }

    @Override
    public void serverLoginGetData(String key) {
        LoginSdk.getInstance().getData(key);
    }

    @Override
    public void serverLoginGetData1_5(String key) {
        // The 1_5 variants bypass LoginSdk and use GameLoginManager's download and upload methods,
        // taking the same key argument as their LoginSdk counterparts.
        GameLoginManager.getInstance().downloadUserData(key);
    }

    @Override
    public void serverLoginGetUnionCode(String code, String unionCode) {
        LoginSdk.getInstance().getUnionCode(code, unionCode);
    }

    @Override
    public String serverLoginGetUserInfo(boolean newImpl) {
        // newImpl selects the source: true reads the user info from LoginSdk, and false returns
        // the JSON string produced by GameLoginManager.
        if (newImpl) {
            return LoginSdk.getInstance().getUserInfo();
        } else {
            return GameLoginManager.getInstance().getUserInfoJson();
        }
    }

    @Override
    public void serverLoginShowUserCenter() {
        LoginSdk.getInstance().showUserCenter();
    }

    @Override
    public int serverLoginState() {
        return LoginSdk.getInstance().getLoginState();
    }

    @Override
    public String serverLoginSupportItemInfo() {
        return LoginSdk.getInstance().getSupportItemInfo();
    }

    @Override
    public void serverLoginThirdSDK() {
        // Third-party login is only signalled here as a start notification through the helper;
        // this method makes no SDK call itself.
        AccountLoginHelper.notifyLoginStart(this);
    }

    @Override
    public void serverLoginUploadData(String key, String value, boolean isBase64) {
        LoginSdk.getInstance().uploadData(key, value, isBase64);
    }

    @Override
    public void serverLoginUploadData1_5(String key, String value, boolean isBase64) {
        // Mirrors serverLoginUploadData but goes through GameLoginManager, passing key, value and
        // the isBase64 flag unchanged.
        GameLoginManager.getInstance().uploadUserData(key, value, isBase64);
    }

    @Override
    public void serverNoUiLoginApp(String loginType, String openId, String password) {
        LoginSdk.getInstance().noUiLoginApp(loginType, openId, password);
    }

    @Override
    public void serverSwitchAccount() {
        LoginSdk.getInstance().switchAccount();
    }

    @Override
    public void serverTouristBindThridLogin() {
        LoginSdk.getInstance().touristBindThirdLogin();
    }
}
