/*
 * Static logging sinks at info level under one tag; nothing is kept or sent.
 */
package com.common.common.utils;

import java.util.HashMap;

/**
 * Where account events and screens are reported. No analytics service is in the app, so each
 * goes to the log with its parameters.
 */
public final class EventReporter {

    private static final String TAG = "COM-EventReporter";

    private EventReporter() {
    }

    public static void report(String eventId, HashMap<String, Object> params, int count) {
        // Params print through HashMap.toString, for example "event login {type=google} x1"; null
        // params print as "null".
        LogUtils.logInfo(TAG, "event " + eventId + " " + params + " x" + count);
    }

    public static void reportScreen(String screen, int count) {
        LogUtils.logInfo(TAG, "screen " + screen + " x" + count);
    }
}
