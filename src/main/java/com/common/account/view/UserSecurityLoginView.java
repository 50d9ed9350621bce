/*
 * Supplies the user-security screen's style values to BaseUserSecurityView: drawable names for the
 * logout and cancel-account buttons, a title colour, and adapter routing through LoginViewUtils.
 */
package com.common.account.view;

import android.content.Context;
import android.graphics.Color;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.base.BaseUserSecurityView;

import loginview.LoginViewUtils;

// 用户安全
public class UserSecurityLoginView extends BaseUserSecurityView {
    public UserSecurityLoginView(Context context, String layoutTag) {
        super(context, layoutTag);

    }

    @Override
    protected String getLogoutBtnBgName() {
        // Returns a drawable name rather than a resource id, so the caller must resolve it.
        return "login_e_shape_round_bg_gray2";
    }

    @Override
    protected String getCancelAccountBtnBgName() {
        return "login_e_shape_round_bg_gray";
    }

    @Override
    protected int getTitleColor() {
        return Color.parseColor("");
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter adapter) {
        LoginViewUtils.setLoginAdapter(this, adapter);
    }
}
