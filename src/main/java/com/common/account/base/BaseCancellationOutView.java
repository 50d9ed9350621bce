/*
 * Inflates the deletion page and registers through hook its three style methods, then one step
 * that colours the description's last sentence with getWarningSpanColor. The confirm button tells
 * ConfirmCallback.onLogoutConfirmed and does not close the page itself.
 */
package com.common.account.base;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.login.ui.R;

import callback.ConfirmCallback;

/**
 * The account deletion page: what deleting does, its last sentence (the one that can't be
 * undone) in the subclass's colour, and the button that confirms.
 */
public abstract class BaseCancellationOutView extends LoginBaseDialog {

    public BaseCancellationOutView(Context context, String tag) {
        super(context, tag, R.layout.login_cancellation_out_view);
        TextView title = findViewById(R.id.login_co_title);
        TextView description = findViewById(R.id.login_co_description);
        Button confirm = findViewById(R.id.login_co_confirm);
        hook(() -> styleTitle(title, params(title)));
        hook(() -> styleDescription(description, params(description)));
        hook(() -> styleActionButton(confirm, params(confirm)));
        // Registered after the description's style hook, it takes the description text as it
        // stands when it runs. The span starts two characters past the last ". ": in "A. B. C"
        // that index is 4, so "C" at 6 is coloured. Text without ". " gives -1 + 2 = 1 and colours
        // everything from the second character.
        hook(() -> {
            String text = description.getText().toString();
            SpannableString spanned = new SpannableString(text);
            // getWarningSpanColor must return a string Color.parseColor accepts, such as
            // "#RRGGBB"; otherwise parseColor throws IllegalArgumentException.
            spanned.setSpan(new ForegroundColorSpan(Color.parseColor(getWarningSpanColor())),
                    text.lastIndexOf(". ") + 2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            description.setText(spanned);
        });
        // The page stays open; the callback decides what follows.
        confirm.setOnClickListener(v -> tell(ConfirmCallback.class, ConfirmCallback::onLogoutConfirmed));
    }

    protected void styleTitle(TextView tvTitle, LinearLayout.LayoutParams params) {
    }

    protected void styleDescription(TextView tvContent, LinearLayout.LayoutParams params) {
    }

    protected void styleActionButton(Button btnConfirm, LinearLayout.LayoutParams params) {
    }

    protected abstract String getWarningSpanColor();
}
