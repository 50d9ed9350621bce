/*
 * Keeps MaxAdHolder objects in one process-wide map by string key, and each holder removes its own
 * entry when its load fails.
 */
package com.jh.adapters;

import java.util.concurrent.ConcurrentHashMap;

/**
 * MAX ads whose request timed out while they loaded, kept by unit and placement for the next
 * request of that unit.
 */
public class MaxAdStore {
    /**
     * A concurrent map, because SDK callbacks remove entries while requests read and store them; a
     * null key or holder throws.
     */
    private static final ConcurrentHashMap<String, MaxAdHolder> ads = new ConcurrentHashMap<>();

    public static MaxAdHolder getMaxAds(String key) {
        return ads.get(key);
    }

    public static void putMaxAds(String key, MaxAdHolder holder) {
        ads.put(key, holder);
    }

    public static void removeMaxAds(String key) {
        ads.remove(key);
    }
}
