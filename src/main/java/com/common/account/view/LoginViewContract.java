/*
 * Operations a login UI must provide: choice, account-exists, token-expired and user-centre
 * dialogs that take a callback, a login-state display, and loading and hide controls.
 */
package com.common.account.view;

import component.BaseView;

public interface LoginViewContract extends BaseView {
    void showChoice(callback.GameLoginCallback callback);

    void showLoading(boolean shouldLoad);

    void showTokenExpiredDialog(callback.GameLoginCallback callback);

    void dismissLoading();

    void hideLoginView();

    void showLoginState(String message, callback.LoginCallback callback);

    void showAccountExist(callback.GameLoginCallback callback);

    void showUserCenter(callback.GameLoginCallback callback);

    void hidePhoneLoginView();
}
