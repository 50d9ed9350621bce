/*
 * Two init points are declared: one takes the Application, and initInGameFirstSceneLoadEnd takes a
 * Context for later. Most calls cover login (plain, without UI using a type, id and password, by
 * other types or a third SDK), account switching, logout, clearing user data, and uploading or
 * fetching data by key, with a 1_5 variant of each. Only serverLoginGetUserInfo, serverLoginState
 * and serverLoginSupportItemInfo return a value, so every other result has to reach the game some
 * other way than a return. onActivityResult carries the standard activity result arguments.
 */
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

    void serverLoginGetData(String key);

    void serverLoginGetData1_5(String key);

    void serverLoginGetUnionCode(String code, String unionCode);

    String serverLoginGetUserInfo(boolean newImpl);

    void serverLoginShowUserCenter();

    int serverLoginState();

    String serverLoginSupportItemInfo();

    void serverLoginThirdSDK();

    void serverLoginUploadData(String key, String value, boolean isBase64);

    void serverLoginUploadData1_5(String key, String value, boolean isBase64);

    void serverNoUiLoginApp(String loginType, String openId, String password);

    void serverSwitchAccount();

    void serverTouristBindThridLogin();
}
