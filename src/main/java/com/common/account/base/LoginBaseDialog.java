/*
 * Sits between LoginDialogView and the concrete login dialogs and gives them dp conversion, typed
 * layout-param access, a guarded hook runner, and callback dispatch by interface type. Subclass
 * constructors inflate through the super constructor first and only then look up views and run
 * hooks. Both close paths end in the callback's onDisMiss when a callback is set.
 */
package com.common.account.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.common.account.view.LoginDialogView;

import java.util.function.Consumer;

import callback.LoginCallback;
import loginview.LoginViewUtils;

/**
 * What the login dialog bases share: each inflates its layout (LoginDialogView), runs the style,
 * layout and size hooks its subclass overrides on the parts, and tells its callback what the
 * user picked. A hook that fails (a hidden colour) leaves that part as the layout has it.
 */
abstract class LoginBaseDialog extends LoginDialogView {

    LoginBaseDialog(Context context, String tag, int layoutId) {
        super(context, tag, layoutId);
    }

    protected int dp(int value) {
        return dpToPx(value);
    }

    /** The layout's top view, laid out in the dialog's frame. */
    View container() {
        return getChildAt(0);
    }

    /** A part's layout params, as the hook for it takes them. */
    @SuppressWarnings("unchecked")
    static <P extends ViewGroup.LayoutParams> P params(View view) {
        // The cast is unchecked and erased, so a wrong parameter type only fails where the hook
        // assigns the result; inside hook, that ClassCastException is caught and logged.
        return (P) view.getLayoutParams();
    }

    void hook(Runnable hook) {
        // Only RuntimeException is caught and logged through logMessage; an Error still propagates
        // out of the constructor.
        try {
            hook.run();
        } catch (RuntimeException e) {
            logMessage("the layout's style stays: " + e);
        }
    }

    /** Tells the callback, when it is of the type. */
    <T> void tell(Class<T> type, Consumer<T> call) {
        LoginCallback callback = LoginViewUtils.getCallback(this);
        // isInstance is false for null, so with no callback registered the call is skipped.
        if (type.isInstance(callback)) {
            call.accept(type.cast(callback));
        }
    }

    /** Closes the dialog as its close button does. */
    void close() {
        // The dialog is dismissed first, and then onClosed tells the callback.
        dismiss();
        onClosed();
    }

    /** After the close button removed the dialog: the callback hears that the user closed it. */
    @Override
    public void onClosed() {
        LoginCallback callback = LoginViewUtils.getCallback(this);
        if (callback != null) {
            callback.onDisMiss();
        }
    }
}
