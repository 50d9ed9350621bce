/*
 * Holds the thread monitor's static switches and the destination of its reports. configure sets
 * the key, the tracker and the switch, and report passes data to that tracker or, when there is
 * none, logs it.
 */
package threadmonitor;

import com.common.common.utils.LogUtils;

import java.util.HashMap;

/**
 * The thread monitor: when configured, the shell's pools time their tasks and report each
 * timing and each uncaught error to the configured tracker.
 */
public final class MonitorManager {

    public static volatile boolean monitorEnabled = false;
    public static volatile boolean debugMode = false;
    public static volatile long appStartTime = System.currentTimeMillis();

    private static String reportKey;
    private static CustomAppTracker tracker;

    private MonitorManager() {
    }

    public static void configure(boolean needTrack, String key, CustomAppTracker appTracker) {
        reportKey = key;
        tracker = appTracker;
        // This is written last. Because the field is volatile, a thread that reads monitorEnabled
        // as true also sees the key and tracker written before it.
        monitorEnabled = needTrack;
    }

    public static void log(String msg) {
        LogUtils.log("COM-ThreadMonitor", msg);
    }

    public static void report(HashMap<String, String> data) {
        // The tracker is read once into a local, so a concurrent configure cannot change it
        // between the null check and the call.
        CustomAppTracker current = tracker;
        if (current != null) {
            current.track(reportKey, data);
        } else {
            log(reportKey + " " + data);
        }
    }
}
