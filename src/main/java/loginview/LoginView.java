/*
 * Describes a login screen's life cycle. The caller gives the screen its callback and its login
 * adapter, calls show with a content string, and then either hides it with release or closes it
 * with finish.
 */
package loginview;

import com.common.account.adapter.AbstractLoginAdapter;

import callback.LoginCallback;

/**
 * A login screen that LoginViewManager opens by its tag: shown with a content, told its
 * callback and login adapter, hidden (release) or closed (finish).
 */
public interface LoginView {

    void show(String content);

    void release();

    void finish();

    void setCallback(LoginCallback callback);

    void setLoginAdapter(AbstractLoginAdapter loginAdapter);

    /** True when release has nothing to hide. */
    boolean isCompact();
}
