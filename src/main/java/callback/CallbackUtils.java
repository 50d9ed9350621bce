/*
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
package callback;

/**
 * What the login view callbacks share.
 */
public final class CallbackUtils {

    private CallbackUtils() {
    }

    /** A view that could not be shown counts as closed by the user. */
    public static void handleNoUiMiss(LoginCallback callback) {
        // Calls onDisMiss, never onNoUiMiss.
        callback.onDisMiss();
    }
}
