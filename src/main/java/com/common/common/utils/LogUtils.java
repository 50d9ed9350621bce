/*
 * Static wrapper over android.util.Log with the default tag COM-LogUtils; the methods differ only
 * by level and tag. isDebug is read by isLogEnabled and isDebugMode, but no logging call checks
 * it, so every line is written whatever its value.
 */
package com.common.common.utils;

import android.util.Log;

/**
 * The shell's log: every line goes to the Android log under its tag.
 */
public class LogUtils {

    private static final String TAG = "COM-LogUtils";

    /**
     * Public and mutable; KeyboardUtils reports it as 1 or 0.
     */
    public static boolean isDebug = false;

    /** The folder prefix of the test-mode probe files; empty for the default. */
    public static String testModelPath = "";

    private static boolean testMode = false;

    public static boolean isLogEnabled() {
        return isDebug;
    }

    public static boolean isDebugMode() {
        return isDebug;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null", so Log always gets non-null text.
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logTagged(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logMessage(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
