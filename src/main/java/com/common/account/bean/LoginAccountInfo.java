/*
 * Data holder for one bound sign-in. type, subType and openId have only getters, so they arrive by
 * deserialization. loginType also has a setter, so it can be filled in after parsing.
 */
package com.common.account.bean;

/**
 * One sign-in bound to an account, as the account server sends it: its type and sub type (see
 * LoginFormat) and its account id there; the login type is filled in from them.
 */
public class LoginAccountInfo {

    /**
     * Stays null until set; UserInfoHelper copies it unchanged into the user's login types.
     */
    private String loginType;
    private String type;
    private String subType;
    private String openId;

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public String getOpenId() {
        return openId;
    }
}
