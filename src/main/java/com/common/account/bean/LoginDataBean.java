/*
 * Read-only target for Gson parsing of a server answer. getLoginBeanJson serializes the whole
 * object, sign-in list included, with a new Gson on each call, and toString returns that same
 * JSON.
 */
package com.common.account.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * A logged-in account as the account server sends it: user id, session token and the sign-ins
 * bound to it. Its JSON is the user info the session keeps.
 */
public class LoginDataBean {

    private String userId;
    private String token;
    /**
     * May be null when the answer carried no list; UserInfoHelper checks for that.
     */
    private List<LoginAccountInfo> accountInfo;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public List<LoginAccountInfo> getAccountInfo() {
        return accountInfo;
    }

    public String getLoginBeanJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return getLoginBeanJson();
    }
}
