/*
 * Restyles only the body text of the offsite-login screen built on BaseOffsiteView, and routes
 * adapter setup to LoginViewUtils.
 */
package com.common.account.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.base.BaseOffsiteView;
import com.common.common.utils.DensityUtils;

import loginview.LoginViewUtils;
import resources.ResourceUtils;

public class LoginOffsiteView extends BaseOffsiteView {
    public LoginOffsiteView(Context context, String layoutTag) {
        super(context, layoutTag);
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter adapter) {
        LoginViewUtils.setLoginAdapter(this, adapter);
    }

    @Override
    protected void styleBody(TextView tvContent2, RelativeLayout.LayoutParams params) {
        tvContent2.setBackgroundResource(ResourceUtils.getResourceId("drawable", "login_e_shape_round_bg_gray2"));
        // Converts 26dp through DensityUtils with this view's context and uses it as the bottom
        // margin. Left, top and right are set to 0, replacing any earlier margins.
        params.setMargins(0, 0, 0, DensityUtils.dpToPx(getContext(), 26.0f));
    }
}
