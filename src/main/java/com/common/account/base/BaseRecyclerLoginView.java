/*
 * Lists the login types in a two-column grid, in LoginFormat.values() order, leaving out ATM,
 * PHONE and EMAIL. Phone and e-mail get their own rows, and every pick goes through pick to
 * LoginTypeCallback with the current context.
 */
package com.common.account.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.account.utils.LoginFormat;
import com.common.account.view.adapter.LoginMainOtherTypeAdapter;
import com.common.login.ui.R;

import java.util.ArrayList;
import java.util.List;

import callback.LoginTypeCallback;
import loginview.LoginViewProvider;
import services.ServiceLocator;

/**
 * The login choice: the login types in a list of their icons, then the phone and e-mail rows,
 * which are hidden (hidePhoneEmailLogin) when no view provider serves them. A pick tells the
 * callback the login type.
 */
public abstract class BaseRecyclerLoginView extends LoginBaseDialog {

    public BaseRecyclerLoginView(Context context, String tag) {
        super(context, tag, R.layout.login_main_view);
        List<String> types = new ArrayList<>();
        for (LoginFormat format : LoginFormat.values()) {
            // ATM has no entry in this choice, and phone and e-mail are left out because their
            // rows below pick them.
            if (format != LoginFormat.ATM && format != LoginFormat.PHONE && format != LoginFormat.EMAIL) {
                types.add(format.getLoginType());
            }
        }
        RecyclerView list = findViewById(R.id.login_other_type_list);
        list.setLayoutManager(new GridLayoutManager(context, 2));
        LoginMainOtherTypeAdapter adapter = new LoginMainOtherTypeAdapter(context, types);
        adapter.setOnItemClickListener((parent, view, position, item) -> pick(item));
        list.setAdapter(adapter);
        findViewById(R.id.login_phone).setOnClickListener(v -> pick(LoginFormat.PHONE.getLoginType()));
        findViewById(R.id.login_email).setOnClickListener(v -> pick(LoginFormat.EMAIL.getLoginType()));
        // Checked once while the view is built, so a provider registered later does not bring the
        // rows back for this instance.
        if (ServiceLocator.getInstance().getAll(LoginViewProvider.class).isEmpty()) {
            hook(() -> hidePhoneEmailLogin(container(), findViewById(R.id.login_other_parent), list));
        }
    }

    private void pick(String loginType) {
        // getContext is read when the pick happens and passed with the login type.
        tell(LoginTypeCallback.class, callback -> callback.onLoginTypeSelected(getContext(), loginType));
    }

    protected void hidePhoneEmailLogin(View contentView, View loginOtherParent, RecyclerView recyclerView) {
    }
}
