/*
 * Keeps a per-day request count for each placement and platform, and refuses a request once the
 * count reaches the platform's limit.
 */
package com.jh.utils;

import java.util.HashMap;
import java.util.Map;

import adconfig.AdzConfig;

/**
 * Counts each platform's requests per placement and day against the platform's times limit.
 */
public class AdsCountLimiter {
    private static final AdsCountLimiter instance = new AdsCountLimiter();
    private final Map<String, Integer> counts = new HashMap<>();

    public static AdsCountLimiter getInstance() {
        return instance;
    }

    /** True, and counted, while today's requests stay under the limit; 0 means no limit. */
    public synchronized boolean canReqMaxNum(AdzConfig config, int timesLimit, int platId) {
        // The day is whole days since the epoch in UTC, so counts restart at UTC midnight: at
        // 172,800,000 ms the key ends in _2.
        String key = config.adzCode + "_" + platId + "_" + System.currentTimeMillis() / 86400000L;
        int count = counts.getOrDefault(key, 0);
        if (timesLimit > 0 && count >= timesLimit) {
            return false;
        }
        counts.put(key, count + 1);
        return true;
    }
}
