/*
 * Read-only Gson target for an account server answer; AccountRequest.answer branches on code and,
 * for 409, files the listener under tip.
 */
package com.common.account.bean;

/**
 * An account server answer: code (0 success), message, the logged-in account, and the ticket of
 * a login the server paused (see AccountRequest).
 */
public class LoginResultBean {

    private int code;
    private String msg;
    private String tip;
    private LoginDataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getTip() {
        return tip;
    }

    public LoginDataBean getData() {
        return data;
    }
}
