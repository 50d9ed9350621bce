/*
 * Writes debug lines under one tag, checking LogUtils.isDebug on every call so nothing is logged
 * outside debug.
 */
package com.jh.utils;

import com.common.common.utils.LogUtils;

/**
 * The ad part's log: lines go out only in debug.
 */
public class LogUtil {
    private static final String TAG = "DAU-Ads";

    public static void LogDByDebug(String msg) {
        if (LogUtils.isDebug) {
            LogUtils.d(TAG, msg);
        }
    }
}
