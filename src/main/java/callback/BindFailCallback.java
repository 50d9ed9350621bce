/*
 * Adds the dialog's two choices to LoginCallback, whose dismiss and no-UI calls also apply.
 */
package callback;

/**
 * The callback of the account-already-bound dialog: log in to the account that holds the
 * sign-in, or pick another way to log in.
 */
public interface BindFailCallback extends LoginCallback {

    void onBindConfirmed();

    void onBindRetry();
}
