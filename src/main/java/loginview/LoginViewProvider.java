/*
 * Each provider answers matches for a tag and builds, with createView, the view for a tag it
 * accepts.
 */
package loginview;

import android.app.Activity;

/**
 * Makes the login views of tags LoginViewManager does not know itself; registered in
 * services.ServiceLocator.
 */
public interface LoginViewProvider {

    boolean matches(String tag);

    LoginView createView(Activity activity, String tag);
}
