/*
 * Looks up the app's own package with GET_META_DATA, so the returned info carries the manifest
 * meta-data bundle.
 */
package appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's ApplicationInfo with its meta-data.
 */
public final class AppInfoUtils {

    private AppInfoUtils() {
    }

    public static ApplicationInfo getApplicationInfo(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return context.getApplicationInfo();
        }
    }
}
