/*
 * Singleton that builds, shows, hides and closes login views in the current Activity. Each view's
 * tag picks its class and is used to find the view again in the DecorView. Built-in tags map to
 * fixed classes, and other tags go to LoginViewProvider instances fetched from ServiceLocator. Any
 * view already holding a tag is finished before a new one is built, so showing a tag twice
 * replaces the view instead of stacking it.
 */
package com.common.account.view;

import android.app.Activity;
import android.view.View;

import com.common.account.utils.LoginLogger;

import java.util.List;

import loginview.LoginView;
import loginview.LoginViewProvider;
import services.ServiceLocator;

// Creates, shows and closes login views by tag.
public class LoginViewManager {
    /**
     * Holder idiom: INSTANCE is created when getInstance first touches Holder, and class
     * initialization makes that creation thread-safe.
     */
    static private class Holder {
        private static final LoginViewManager INSTANCE = new LoginViewManager();
    }

    /**
     * Filled lazily on the first fallback lookup and reused for later lookups.
     */
    private List<LoginViewProvider> providers;

    private LoginViewManager() {
    }

    /**
     * Returns null when there is no current Activity, or when no built-in case or provider matches
     * the tag, so callers must check the result.
     */
    private LoginView createView(String name) {
        Activity activity = LoginLogger.getCurrentActivity();
        if (activity == null) {
            return null;
        }
        View target = activity.getWindow().getDecorView().findViewWithTag(name);
        // Finishing the existing view with this tag first means the new view never sits beside an
        // older copy.
        if (target instanceof LoginView) {
            ((LoginView) target).finish();
        }
        switch (name) {
            case "loading_main_tag":
                return new LoginPhoneEmailView(activity, name);
            case "loading_login_tag":
                return new LoadingStatusView(activity, name);
            case "login_status_tag":
                return new LoginStatusView(activity, name);
            case "login_out_tag":
                return new LoginButtonStyleView(activity, name);
            case "cancellation_success_tag":
                return new CancellationSuccessLoginView(activity, name);
            case "bind_fail_exist_account":
                return new BindFailLoginView(activity, name);
            case "user_security_tag":
                return new UserSecurityLoginView(activity, name);
            case "Cancellation_Check_tag":
                return new DialogLoginView(activity, name);
            case "Cancellation_out_tag":
                return new CancellationLoginView(activity, name);
            case "login_offsite_tag":
                return new LoginOffsiteView(activity, name);
            default:
                break;
        }
        // Providers are tried in list order, and the first one whose matches accepts the name
        // builds the view.
        LoginViewProvider provider = findProvider(name);
        if (provider != null) {
            return provider.createView(activity, name);
        }
        return null;
    }

    private LoginViewProvider findProvider(String name) {
        if (providers == null) {
            providers = ServiceLocator.getInstance().getAll(LoginViewProvider.class);
        }
        for (LoginViewProvider provider : providers) {
            if (provider.matches(name)) {
                return provider;
            }
        }
        return null;
    }

    public static LoginViewManager getInstance() {
        return Holder.INSTANCE;
    }

    // hide
    public void hideViewsWithTags(String... tags) {
        Activity activity = LoginLogger.getCurrentActivity();
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        for (String tag : tags) {
            View target = decorView.findViewWithTag(tag);
            if (!(target instanceof LoginView)) {
                continue;
            }
            LoginView view = (LoginView) target;
            // Compact views are skipped, so only non-compact views with a listed tag are released.
            // Tags that match nothing, or match a view that is not a LoginView, are ignored.
            if (view.isCompact()) {
                continue;
            }
            view.release();
        }
    }

    public LoginView showView(String layoutTag, String message) {
        return showDialog(layoutTag, message, null);
    }

    public LoginView showViewByTag(String viewTag) {
        return showView(viewTag, "");
    }

    public LoginView showDialog(String layoutTag, String content, callback.LoginCallback callback) {
        LoginView view = createView(layoutTag);
        if (view != null) {
            // The callback is set before show, so it is in place when the content is shown.
            // showView passes null here.
            view.setCallback(callback);
            view.show(content);
        }
        return view;
    }

    public void closeViews(String... viewTag) {
        Activity activity = LoginLogger.getCurrentActivity();
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        for (String tag : viewTag) {
            View view = decorView.findViewWithTag(tag);
            // Unlike hideViewsWithTags, this finishes every matching view, whether compact or not.
            if (view instanceof LoginView) {
                ((LoginView) view).finish();
            }
        }
    }
}
