/*
 * A single callback that receives a report's key and its string data.
 */
package threadmonitor;

import java.util.HashMap;

/**
 * Receives the thread monitor's reports under the key the monitor was configured with.
 */
public interface CustomAppTracker {
    void track(String key, HashMap<String, String> data);
}
