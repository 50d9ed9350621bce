package com.common.common;

import android.content.Context;

import com.common.common.utils.LaunchStatistics;
import com.common.common.utils.SharedPreferencesUtil;

/**
 * App-wide settings and install facts the shell's parts read.
 */
public final class KeyboardUtils {

    private static final String INSTALL_VERSION_KEY = "install_version";

    private KeyboardUtils() {
    }

    /** The version the app was first installed at; the current one on the first run. */
    public static String getInstallVersion(Context context) {
        String version = SharedPreferencesUtil.getInstance().getString(INSTALL_VERSION_KEY, null);
        if (version == null) {
            version = ActivityStack.getVersionTag(context);
            SharedPreferencesUtil.getInstance().setString(INSTALL_VERSION_KEY, version);
        }
        return version;
    }

    /** True while the running version is the one first installed (no update since). */
    public static boolean isInstallVersion(Context context) {
        return ActivityStack.getVersionTag(context).equals(getInstallVersion(context));
    }

    /** The day of play, counted from 1 on the first day. */
    public static int getLauncherDays(Context context) {
        return LaunchStatistics.getInstance().getDaysSinceFirstPlay(context);
    }

    public static boolean isAdsABTest() {
        return AppConfig.getBoolean("ADS_AB_TEST", false);
    }
}
