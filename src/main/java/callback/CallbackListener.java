package callback;

/**
 * A listener that may be attached to a LoginCallback2.
 */
public interface CallbackListener {
}
