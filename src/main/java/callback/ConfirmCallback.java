/*
 * Only the confirmation has its own method; closing the dialog comes through LoginCallback.
 */
package callback;

/**
 * The callback of a confirm dialog (logout, account deletion): the user confirmed.
 */
public interface ConfirmCallback extends LoginCallback {

    void onLogoutConfirmed();
}
