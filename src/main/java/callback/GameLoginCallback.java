/*
 * Wraps a LoginCallback2. Each login, failure or boolean result goes first to the optional loading
 * listener through done() and then to the wrapped callback. The other engine calls it overrides go
 * straight through. of() returns an existing wrapper unchanged, so wrapping twice never stacks two
 * wrappers. isNeedUI reports the loading flag, which tells the engine whether this flow shows
 * views.
 */
package callback;

import java.util.function.Consumer;

import game.callback.GameCallbackHelper;

/**
 * The login views' side of one login flow: it wraps the LoginCallback2 the flow was started
 * with, which keeps getting every result, and tells the open view how each request ended (the
 * loading listener: true for a login, logout or deletion that succeeded).
 */
public class GameLoginCallback implements LoginCallback2 {

    private final LoginCallback2 callback;
    private Consumer<Boolean> loadingListener;
    private boolean loading;
    private boolean cancelled;

    private GameLoginCallback(LoginCallback2 callback) {
        this.callback = callback;
    }

    /** The views' side of the callback; the callback itself when it is one already. */
    public static GameLoginCallback of(LoginCallback2 callback) {
        // Reusing the wrapper keeps one loadingListener and one loading flag per flow.
        return callback instanceof GameLoginCallback ? (GameLoginCallback) callback : new GameLoginCallback(callback);
    }

    public void setLoadingListener(Consumer<Boolean> loadingListener) {
        this.loadingListener = loadingListener;
    }

    /** The flow shows its login views: its logins show the spinner and their failures. */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** The user left the step on screen (user centre, account already bound) to log in anew. */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /** The user centre was closed. */
    public void onDismiss() {
        // Does not go to the wrapped callback; the game is told through GameCallbackHelper
        // instead.
        GameCallbackHelper.getInstance().serverLoginUserCenterCloseCallBack2();
    }

    /** The login choice was closed: the login ends with the code (-1, cancelled by the user). */
    public void onResult(int code) {
        // Unlike onResult(boolean), this passes the code on as a logout without telling the
        // loading listener.
        callback.onLogout(code);
    }

    /**
     * A null listener means no view is waiting; the result still reaches the wrapped callback.
     */
    private void done(boolean success) {
        if (loadingListener != null) {
            loadingListener.accept(success);
        }
    }

    @Override
    public boolean isNeedUI() {
        return loading;
    }

    @Override
    public void onLoginSuccess() {
        // The listener is told first, so the view stops loading before the game reacts.
        done(true);
        callback.onLoginSuccess();
    }

    @Override
    public void onLoginFailed(String code, String msg) {
        done(false);
        callback.onLoginFailed(code, msg);
    }

    @Override
    public void onResult(boolean success) {
        done(success);
        // Passed on as onResult, so the wrapped callback decides what it means; if it keeps the
        // default, it becomes onLogout(1) or onLogout(0).
        callback.onResult(success);
    }

    @Override
    public void setState(int state) {
        // No done() here, because a state change ends no request.
        callback.setState(state);
    }

    @Override
    public void onComplete() {
        callback.onComplete();
    }

    @Override
    public void onOffline() {
        callback.onOffline();
    }

    @Override
    public boolean isLoggedIn() {
        return callback.isLoggedIn();
    }

    @Override
    public LoginCallback2 setAutoReconnect(boolean autoReconnect) {
        callback.setAutoReconnect(autoReconnect);
        return this;
    }

    @Override
    public boolean getAutoReconnect() {
        return callback.getAutoReconnect();
    }

    @Override
    public void onLogout(int code) {
        // A direct logout goes only to the game; the loading listener is not told.
        callback.onLogout(code);
    }

    @Override
    public void onDisconnect() {
        callback.onDisconnect();
    }
}
