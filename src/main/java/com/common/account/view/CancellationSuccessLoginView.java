/*
 * Adjusts the cancellation-success screen built on BaseCancellationView, changing only sizes,
 * margins, text sizes and the confirm drawable. Each hook receives a widget together with its
 * layout params and edits them in place.
 */
package com.common.account.view;

import resources.ResourceUtils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.base.BaseCancellationView;

// 注销成功
public class CancellationSuccessLoginView extends BaseCancellationView {
    public CancellationSuccessLoginView(Context context, String layoutTag) {
        super(context, layoutTag);
    }

    @Override
    protected void layoutContainer(View llContainer, FrameLayout.LayoutParams params) {
        // Only the height is fixed, at dp(280). Width and gravity are left as the params arrive.
        params.height = dp(280);
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter adapter) {
        loginview.LoginViewUtils.setLoginAdapter(this, adapter);
    }

    @Override
    protected void layoutMessage(TextView tvMessage, RelativeLayout.LayoutParams params) {
        // Uses left and right margins of dp(10) and a top margin of dp(28), with the bottom kept
        // at 0.
        params.setMargins(dp(10), dp(28), dp(10), 0);
    }

    @Override
    protected void styleSubtitle(TextView tvContent1, RelativeLayout.LayoutParams params) {
        // The subtitle and the message both use 14sp text and the same dp(20), dp(15), dp(20)
        // margins, so the two texts line up.
        tvContent1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        params.setMargins(dp(20), dp(15), dp(20), 0);
    }

    @Override
    protected void styleMessage(TextView tvContent2, RelativeLayout.LayoutParams params) {
        tvContent2.setTextColor(Color.parseColor(""));
        tvContent2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        params.setMargins(dp(20), dp(15), dp(20), 0);
    }

    @Override
    protected void styleConfirmButton(Button btnConfirm, RelativeLayout.LayoutParams params) {
        btnConfirm.setBackgroundResource(ResourceUtils.getResourceId("drawable", "login_e_shape_round_bg_gray4"));
        // The confirm button text uses 14sp, matching the subtitle and message above.
        btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }
}
