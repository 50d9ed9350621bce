/*
 * One class serves both code logins, and the tag alone picks the variant: any tag other than
 * email_login_tag yields the phone form. The constructor sets the title, hint and keyboard, then
 * wires both buttons to LoginProcessor with the trimmed field text. The callback is looked up on
 * each click rather than at construction, so it is whatever adapter is attached by then.
 */
package com.common.account.view;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.common.account.utils.LoginFormat;
import com.common.login.ui.R;

import app.account.LoginProcessor;
import callback.LoginCallback2;
import loginview.LoginView;
import loginview.LoginViewProvider;
import loginview.LoginViewUtils;

/**
 * The phone and e-mail login (phone_login_tag, email_login_tag): the number or address, "Get
 * code" has the account server send it a verify code, "Log in" logs in with the code. Both go
 * through the login engine with the callback of the adapter the view was given.
 */
public class CodeLoginView extends LoginDialogView {

    public CodeLoginView(Context context, String tag) {
        super(context, tag, R.layout.login_code_view);
        boolean email = "email_login_tag".equals(tag);
        // Only the type's name, such as "email" or "phone", goes to LoginProcessor.
        String loginType = (email ? LoginFormat.EMAIL : LoginFormat.PHONE).getLoginType();
        EditText receiver = findViewById(R.id.login_code_receiver);
        EditText code = findViewById(R.id.login_code_input);
        ((TextView) findViewById(R.id.login_code_title)).setText(email ? R.string.login_email : R.string.login_phone);
        receiver.setHint(email ? R.string.login_email : R.string.login_phone);
        // The e-mail variation with TYPE_CLASS_TEXT brings up an address keyboard; the phone
        // variant gets the dial pad.
        receiver.setInputType(email ? InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_CLASS_PHONE);
        findViewById(R.id.login_code_send).setOnClickListener(v -> LoginProcessor.getInstance()
                .requestVerifyCode(loginType, receiver.getText().toString().trim(), callback()));
        // Both fields are read and trimmed at click time; empty input is passed on as an empty
        // string with no check here.
        findViewById(R.id.login_code_login).setOnClickListener(v -> LoginProcessor.getInstance()
                .loginWithCredentials(loginType, receiver.getText().toString().trim(),
                        code.getText().toString().trim(), callback()));
    }

    private LoginCallback2 callback() {
        // The adapter's result is dereferenced, so an adapter must be attached by the time either
        // button is clicked.
        return LoginViewUtils.getLoginAdapter(this).getGameCallback();
    }

    /** Makes the phone and e-mail login views for LoginViewManager (registered by UserApp). */
    public static class Provider implements LoginViewProvider {

        @Override
        public boolean matches(String tag) {
            // Claims exactly the two tags the constructor tells apart.
            return "phone_login_tag".equals(tag) || "email_login_tag".equals(tag);
        }

        @Override
        public LoginView createView(Activity activity, String tag) {
            return new CodeLoginView(activity, tag);
        }
    }
}
