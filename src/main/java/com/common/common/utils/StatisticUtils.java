/*
 * A single static sink: onEvent logs the id and the map's toString at info level, so UserApp's
 * thread-monitor reports end up here.
 */
package com.common.common.utils;

import java.util.HashMap;

/**
 * Analytics events. No analytics service is in the app, so each event goes to the log with its
 * parameters.
 */
public class StatisticUtils {

    public static void onEvent(String eventId, HashMap<String, Object> params) {
        LogUtils.logInfo("COM-StatisticUtils", "event " + eventId + " " + params);
    }
}
