/*
 * Mixes result methods with fluent setters: setPersistent and setLoggedIn return a LoginCallback,
 * so calls can be chained.
 */
package api;

/**
 * The game's V1 login callback (app.game.callback.GameLoginCallback): what a V1 login reports
 * back. LoginCallbackDefaults holds the default bodies of its optional members.
 */
public interface LoginCallback {

    LoginCallback setPersistent(boolean persistent);

    void onLoginSuccess();

    void onCancel(int code);

    void onLoginFailed(String code, String msg);

    void onDisconnect();

    LoginCallback setLoggedIn(boolean loggedIn);

    /**
     * LoginRouter's wrapper answers the engine's logged-in check with this method.
     */
    boolean isLoggedIn();

    void attach(LoginStep step);

    void onAccountChanged(boolean account);

    void onLoginStart();

    void onProgress(int progress);

    boolean shouldRetry();

    void onDismiss();
}
