/*
 * Returns the app's label, loaded by the package manager from the application info of the context
 * that ActivityStack holds, as a String.
 */
package source;

import android.content.Context;

import com.common.common.ActivityStack;

/**
 * Reads the app's info: its name as the system shows it.
 */
public final class AppInfoSource {

    private AppInfoSource() {
    }

    public static String read() {
        Context context = ActivityStack.getContext();
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
