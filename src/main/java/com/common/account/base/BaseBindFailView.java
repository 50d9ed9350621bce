/*
 * Wires the bind-fail layout's two buttons. Each dismisses the dialog and then tells
 * BindFailCallback: onBindConfirmed for confirm, onBindRetry for cancel. The two style methods are
 * empty by default and are registered through hook with each button's layout params, so a subclass
 * restyles by overriding them.
 */
package com.common.account.base;

import android.content.Context;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.common.login.ui.R;

import callback.BindFailCallback;

/**
 * The account-already-bound dialog: confirm logs in to the account that holds the sign-in, the
 * other button picks another way to log in; either answer closes the dialog.
 */
public abstract class BaseBindFailView extends LoginBaseDialog {

    public BaseBindFailView(Context context, String tag) {
        super(context, tag, R.layout.login_bind_fail_view);
        Button confirm = findViewById(R.id.login_bind_confirm);
        Button cancel = findViewById(R.id.login_bind_cancel);
        hook(() -> styleConfirmButton(confirm, params(confirm)));
        hook(() -> styleSecondaryButton(cancel, params(cancel)));
        confirm.setOnClickListener(v -> {
            // Dismissed before the callback runs, so anything the callback opens comes after this
            // dialog is gone.
            dismiss();
            tell(BindFailCallback.class, BindFailCallback::onBindConfirmed);
        });
        cancel.setOnClickListener(v -> {
            dismiss();
            tell(BindFailCallback.class, BindFailCallback::onBindRetry);
        });
    }

    protected void styleConfirmButton(Button btnConfirm, RelativeLayout.LayoutParams params) {
    }

    protected void styleSecondaryButton(Button btnCancel, RelativeLayout.LayoutParams params) {
    }
}
