/*
 * Builds the login status dialog from the login_status_view layout and lets a subclass size the
 * mark and place the message by overriding empty hooks. The constructor picks exactly one sizing
 * hook by screen class and then runs the label hook. Each hook runs once, inside hook. The label
 * field lets show put each message into the view before the base class shows the dialog.
 */
package com.common.account.base;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.login.ui.R;

/**
 * The login status: a mark and the status message it is shown with. The mark is sized for the
 * screen: large from 600 dp wide, medium in portrait, small in landscape.
 */
public abstract class BaseStatusView extends LoginBaseDialog {

    private TextView label;

    public BaseStatusView(Context context, String tag) {
        super(context, tag, R.layout.login_status_view);
        ImageView icon = findViewById(R.id.login_status_icon);
        label = findViewById(R.id.login_status_label);
        // The 600 dp test comes first, so a wide screen in portrait gets the large hook, never the
        // medium one.
        if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            hook(() -> sizeLargeIcon(icon, params(icon)));
        } else if (isPortraitScreen()) {
            hook(() -> sizeMediumIcon(icon, params(icon)));
        } else {
            hook(() -> sizeSmallIcon(icon, params(icon)));
        }
        hook(() -> layoutLabel(label, params(label)));
    }

    @Override
    public void show(String message) {
        // The text is set before super.show, so the label already holds this message when the base
        // class shows the dialog.
        label.setText(message);
        super.show(message);
    }

    protected void sizeLargeIcon(ImageView ivIcon, RelativeLayout.LayoutParams params) {
    }

    protected void sizeMediumIcon(ImageView ivIcon, RelativeLayout.LayoutParams params) {
    }

    protected void sizeSmallIcon(ImageView ivIcon, RelativeLayout.LayoutParams params) {
    }

    protected void layoutLabel(TextView tvSubTitle, RelativeLayout.LayoutParams params) {
    }
}
