/*
 * One method per user centre button; closing the centre comes through LoginCallback's onDisMiss.
 */
package callback;

/**
 * The callback of the user centre: log out, switch account (confirm), delete the account.
 */
public interface UserCenterListener extends LoginCallback {

    void onLogoutClicked();

    void onUserCenterConfirmed();

    void onCancelAccountClicked();
}
