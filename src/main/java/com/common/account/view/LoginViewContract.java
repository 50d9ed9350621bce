package com.common.account.view;

import component.BaseView;

public interface LoginViewContract extends BaseView {
    void showChoice(callback.LoginCallback2 callback);

    void showLoading(boolean shouldLoad);

    void showOffline(callback.LoginCallback2 callback);

    void dismissLoading();

    void hideLoginView();

    void showLoginState(String message, callback.LoginCallback callback);

    void showAccountExist(callback.LoginCallback2 callback);

    void showUserCenter(callback.LoginCallback2 callback);

    void logoutView();
}
