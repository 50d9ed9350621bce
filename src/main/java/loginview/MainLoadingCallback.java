/*
 * Routes the choices made on the main login panel. The phone and email types open LoginViewImpl's
 * dedicated pages, and any other type string goes to LoginProcessor.loginByType with the same
 * callback. Dismissing the panel closes it, reports a page event and completes the callback with
 * result -1.
 */
package loginview;

import android.content.Context;

import app.account.LoginProcessor;

import com.common.account.utils.AccountEvents;
import com.common.account.utils.LoginFormat;

import codec.StringDecoder;

import callback.CallbackUtils;
import callback.GameLoginCallback;
import callback.LoginTypeCallback;

/**
 * 主登录面板的路由回调
 */
class MainLoadingCallback implements LoginTypeCallback {

    final LoginViewImpl view;
    final GameLoginCallback callback;

    MainLoadingCallback(LoginViewImpl view, GameLoginCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onLoginTypeSelected(Context context, String loginType) {
        view.logPage("" + loginType);
        // Types are matched by calling equals on the LoginFormat strings, so a null loginType
        // matches neither and falls through to loginByType.
        if (LoginFormat.PHONE.getLoginType().equals(loginType)) {
            view.showPhoneLogin(callback);
        } else if (LoginFormat.EMAIL.getLoginType().equals(loginType)) {
            view.showEmailLogin(callback);
        } else {
            LoginProcessor.getInstance().loginByType(loginType, callback);
        }
    }

    @Override
    public void onDisMiss() {
        view.logPage("");
        view.dialogManager.closeViews("loading_main_tag");
        AccountEvents.reportPage(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // -1 is the result given when the user closes the panel without choosing a login type.
        callback.onResult(-1);
    }

    @Override
    public void onNoUiMiss() {
        CallbackUtils.handleNoUiMiss(this);
    }
}
