/*
 * Builds the user-centre dialog from login_user_security_view and wires its three buttons to the
 * callback. Clicks reach the callback only when it implements UserCenterListener, and otherwise do
 * nothing. The switch button reports onUserCenterConfirmed. The title colour and the two button
 * backgrounds each run through hook, so an exception from a getter or the resource lookup leaves
 * only that part unstyled.
 */
package com.common.account.base;

import android.content.Context;
import android.widget.TextView;

import com.common.login.ui.R;

import callback.UserCenterListener;
import resources.ResourceUtils;

/**
 * The user centre: switch account, log out, delete the account. The subclass names the
 * backgrounds of the log-out and delete buttons and gives the title's colour.
 */
public abstract class BaseUserSecurityView extends LoginBaseDialog {

    public BaseUserSecurityView(Context context, String tag) {
        super(context, tag, R.layout.login_user_security_view);
        TextView title = findViewById(R.id.login_us_title);
        hook(() -> title.setTextColor(getTitleColor()));
        hook(() -> findViewById(R.id.login_us_logout).setBackgroundResource(
                ResourceUtils.getResourceId("drawable", getLogoutBtnBgName())));
        hook(() -> findViewById(R.id.login_us_cancel_account).setBackgroundResource(
                ResourceUtils.getResourceId("drawable", getCancelAccountBtnBgName())));
        findViewById(R.id.login_us_switch).setOnClickListener(
                v -> tell(UserCenterListener.class, UserCenterListener::onUserCenterConfirmed));
        findViewById(R.id.login_us_logout).setOnClickListener(
                v -> tell(UserCenterListener.class, UserCenterListener::onLogoutClicked));
        findViewById(R.id.login_us_cancel_account).setOnClickListener(
                v -> tell(UserCenterListener.class, UserCenterListener::onCancelAccountClicked));
    }

    /**
     * These getters are called from the base constructor, before the subclass's own field
     * initialisers run, so they must not depend on subclass instance fields.
     */
    protected abstract String getLogoutBtnBgName();

    protected abstract String getCancelAccountBtnBgName();

    protected abstract int getTitleColor();
}
