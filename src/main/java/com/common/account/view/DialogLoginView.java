/*
 * Shapes a fixed-size, centred dialog on BaseFrameView by setting the container size and gravity,
 * an icon margin, and two button drawables. The header, subtitle and hint hooks have empty bodies,
 * so this class makes no change to those texts or their params.
 */
package com.common.account.view;

import resources.ResourceUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.base.BaseFrameView;

public class DialogLoginView extends BaseFrameView {
    public DialogLoginView(Context context, String layoutTag) {
        super(context, layoutTag);

    }

    @Override
    protected void layoutContainer(View llContainer, FrameLayout.LayoutParams params) {
        // Sets width to dp(340) and height to dp(300). Gravity.CENTER centres the container inside
        // its FrameLayout parent.
        params.width = dp(340);
        params.height = dp(300);
        params.gravity = Gravity.CENTER;
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter adapter) {
        loginview.LoginViewUtils.setLoginAdapter(this, adapter);
    }

    /**
     * Empty body, so the title and its params are left exactly as they arrive.
     */
    @Override
    protected void styleHeader(TextView tvTitle, RelativeLayout.LayoutParams params) {
    }

    @Override
    protected void styleSubtitle(TextView tvContent1, RelativeLayout.LayoutParams params) {
    }

    @Override
    protected void layoutIcon(ImageView ivIcon, RelativeLayout.LayoutParams params) {
        // Uses left and right margins of dp(20) and a top margin of dp(16), with the bottom kept
        // at 0.
        params.setMargins(dp(20), dp(16), dp(20), 0);
    }

    @Override
    protected void styleHint(TextView tvContent2, RelativeLayout.LayoutParams params) {
    }

    @Override
    protected void styleSecondaryButton(Button btnCancel, RelativeLayout.LayoutParams params) {
        // The secondary button uses gray3 and the confirm button below uses gray4, the same pair
        // of drawables as BindFailLoginView.
        btnCancel.setBackgroundResource(ResourceUtils.getResourceId("drawable", "login_e_shape_round_bg_gray3"));
        btnCancel.setTextColor(Color.parseColor(""));
    }

    @Override
    protected void styleConfirmButton(Button btnConfirm, RelativeLayout.LayoutParams params) {
        btnConfirm.setBackgroundResource(ResourceUtils.getResourceId("drawable", "login_e_shape_round_bg_gray4"));
    }
}
