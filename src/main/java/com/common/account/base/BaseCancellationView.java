/*
 * Inflates the deletion-success notice and registers one hook per part, the container, message,
 * two content lines and button, each with that part's layout params. The button only closes the
 * notice; no callback is told.
 */
package com.common.account.base;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.login.ui.R;

/**
 * The account-deleted notice: a title, two lines and a button that closes it.
 */
public abstract class BaseCancellationView extends LoginBaseDialog {

    public BaseCancellationView(Context context, String tag) {
        super(context, tag, R.layout.login_cancellation_success_view);
        TextView message = findViewById(R.id.login_cs_message);
        TextView content1 = findViewById(R.id.login_cs_content1);
        TextView content2 = findViewById(R.id.login_cs_content2);
        Button confirm = findViewById(R.id.login_cs_confirm);
        hook(() -> layoutContainer(container(), params(container())));
        hook(() -> layoutMessage(message, params(message)));
        hook(() -> styleSubtitle(content1, params(content1)));
        hook(() -> styleMessage(content2, params(content2)));
        hook(() -> styleConfirmButton(confirm, params(confirm)));
        // close rather than a callback, so the notice has no answer beyond going away.
        confirm.setOnClickListener(v -> close());
    }

    protected void layoutContainer(View llContainer, FrameLayout.LayoutParams params) {
    }

    protected void layoutMessage(TextView tvMessage, RelativeLayout.LayoutParams params) {
    }

    protected void styleSubtitle(TextView tvContent1, RelativeLayout.LayoutParams params) {
    }

    protected void styleMessage(TextView tvContent2, RelativeLayout.LayoutParams params) {
    }

    protected void styleConfirmButton(Button btnConfirm, RelativeLayout.LayoutParams params) {
    }
}
