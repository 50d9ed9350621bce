/*
 * A non-empty openId skips the provider and logs in directly. A null or empty one runs the
 * provider's sign-in for the format's login type, then logs in with the account id it answers,
 * keeping the caller's password.
 */
package com.common.account.adapter;

import android.text.TextUtils;

import com.common.account.utils.LoginFormat;

import signin.ThirdPartySignIn;

/**
 * The adapter of a third-party sign-in (Facebook, Google, Google game services): without an
 * account id given, it signs in with the provider first and logs in with the id it answers.
 */
class ThirdPartyLoginAdapter extends AbstractLoginAdapter {

    ThirdPartyLoginAdapter(LoginFormat format) {
        super(format);
    }

    @Override
    public void login(String openId, String password) {
        // TextUtils.isEmpty treats null and "" alike, so both take the sign-in path.
        if (!TextUtils.isEmpty(openId)) {
            request(openId, password);
        } else {
            ThirdPartySignIn.signIn(format.getLoginType(), accountId -> request(accountId, password));
        }
    }
}
