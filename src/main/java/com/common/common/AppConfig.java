/*
 * Reads typed values from the application's manifest meta-data and falls back to the caller's
 * default when a key is absent or the lookup throws.
 */
package com.common.common;

import android.os.Bundle;

import appinfo.AppInfoUtils;

/**
 * The app's build settings, read from the manifest's application meta-data.
 */
public final class AppConfig {

    private AppConfig() {
    }

    private static Object get(String key) {
        try {
            Bundle meta = AppInfoUtils.getApplicationInfo(ActivityStack.getContext()).metaData;
            return meta == null ? null : meta.get(key);
        } catch (Exception e) {
            // Any exception from the lookup counts as a missing key, so callers get their default.
            return null;
        }
    }

    public static String getString(String key, String defaultValue) {
        Object value = get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        Object value = get(key);
        // Only the text true, in any letter case, parses as true; a present value such as 1 gives
        // false, not the default.
        return value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value));
    }
}
