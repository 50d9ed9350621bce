/*
 * Inflates the confirm dialog and registers hooks for the container's height and the two buttons.
 * The left button closes without a callback. The right one tells ConfirmCallback.onLogoutConfirmed
 * and leaves the dialog open.
 */
package com.common.account.base;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.login.ui.R;

import callback.ConfirmCallback;

/**
 * The confirm dialog (log out): the right button confirms, the left one closes the dialog as
 * its close button does.
 */
public abstract class BaseLoginDialog extends LoginBaseDialog {

    public BaseLoginDialog(Context context, String tag) {
        super(context, tag, R.layout.login_dialog_view);
        TextView left = findViewById(R.id.login_dialog_left);
        TextView right = findViewById(R.id.login_dialog_right);
        hook(() -> applyDefaultHeight(container(), params(container())));
        hook(() -> styleLeftButton(left, params(left)));
        hook(() -> styleRightButton(right, params(right)));
        left.setOnClickListener(v -> close());
        // The dialog is not closed here, so the callback must close it or move on.
        right.setOnClickListener(v -> tell(ConfirmCallback.class, ConfirmCallback::onLogoutConfirmed));
    }

    protected void applyDefaultHeight(View contentView, FrameLayout.LayoutParams params) {
    }

    protected void styleLeftButton(TextView leftButton, RelativeLayout.LayoutParams params) {
    }

    protected void styleRightButton(TextView rightButton, RelativeLayout.LayoutParams params) {
    }
}
