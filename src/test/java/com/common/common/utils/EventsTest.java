/*
 * Checks that tracked durations and reported events come out as log lines under fixed tags; each
 * line is read back through ShadowLog.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import app.announcement.AnnouncementTracker;
import ads.video.AdVideoReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns the newest message for the tag; the list is empty if nothing was logged under
        // it, and get then throws.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void durationsAndEventsReachTheLog() throws Exception {
        DurationTracker tracker = DurationTracker.getInstance();
        tracker.start("level");
        // The sleep gives the timer a span of at least a few milliseconds between start and stop.
        Thread.sleep(5);
        tracker.stop("level");
        String duration = lastLog("COM-AdReportSink");
        assertTrue(duration, duration.contains("name=level") && duration.contains("_duration_ms="));
        // A second stop without a new start logs nothing, so the count stays at 1.
        tracker.stop("level");
        assertEquals(1, ShadowLog.getLogsForTag("COM-AdReportSink").size());

        tracker.setStartTime("a", 100);
        tracker.setStartTime("b", 40);
        // getDuration subtracts the second key's start from the first key's: 100 - 40 = 60.
        assertEquals(Long.valueOf(60), tracker.getDuration("a", "b"));

        AnnouncementTracker.reportClose(1);
        assertTrue(lastLog("COM-StatisticUtils").contains("announcement_close {type=stop_service}"));
        AdVideoReporter.reportErrorWithUrl(2, "timeout", "https://cdn.example/v.mp4");
        String video = lastLog("COM-AdReportSink");
        // The video error line names the ortb_video_data event and carries the failing URL as
        // video_error_url.
        assertTrue(video, video.contains("ortb_video_data") && video.contains("video_error_url=https://cdn.example/v.mp4"));
    }
}
