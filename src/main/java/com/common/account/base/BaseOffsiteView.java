/*
 * Inflates the logged-in-elsewhere dialog, lets a subclass restyle its body text through a hook,
 * and wires the switch button, the only button handled here.
 */
package com.common.account.base;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.login.ui.R;

import callback.DialogCallback;

/**
 * The logged-in-elsewhere dialog: switch account closes it and tells the callback.
 */
public abstract class BaseOffsiteView extends LoginBaseDialog {

    public BaseOffsiteView(Context context, String tag) {
        super(context, tag, R.layout.login_offsite_view);
        TextView body = findViewById(R.id.login_offsite_content2);
        hook(() -> styleBody(body, params(body)));
        findViewById(R.id.login_offsite_switch).setOnClickListener(v -> {
            // Dismissed before the callback, so the account switch starts with this dialog gone.
            dismiss();
            tell(DialogCallback.class, DialogCallback::onSwitchAccount);
        });
    }

    protected void styleBody(TextView tvContent2, RelativeLayout.LayoutParams params) {
    }
}
