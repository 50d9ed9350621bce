/*
 * Immutable holder of user id, token and login-type list that renders them as JSON for the game,
 * adding the package name taken from a Context at call time.
 */
package com.common.common.login;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The logged-in user as the game gets it: user id, session token, the login types bound to the
 * account and the app it is for.
 */
public class UserInfo {

    private final String userId;
    private final String token;
    private final List<String> loginTypes;

    public UserInfo(String userId, String token, List<String> loginTypes) {
        this.userId = userId;
        this.token = token;
        this.loginTypes = loginTypes;
    }

    /**
     * Not an override of toString(). It builds an object with userId, token, loginTypes as a JSON
     * array, and packageName. The list reference is kept as passed, so later changes to it show in
     * the output.
     */
    public String toString(Context context) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", userId);
        json.addProperty("token", token);
        json.add("loginTypes", new Gson().toJsonTree(loginTypes));
        json.addProperty("packageName", context.getPackageName());
        return json.toString();
    }
}
