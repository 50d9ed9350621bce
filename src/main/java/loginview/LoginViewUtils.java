/*
 * Static helpers that views can delegate to. Two weak, synchronized maps hold each view's callback
 * and adapter without keeping the view alive. release just finishes the view, and isCompact checks
 * whether the view sits in a layout.
 */
package loginview;

import android.view.View;

import com.common.account.adapter.AbstractLoginAdapter;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import callback.LoginCallback;

/**
 * What the login views share: the callback and the login adapter each one was given, and
 * hiding a view, which closes it.
 */
public final class LoginViewUtils {

    /**
     * With weak keys, an entry disappears once nothing else references its view. The synchronized
     * wrapper serialises puts and gets from different threads.
     */
    private static final Map<LoginView, LoginCallback> CALLBACKS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<LoginView, AbstractLoginAdapter> ADAPTERS = Collections.synchronizedMap(new WeakHashMap<>());

    private LoginViewUtils() {
    }

    public static void setCallback(LoginView view, LoginCallback callback) {
        CALLBACKS.put(view, callback);
    }

    /**
     * Returns null for a view that was never given a callback or has already been collected.
     */
    public static LoginCallback getCallback(LoginView view) {
        return CALLBACKS.get(view);
    }

    public static void setLoginAdapter(LoginView view, AbstractLoginAdapter loginAdapter) {
        ADAPTERS.put(view, loginAdapter);
    }

    public static AbstractLoginAdapter getLoginAdapter(LoginView view) {
        return ADAPTERS.get(view);
    }

    /**
     * Hiding is the same as closing here: only finish is called.
     */
    public static void release(LoginView view) {
        view.finish();
    }

    /** A view that is not on the screen has nothing to hide. */
    public static boolean isCompact(LoginView view) {
        // A view that is not an Android View always counts as compact; a View counts as compact
        // only while it has no parent.
        return !(view instanceof View) || ((View) view).getParent() == null;
    }
}
