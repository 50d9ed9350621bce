/*
 * Each method takes the callback as its first argument so an implementation can delegate to it.
 * Each returns a neutral value: the callback itself, false, or nothing.
 */
package api;

/**
 * The default bodies of LoginCallback's optional members: the V1 login flow keeps no persistence,
 * steps, progress or retries, so they change nothing.
 */
public final class LoginCallbackDefaults {

    private LoginCallbackDefaults() {
    }

    public static LoginCallback setPersistent(LoginCallback callback, boolean persistent) {
        return callback;
    }

    public static void attach(LoginCallback callback, LoginStep step) {
    }

    public static void onAccountChanged(LoginCallback callback, boolean account) {
    }

    public static void onLoginStart(LoginCallback callback) {
    }

    public static void onProgress(LoginCallback callback, int progress) {
    }

    /**
     * False, so a failed V1 login is not retried by default.
     */
    public static boolean shouldRetry(LoginCallback callback) {
        return false;
    }

    public static void onDismiss(LoginCallback callback) {
    }
}
