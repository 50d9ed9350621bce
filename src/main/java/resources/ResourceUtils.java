/*
 * Resolves a resource id by type and name, using the current context from ActivityStack and the
 * app's own package.
 */
package resources;

import android.content.Context;

import com.common.common.ActivityStack;

/**
 * Resource ids by type and name, from the app's resources (0 for none).
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static int getResourceId(String type, String name) {
        Context context = ActivityStack.getContext();
        // getIdentifier takes the name before the type, the reverse of this method's parameter
        // order, and returns 0 when nothing matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
