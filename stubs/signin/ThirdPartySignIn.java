/*
 * Stand-in for the third-party sign-in SDKs (Facebook login, Google sign-in, Google Play games
 * services; sign-in services are not rebuilt here): a sign-in answers, on the main thread, with
 * the account id of the provider's user on this device: what a test puts in accounts, else
 * "<provider>-user".
 */
package signin;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public final class ThirdPartySignIn {

    /** The signed-in account id per provider, when set. */
    public static final Map<String, String> accounts = new ConcurrentHashMap<>();

    private ThirdPartySignIn() {
    }

    public static void signIn(String provider, Consumer<String> onSignedIn) {
        String accountId = accounts.getOrDefault(provider, provider + "-user");
        new Handler(Looper.getMainLooper()).post(() -> onSignedIn.accept(accountId));
    }
}
