/*
 * Only six methods are abstract: success, failure, logout, disconnect and the auto-reconnect pair.
 * Every other engine call ends in one of them or in LoginCallbackHelper, so an implementation
 * works with just those six. Overriding a game-facing method therefore also changes the engine
 * calls routed to it.
 */
package callback;

/**
 * The callback of one login flow: the game-facing side (login success and failure, logout,
 * disconnect) that each implementation gives, and the calls the login engine makes
 * (LoginProcessor, the login adapters, LoginViewHelper), which default to the game-facing side:
 * a logout or account deletion result is a logout notice, a state is a status change, going
 * offline is a disconnect, a failure without UI is a login failure.
 */
public interface LoginCallback2 {

    /**
     * Returns what the helper returns, which is this callback, so calls chain.
     */
    default LoginCallback2 setSessionFlag(boolean isGuestSession) {
        return LoginCallbackHelper.applySessionFlag(this, isGuestSession);
    }

    default void setCallbackListener(CallbackListener callbackListener) {
        LoginCallbackHelper.attachListener(this, callbackListener);
    }

    void onLoginSuccess();

    default void setUserVisible(boolean visible) {
        LoginCallbackHelper.applyUserVisible(this, visible);
    }

    default void prepareLogin() {
        LoginCallbackHelper.prepareLogin(this);
    }

    void onLoginFailed(String code, String msg);

    default void onStatusChanged(int status) {
        LoginCallbackHelper.applyStatus(this, status);
    }

    default boolean isLoggedIn() {
        // Asks the shared account state rather than this callback, unless overridden;
        // LoginRouter's wrapper asks the game instead.
        return LoginCallbackHelper.checkLoggedIn(this);
    }

    LoginCallback2 setAutoReconnect(boolean autoReconnect);

    default void requestRelogin() {
        LoginCallbackHelper.performRelogin(this);
    }

    boolean getAutoReconnect();

    void onLogout(int code);

    void onDisconnect();

    default boolean isNeedUI() {
        return false;
    }

    default void onResult(boolean success) {
        // A successful logout or deletion arrives as onLogout(1), and a failed one as onLogout(0).
        onLogout(success ? 1 : 0);
    }

    default void onComplete() {
    }

    default void setState(int state) {
        // Unless onStatusChanged is overridden, this ends in LoginCallbackHelper.applyStatus,
        // which does nothing.
        onStatusChanged(state);
    }

    default void onOffline() {
        onDisconnect();
    }

    default void onFail(String code, String msg) {
        onLoginFailed(code, msg);
    }

    default boolean hasToken() {
        // Having a token is read as being logged in, so this follows isLoggedIn.
        return isLoggedIn();
    }
}
