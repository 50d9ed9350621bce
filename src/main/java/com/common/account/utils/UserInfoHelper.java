/*
 * Builds a new UserInfo on each call from AccountProcessor's login data: the user id, the token,
 * and the login type of every bound sign-in, in the order the server sent them.
 */
package com.common.account.utils;

import app.account.AccountProcessor;

import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginDataBean;
import com.common.common.login.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user for the game, from the session's login data.
 */
public class UserInfoHelper {

    private static final UserInfoHelper INSTANCE = new UserInfoHelper();

    public static UserInfoHelper getInstance() {
        return INSTANCE;
    }

    /** The user, or null when no one is logged in. */
    public UserInfo getUserInfo() {
        LoginDataBean data = AccountProcessor.getInstance().getLoginData();
        if (data == null) {
            return null;
        }
        List<String> loginTypes = new ArrayList<>();
        // A missing sign-in list gives an empty list rather than null; a sign-in whose loginType
        // was never set adds a null entry.
        if (data.getAccountInfo() != null) {
            for (LoginAccountInfo info : data.getAccountInfo()) {
                loginTypes.add(info.getLoginType());
            }
        }
        return new UserInfo(data.getUserId(), data.getToken(), loginTypes);
    }
}
