/*
 * Sizes the status icon in three square tiers, 130, 90 and 65 passed through dp. It also sets the
 * label's top margin on top of BaseStatusView.
 */
package com.common.account.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.base.BaseStatusView;

import loginview.LoginViewUtils;

public class LoginStatusView extends BaseStatusView {
    public LoginStatusView(Context context, String layoutTag) {
        super(context, layoutTag);
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter adapter) {
        LoginViewUtils.setLoginAdapter(this, adapter);
    }

    @Override
    protected void sizeLargeIcon(ImageView ivIcon, RelativeLayout.LayoutParams params) {
        // In the large tier, width and height are both dp(130), so the icon keeps a square box.
        params.width = dp(130);
        params.height = dp(130);
    }

    @Override
    protected void sizeMediumIcon(ImageView ivIcon, RelativeLayout.LayoutParams params) {
        params.width = dp(90);
        params.height = dp(90);
    }

    @Override
    protected void sizeSmallIcon(ImageView ivIcon, RelativeLayout.LayoutParams params) {
        params.width = dp(65);
        params.height = dp(65);
    }

    @Override
    protected void layoutLabel(TextView tvSubTitle, RelativeLayout.LayoutParams params) {
        // Sets only a top margin of dp(15). setMargins sets the other three sides to 0.
        params.setMargins(0, dp(15), 0, 0);
    }

}
