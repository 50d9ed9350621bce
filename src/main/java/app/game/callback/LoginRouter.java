/*
 * Turns each V1 login entry point into one LoginProcessor call. The game's LoginCallback is
 * wrapped in a LoginCallback2: success, failure and disconnect pass straight through, and a logout
 * arrives as onCancel with the same code. Each call builds a fresh wrapper, so wrappers share no
 * state.
 */
package app.game.callback;

import app.account.LoginProcessor;
import api.LoginCallback;

import com.common.account.utils.LoginFormat;

import callback.LoginCallback2;

/**
 * Routes the V1 game logins to the login engine, with the game's callback seen as the engine's:
 * login and auto login log in (with a saved token, by token), a bind logs in by type while the
 * session stays (the server binds the account to it), show login opens the login home.
 */
final class LoginRouter {

    private LoginRouter() {
    }

    static void login(String loginType, LoginCallback callback) {
        LoginProcessor.getInstance().loginWithAccount(loginType, engineCallback(callback));
    }

    static void bindLogin(String loginType, LoginCallback callback) {
        LoginProcessor.getInstance().loginByType(loginType, engineCallback(callback));
    }

    static void showLogin(LoginCallback callback) {
        LoginProcessor.getInstance().loginWithUiHome(engineCallback(callback));
    }

    static void autoLogin(LoginCallback callback) {
        // Auto login is a normal login with the TU login type, so it takes the same engine path
        // and wrapping as login.
        login(LoginFormat.TU.getLoginType(), callback);
    }

    private static LoginCallback2 engineCallback(LoginCallback callback) {
        return new LoginCallback2() {
            // Held only in the wrapper and starts false; the game's callback is never told of it.
            private boolean autoReconnect;

            @Override
            public void onLoginSuccess() {
                callback.onLoginSuccess();
            }

            @Override
            public void onLoginFailed(String code, String msg) {
                callback.onLoginFailed(code, msg);
            }

            @Override
            public boolean isLoggedIn() {
                // The engine's logged-in check asks the game's callback instead of the account
                // state that LoginCallbackHelper uses by default.
                return callback.isLoggedIn();
            }

            @Override
            public LoginCallback2 setAutoReconnect(boolean autoReconnect) {
                this.autoReconnect = autoReconnect;
                return this;
            }

            @Override
            public boolean getAutoReconnect() {
                return autoReconnect;
            }

            @Override
            public void onLogout(int code) {
                // An engine logout reaches the game as a cancel with the code unchanged, for
                // example -1 when the user closed the login choice.
                callback.onCancel(code);
            }

            @Override
            public void onDisconnect() {
                callback.onDisconnect();
            }
        };
    }
}
