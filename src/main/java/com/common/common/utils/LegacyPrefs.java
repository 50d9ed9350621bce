/*
 * Read-only wrapper over the preferences file named after the package plus "_preferences", the
 * name Android's default preferences use.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences file that older versions of the app kept (the default preferences file).
 */
public class LegacyPrefs {

    private final SharedPreferences prefs;

    private LegacyPrefs(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static LegacyPrefs getInstance(Context context) {
        // Each call opens a new wrapper; Android returns the same underlying object for each file
        // name.
        return new LegacyPrefs(context);
    }

    public int getInt(String key, int defaultValue) {
        // A key stored as another type throws ClassCastException here.
        return prefs.getInt(key, defaultValue);
    }
}
