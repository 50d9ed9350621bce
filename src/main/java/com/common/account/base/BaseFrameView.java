/*
 * Inflates the deletion check and registers hooks in layout order: container, title, icon, two
 * content lines, then cancel and confirm. Each passes a part and its layout params to an empty
 * method a subclass can override. Cancel only closes. Confirm tells
 * ConfirmCallback.onLogoutConfirmed and leaves the dialog open, so the callback decides whether to
 * close it.
 */
package com.common.account.base;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.login.ui.R;

import callback.ConfirmCallback;

/**
 * The account deletion check: a title, a mark, two lines; confirm goes on, cancel closes the
 * dialog as its close button does.
 */
public abstract class BaseFrameView extends LoginBaseDialog {

    public BaseFrameView(Context context, String tag) {
        super(context, tag, R.layout.login_frame_view);
        TextView title = findViewById(R.id.login_frame_title);
        ImageView icon = findViewById(R.id.login_frame_icon);
        TextView content1 = findViewById(R.id.login_frame_content1);
        TextView content2 = findViewById(R.id.login_frame_content2);
        Button cancel = findViewById(R.id.login_frame_cancel);
        Button confirm = findViewById(R.id.login_frame_confirm);
        hook(() -> layoutContainer(container(), params(container())));
        hook(() -> styleHeader(title, params(title)));
        hook(() -> layoutIcon(icon, params(icon)));
        hook(() -> styleSubtitle(content1, params(content1)));
        hook(() -> styleHint(content2, params(content2)));
        hook(() -> styleSecondaryButton(cancel, params(cancel)));
        hook(() -> styleConfirmButton(confirm, params(confirm)));
        // Closing here tells no callback, the same as the dialog's close button.
        cancel.setOnClickListener(v -> close());
        // Not closed here; the callback's handler owns the next step.
        confirm.setOnClickListener(v -> tell(ConfirmCallback.class, ConfirmCallback::onLogoutConfirmed));
    }

    protected void layoutContainer(View llContainer, FrameLayout.LayoutParams params) {
    }

    protected void styleHeader(TextView tvTitle, RelativeLayout.LayoutParams params) {
    }

    protected void layoutIcon(ImageView ivIcon, RelativeLayout.LayoutParams params) {
    }

    protected void styleSubtitle(TextView tvContent1, RelativeLayout.LayoutParams params) {
    }

    protected void styleHint(TextView tvContent2, RelativeLayout.LayoutParams params) {
    }

    protected void styleSecondaryButton(Button btnCancel, RelativeLayout.LayoutParams params) {
    }

    protected void styleConfirmButton(Button btnConfirm, RelativeLayout.LayoutParams params) {
    }
}
