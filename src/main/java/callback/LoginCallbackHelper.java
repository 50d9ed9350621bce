/*
 * Each method receives the callback it serves so that LoginCallback2's defaults can delegate here;
 * most of them ignore it.
 */
package callback;

import app.account.AccountProcessor;
import app.account.LoginProcessor;

/**
 * The default bodies of LoginCallback2's optional members. The shell keeps no session flag,
 * listener, visibility or status on a callback; logged in means login state 1, and a relogin is
 * a new login from the login home.
 */
public final class LoginCallbackHelper {

    private LoginCallbackHelper() {
    }

    public static LoginCallback2 applySessionFlag(LoginCallback2 callback, boolean isGuestSession) {
        return callback;
    }

    public static void attachListener(LoginCallback2 callback, CallbackListener listener) {
    }

    public static void applyUserVisible(LoginCallback2 callback, boolean visible) {
    }

    public static void prepareLogin(LoginCallback2 callback) {
    }

    public static void applyStatus(LoginCallback2 callback, int status) {
    }

    public static boolean checkLoggedIn(LoginCallback2 callback) {
        // Ignores the callback, so every callback on the default path sees the same account state.
        // Any state other than 1 counts as logged out.
        return AccountProcessor.getInstance().getLoginState() == 1;
    }

    public static void performRelogin(LoginCallback2 callback) {
        // Starts a new login from the login home with the same callback, so its results arrive
        // where the old login's did.
        LoginProcessor.getInstance().loginWithUiHome(callback);
    }
}
