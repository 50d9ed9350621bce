/*
 * A map of three text entries that describes one task: its name, its start offset and its
 * duration.
 */
package com.common.common.workmanager.monitor;

import java.util.HashMap;

/**
 * One task's timing in a monitored pool, kept as the map the monitor reports.
 */
public class ThreadInfoBean extends HashMap<String, String> {

    public ThreadInfoBean(String name, long fromStartTime, long duration) {
        put("name", name);
        // Numbers are stored as text, so 120 gives "120" and the map holds only Strings.
        put("from_start_ms", String.valueOf(fromStartTime));
        put("duration_ms", String.valueOf(duration));
    }
}
