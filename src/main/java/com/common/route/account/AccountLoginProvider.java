package com.common.route.account;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * The login and account calls the game makes; UserApp registers the implementation
 * (loginview.AccountLoginProviderImpl) in services.ServiceLocator.
 */
public interface AccountLoginProvider {

    void doAccountLoginOff();

    void forceLogin();

    void init(Application application);

    void initInGameFirstSceneLoadEnd(Context context);

    void loginComStatic(int type, String extra);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void removeInterruptView();

    void serverChangeLoginAccount();

    void serverClearUserData();

    void serverLoginApp();

    void serverLoginAppOtherType(int type);

    void serverLoginClearInfoStatic();

    void serverLoginExit();

    void serverLoginGetData(String data);

    void serverLoginGetData1_5(String data);

    void serverLoginGetUnionCode(String code, String unionCode);

    String serverLoginGetUserInfo(boolean newImpl);

    void serverLoginShowUserCenter();

    int serverLoginState();

    String serverLoginSupportItemInfo();

    void serverLoginThirdSDK();

    void serverLoginUploadData(String userId, String nickname, boolean installed);

    void serverLoginUploadData1_5(String userId, String nickname, boolean installed);

    void serverNoUiLoginApp(String username, String password, String secret);

    void serverSwitchAccount();

    void serverTouristBindThridLogin();
}
