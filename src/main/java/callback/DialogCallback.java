/*
 * Only the switch has its own method; closing the dialog comes through LoginCallback.
 */
package callback;

/**
 * The callback of the logged-in-elsewhere dialog: the user asked to switch account.
 */
public interface DialogCallback extends LoginCallback {

    void onSwitchAccount();
}
