/*
 * Writes each reported event to the info log under one tag, as the event id, the text of the
 * parameter map and the count after an x.
 */
package stats;

import com.common.common.utils.LogUtils;

import java.util.HashMap;

/**
 * Where ad and duration events are reported. No analytics service is in the app, so each event
 * goes to the log with its parameters.
 */
public final class AdReportSink {

    private AdReportSink() {
    }

    public static void reportEvent(String eventId, HashMap<String, Object> params, int count) {
        LogUtils.logInfo("COM-AdReportSink", "event " + eventId + " " + params + " x" + count);
    }
}
