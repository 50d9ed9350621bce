/*
 * Final, stateless class of static login notifications (start, result, success, cancel, error),
 * each taking the listener it notifies; the result call also carries a payload, a login type
 * string and a success flag.
 */
package account.login;

import com.common.route.account.AccountLoginProvider;

public final class AccountLoginHelper {

    public static void notifyLoginError(AccountLoginProvider listener, String errorMsg) {
    }

    public static void notifyLoginCancel(AccountLoginProvider listener) {
    }

    public static void notifyLoginStart(AccountLoginProvider listener) {
    }

    public static void notifyLoginResult(AccountLoginProvider listener, String payload, String loginTypeString, boolean success) {
    }

    public static void notifyLoginSuccess(AccountLoginProvider listener) {
    }
}
