/*
 * Failure carries a code and a message; success carries only the server's message, which holds the
 * value for a fetch.
 */
package callback;

/**
 * The answer of a cloud save request: success with the server's message (a fetch's value), or
 * failure with its code and message.
 */
public interface GameDocCallback {

    void onSuccess(String message);

    void onFailure(String code, String message);
}
