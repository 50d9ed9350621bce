/*
 * Passes the caller's openId and password straight to request with no check or provider sign-in,
 * so whatever they hold, empty values included, reaches the server as given.
 */
package com.common.account.adapter;

import com.common.account.utils.LoginFormat;

/**
 * The adapter of the login types whose credentials the caller gives: the token (ATM), a guest
 * (TU, none: the server makes a new guest account), phone or e-mail with its verify code.
 */
class CredentialLoginAdapter extends AbstractLoginAdapter {

    CredentialLoginAdapter(LoginFormat format) {
        super(format);
    }

    @Override
    public void login(String openId, String password) {
        request(openId, password);
    }
}
