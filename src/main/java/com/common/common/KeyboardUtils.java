/*
 * Static helpers that read settings and install facts from other parts: build settings through
 * AppConfig, online values through ConfigManager, the play-day count through LaunchStatistics and
 * a stored install version through SharedPreferencesUtil. Only getInstallVersion writes state. It
 * records the version tag the first time it is read, so later calls compare against that first
 * tag.
 */
package com.common.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.common.common.utils.LaunchStatistics;
import com.common.common.utils.LogUtils;
import com.common.common.utils.SharedPreferencesUtil;

import Ssl.ConfigManager;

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
        // A null read means nothing is stored yet, so the current tag is saved now. Every later
        // call returns this first value, even after an update.
        if (version == null) {
            version = ActivityStack.getVersionTag(context);
            SharedPreferencesUtil.getInstance().setString(INSTALL_VERSION_KEY, version);
        }
        return version;
    }

    /** True while the running version is the one first installed (no update since). */
    public static boolean isInstallVersion(Context context) {
        // getVersionTag is read before getInstallVersion stores the tag on its first call, so the
        // very first call compares the tag with itself.
        return ActivityStack.getVersionTag(context).equals(getInstallVersion(context));
    }

    /** The day of play, counted from 1 on the first day. */
    public static int getLauncherDays(Context context) {
        return LaunchStatistics.getInstance().getDaysSinceFirstPlay(context);
    }

    /** 1 while the app runs in debug, else 0. */
    public static int getAppDebugStatic() {
        return LogUtils.isDebug ? 1 : 0;
    }

    /** The app's id in the ads configuration (build setting ADZ_APP_ID). */
    public static String getAdzConfigAppId() {
        return AppConfig.getString("ADZ_APP_ID", "");
    }

    /** An online config value. */
    public static String getOnlineConfigParams(String key) {
        return ConfigManager.getInstance().getConfigValue6(key);
    }

    /** Hides the soft keyboard from the window the view is in. */
    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, and then nothing is hidden. Flags 0 hide the keyboard
        // however it was shown.
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isAdsABTest() {
        // The build setting ADS_AB_TEST is read here, with false passed as the default.
        return AppConfig.getBoolean("ADS_AB_TEST", false);
    }
}
