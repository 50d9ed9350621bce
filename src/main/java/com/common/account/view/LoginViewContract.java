package com.common.account.view;

import component.BaseView;

public interface LoginViewContract extends BaseView {
    void showChoice(logincallback.LoginActionCallback callback);

    void showLoading(boolean shouldLoad);

    void showOffline(logincallback.LoginActionCallback callback);

    void dismissLoading();

    void hideLoginView();

    void showLoginState(String message, logincallback.LoginCallback callback);

    void showAccountExist(logincallback.LoginActionCallback callback);

    void showUserCenter(logincallback.LoginActionCallback callback);

    void logoutView();
}
