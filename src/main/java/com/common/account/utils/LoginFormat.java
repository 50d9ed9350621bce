/*
 * Maps each login type to the type and sub type pair the account server uses, in both directions.
 * getType and getSubType build requests, and getLoginType(type, subType) turns a pair from the
 * server back into the app's name.
 */
package com.common.account.utils;

/**
 * The login types: the name the app uses, and the type and sub type the account server keeps a
 * sign-in under (2 is a third-party sign-in, its sub type the provider). ATM logs in with the
 * session token.
 */
public enum LoginFormat {
    ATM("token", "0", ""),
    TU("tourist", "1", ""),
    FB("facebook", "2", "1"),
    GOOGLE("google", "2", "2"),
    GOOGLE_GAME_SERVICE("google_game_service", "2", "3"),
    PHONE("phone", "3", ""),
    EMAIL("email", "4", "");

    private final String loginType;
    private final String type;
    private final String subType;

    LoginFormat(String loginType, String type, String subType) {
        this.loginType = loginType;
        this.type = type;
        this.subType = subType;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    /** The login type of a sign-in the server sends; "" for none. */
    public static String getLoginType(String type, String subType) {
        for (LoginFormat format : values()) {
            // A null sub type matches the empty one, so ("1", null) gives tourist. values() runs
            // in declaration order and the first match wins. An unknown pair such as ("2", "9"),
            // or a null type, falls through to "".
            if (format.type.equals(type) && format.subType.equals(subType == null ? "" : subType)) {
                return format.loginType;
            }
        }
        return "";
    }
}
