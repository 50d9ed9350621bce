/*
 * Base of the per-login-type adapters. Subclasses implement login and end in request, which sends
 * the credentials through AccountRequest and maps its four answers onto view updates, the done
 * callback and the game callback. gameCallback must be set before login or getVerifyCode, since
 * both call it without a null check. The done callback is optional, and every answer calls it
 * before the game is told.
 */
package com.common.account.adapter;

import android.content.Intent;

import app.account.AccountProcessor;
import app.account.LoginProcessor;

import com.common.account.bean.IconBean;
import com.common.account.bean.LoginResultBean;
import com.common.account.utils.AccountEvents;
import com.common.account.utils.AccountRequest;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.LoginLogger;
import com.common.account.view.LoginViewHelper;

import java.util.function.Consumer;

import callback.LoginCallback2;
import callback.AccountRequestCallback;

/**
 * A login type's adapter: logs in at the account server (AccountRequest) with the type's
 * credentials and reports the result: a success saves the session (AccountProcessor) and tells
 * the game callback; a failure tells it the code; an unknown token is handled as offline; a
 * sign-in held by another account opens the account-exists step (LoginViewHelper). A login of a
 * flow that shows its views (isNeedUI) shows the spinner while it runs and the failure's message.
 * Each answer closes the spinner, whoever showed it (the account-exists step does too); a success
 * closes the phone and e-mail login as well.
 * LoginAdapterManager hands out one adapter per LoginFormat.
 */
public abstract class AbstractLoginAdapter {

    /**
     * Fixed per adapter; its login type picks the server login, the verify-code request and the
     * icon name.
     */
    protected final LoginFormat format;

    /** The ticket of the login the server paused because the sign-in is another account's. */
    public String loginServerResultTip;

    private LoginCallback2 gameCallback;
    private Consumer<Boolean> loginDoneCallback;

    protected AbstractLoginAdapter(LoginFormat format) {
        this.format = format;
    }

    public void setGameCallback(LoginCallback2 gameCallback) {
        this.gameCallback = gameCallback;
    }

    public LoginCallback2 getGameCallback() {
        return gameCallback;
    }

    public void setLoginDoneCallback(Consumer<Boolean> loginDoneCallback) {
        this.loginDoneCallback = loginDoneCallback;
    }

    public abstract void login(String openId, String password);

    /** Asks the server to send a verify code to the phone number or e-mail address. */
    public void getVerifyCode(String receiver) {
        // An offline or failed send goes to the game callback. A successful send is only logged
        // and the game is not told.
        AccountRequest.getInstance().sendVerifyCode(format, receiver, new AccountRequestCallback() {
            @Override
            public void offLine() {
                gameCallback.onOffline();
            }

            @Override
            public void onFail(String code, String msg) {
                gameCallback.onLoginFailed(code, msg);
            }

            @Override
            public void onSuccess(LoginResultBean loginResultBean) {
                LoginLogger.log("verify code sent to " + receiver);
            }
        });
    }

    /** The icon of this login type in the login choice: drawable login_icon_<login type>. */
    public IconBean getIconBean() {
        // For a format whose login type is T, the name is login_icon_T.
        return new IconBean("login_icon_" + format.getLoginType());
    }

    /** The stand-in sign-ins answer by callback, so no activity result is awaited. */
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void request(String openId, String password) {
        // Read once, so the same flag decides both whether the spinner shows here and whether the
        // failure message is shown, even if the callback's answer changes meanwhile.
        boolean ui = gameCallback.isNeedUI();
        LoginViewHelper.showLoadingView(ui, true);
        AccountRequest.getInstance().login(format, openId, password, new AccountRequest.LoginListener() {
            @Override
            public void onSuccess(LoginResultBean bean) {
                // The session is saved before done and onLoginSuccess run, so both see the updated
                // user info.
                AccountProcessor.getInstance().updateUserInfo(bean);
                AccountEvents.reportLoginResult(format.getLoginType(), bean);
                LoginViewHelper.dismissLoginView();
                LoginViewHelper.hideLoginView();
                done(true);
                gameCallback.onLoginSuccess();
            }

            @Override
            public void onFail(String code, String msg) {
                AccountEvents.reportLoginError(format.getLoginType(), msg);
                LoginViewHelper.showLoadingView(true, false);
                // The failure message is shown only when the flow shows its views.
                LoginViewHelper.showLoginState(ui, msg, null);
                done(false);
                gameCallback.onLoginFailed(code, msg);
            }

            @Override
            public void offLine() {
                LoginViewHelper.showLoadingView(true, false);
                done(false);
                // Offline is handed to LoginProcessor; the game callback is not called from here.
                LoginProcessor.getInstance().handleOffline();
            }

            @Override
            public void onAccountExists(String tip) {
                // Stored before the account-exists step opens, so that step can read the paused
                // login's ticket.
                loginServerResultTip = tip;
                LoginViewHelper.showLoadingView(true, false);
                done(false);
                LoginViewHelper.showLoginWithAccountExist(gameCallback);
            }
        });
    }

    /**
     * Skipped when no done callback is set.
     */
    private void done(boolean success) {
        if (loginDoneCallback != null) {
            loginDoneCallback.accept(success);
        }
    }
}
