/*
 * Lazily reads a value from AppInfoSource through a double-checked singleton and keeps it in
 * memory; an empty or null result is not kept, so every later getValue call reads the source
 * again.
 */
package com.common.common.utils;

import android.text.TextUtils;

import source.AppInfoSource;

public class AppInfoCache {

    private String cachedValue;
    /**
     * Volatile so the double-checked lock in getInstance never publishes a partly constructed
     * instance to another thread.
     */
    private static volatile AppInfoCache instance;
    private AppInfoCache() {}

    public static AppInfoCache getInstance() {
        if (instance == null) {
            synchronized (AppInfoCache.class) {
                if (instance == null) {
                    instance = new AppInfoCache();
                }
            }
        }
        return instance;
    }

    public String getValue() {
        if (TextUtils.isEmpty(cachedValue)) {
            cachedValue = AppInfoSource.read();
        }
        return cachedValue;
    }
}
