/*
 * Singleton whose report only writes the message at error level under the tag COM-ErrorReporter.
 */
package com.common.common.utils;

import android.content.Context;

/**
 * Errors the shell meets at run time. No crash service is in the app, so each goes to the log.
 */
public class ErrorReporter {

    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Context context, String message, boolean upload) {
        // The upload flag only appends " (report)" to the logged line; nothing is sent.
        LogUtils.logError("COM-ErrorReporter", message + (upload ? " (report)" : ""));
    }
}
