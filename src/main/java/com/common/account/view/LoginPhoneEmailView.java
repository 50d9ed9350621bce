/*
 * Recycler-based login view that, when asked to hide phone/email login, clears the other-login
 * area's background and removes the phone/email entry.
 */
package com.common.account.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.base.BaseRecyclerLoginView;
import com.common.login.ui.R;

import loginview.LoginViewUtils;

public class LoginPhoneEmailView extends BaseRecyclerLoginView {

    public LoginPhoneEmailView(@NonNull Context context, String tag) {
        super(context, tag);
    }


    @Override
    protected void hidePhoneEmailLogin(View contentView, View loginOtherParent, RecyclerView recyclerView) {
        loginOtherParent.setBackgroundColor(Color.TRANSPARENT);
        // GONE rather than INVISIBLE, so the entry also gives up its space in the layout.
        contentView.findViewById(R.id.login_phone_email_login).setVisibility(GONE);

    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter loginAdapter) {
        LoginViewUtils.setLoginAdapter(this, loginAdapter);
    }
}
