package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc310")
public class ChannelUtilTest {

    private static void meta(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    @Test
    public void weightedChannelSkipsZeroWeightAndKeepsItsChoice() {
        meta("UMENG_CHANNEL", "google:0|oppo:5");
        ChannelUtil channels = ChannelUtil.getInstance();
        assertEquals("oppo", channels.getChannel());
        assertEquals(1, channels.getChannelId());
        assertEquals(-1, channels.getChannelAdId());
        assertEquals("google", channels.getFirstChannel());
        assertTrue(channels.hasMultipleChannels());
        // the region comes from the MCC through the PublishLocal setting, and the google channel
        // carries it
        assertEquals("us", channels.getRegion());
        assertEquals("google-us", channels.getUmChannel());
        meta("UMENG_CHANNEL", "samsung");
        assertEquals("oppo", channels.getChannel());
    }
}
