/*
 * Styles the cancellation-out screen on top of BaseCancellationOutView. It sets the title colour,
 * the description background and width, the action button drawable, and the colour string used for
 * the warning span.
 */
package com.common.account.view;

import resources.ResourceUtils;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.base.BaseCancellationOutView;

public class CancellationLoginView extends BaseCancellationOutView {
    public CancellationLoginView(Context context, String layoutTag) {
        super(context, layoutTag);
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter adapter) {
        loginview.LoginViewUtils.setLoginAdapter(this, adapter);
    }

    @Override
    protected void styleTitle(TextView tvTitle, LinearLayout.LayoutParams params) {
        tvTitle.setTextColor(Color.parseColor(""));
    }

    @Override
    protected void styleDescription(TextView tvContent, LinearLayout.LayoutParams params) {
        tvContent.setBackgroundColor(Color.parseColor(""));
        // WRAP_CONTENT makes the background set above span only the width of the description text
        // itself.
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void styleActionButton(Button btnConfirm, LinearLayout.LayoutParams params) {
        // The action button gets the gray2 rounded drawable, which is resolved by name at run
        // time.
        btnConfirm.setBackgroundResource(ResourceUtils.getResourceId("drawable", "login_e_shape_round_bg_gray2"));
    }

    @Override
    protected String getWarningSpanColor() {
        return "";
    }
}
