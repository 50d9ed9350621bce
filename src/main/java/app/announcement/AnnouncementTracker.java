/*
 * Reports announcement events to StatisticUtils, sending empty parameter maps for show and request
 * success.
 */
package app.announcement;

import com.common.common.utils.StatisticUtils;

import java.util.HashMap;

public class AnnouncementTracker {
    public static void reportShow() {
        HashMap<String, Object> map = new HashMap<>();
        StatisticUtils.onEvent("announcement_show", map);
    }

    public static void reportClose(int i) {
        HashMap<String, Object> map = new HashMap<>();
        // Only code 1 is reported as stop_service; 0, 2, negative or any other value reports
        // common.
        if (i == 1) {
            map.put("type", "stop_service");
        } else {
            map.put("type", "common");
        }
        StatisticUtils.onEvent("announcement_close", map);
    }

    public static void reportRequestSuccess() {
        HashMap<String, Object> map = new HashMap<>();
        StatisticUtils.onEvent("announcement_request_success", map);
    }
}
