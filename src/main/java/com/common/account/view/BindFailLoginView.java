/*
 * Bind-failure login view built on BaseBindFailView. It only restyles the confirm and cancel
 * buttons and hands adapter setup to LoginViewUtils.
 */
package com.common.account.view;

import resources.ResourceUtils;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.base.BaseBindFailView;

public class BindFailLoginView extends BaseBindFailView {
    public BindFailLoginView(Context context, String layoutTag) {
        super(context, layoutTag);
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter adapter) {
        // Adapter wiring is delegated to the shared LoginViewUtils helper, with this view passed
        // as the target.
        loginview.LoginViewUtils.setLoginAdapter(this, adapter);
    }

    @Override
    protected void styleConfirmButton(Button btnConfirm, RelativeLayout.LayoutParams params) {
        // The drawable is looked up by name through ResourceUtils, so a resource with that name
        // must exist under the drawable type.
        btnConfirm.setBackgroundResource(ResourceUtils.getResourceId("drawable", "login_e_shape_round_bg_gray4"));
    }

    @Override
    protected void styleSecondaryButton(Button btnCancel, RelativeLayout.LayoutParams params) {
        btnCancel.setBackgroundResource(ResourceUtils.getResourceId("drawable", "login_e_shape_round_bg_gray3"));
        btnCancel.setTextColor(Color.parseColor(""));
    }
}
