/*
 * Hands over the view's Context together with the chosen login type string.
 */
package callback;

import android.content.Context;

/**
 * The callback of the login choice: the login type the user picked.
 */
public interface LoginTypeCallback extends LoginCallback {

    void onLoginTypeSelected(Context context, String loginType);
}
