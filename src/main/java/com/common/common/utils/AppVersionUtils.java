/*
 * Singleton that reads this package's versionName from PackageManager, giving empty text when the
 * lookup fails.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The running version of the app.
 */
public class AppVersionUtils {

    private static final AppVersionUtils INSTANCE = new AppVersionUtils();

    public static AppVersionUtils getInstance() {
        return INSTANCE;
    }

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package yields "" rather than null, so callers can
            // concatenate the result.
            return "";
        }
    }
}
