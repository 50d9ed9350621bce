/*
 * Variant of the base login dialog that gives both buttons a gray rounded background with #636cec
 * text. It insets each button 20 dp from its outer side and 46 dp from the bottom, and fixes the
 * content height at 330 dp.
 */
package com.common.account.view;

import resources.ResourceUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.base.BaseLoginDialog;

import loginview.LoginViewUtils;

public class LoginButtonStyleView extends BaseLoginDialog {
    public LoginButtonStyleView(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected void styleRightButton(TextView rightButton, RelativeLayout.LayoutParams params) {
        // The right button is inset 20 dp from the right edge and 46 dp from the bottom.
        rightButton.setBackgroundResource(ResourceUtils.getResourceId("drawable", "login_e_shape_round_bg_gray3"));
        rightButton.setTextColor(Color.parseColor("#636cec"));
        params.setMargins(0, 0, dpToPx(20), dpToPx(46));
    }

    @Override
    protected void applyDefaultHeight(View contentView, FrameLayout.LayoutParams params) {
        // Replaces the default with a fixed 330 dp height, whatever the content.
        params.height = dpToPx(330);
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter loginAdapter) {
        LoginViewUtils.setLoginAdapter(this, loginAdapter);
    }

    @Override
    protected void styleLeftButton(TextView leftButton, RelativeLayout.LayoutParams params) {
        leftButton.setBackgroundResource(ResourceUtils.getResourceId("drawable", "login_e_shape_round_bg_gray3"));
        leftButton.setTextColor(Color.parseColor("#636cec"));

        // Mirrors the right button's margins, using 20 dp on the left instead of the right.
        params.setMargins(dpToPx(20), 0, 0, dpToPx(46));
    }
}
