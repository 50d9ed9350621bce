/*
 * Runs with MCC 310 and checks how ChannelUtil resolves a weighted channel list. One entry is
 * picked, the region is derived, and the pick stays fixed after the manifest value changes. The
 * test first waits for the start-up config request, since the channel is resolved only after it
 * answers.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import Ssl.ConfigManager;
import testing.Pump;
import testing.ServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc310")
public class ChannelUtilTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    @Test
    public void weightedChannelIsChosenKeptAndCarriesTheRegion() {
        // the manifest's UMENG_CHANNEL is "google:80|samsung:20"; the online config request at
        // the app's start resolves it first
        Pump.until(ConfigManager.getInstance()::isEnabled6);
        ChannelUtil channels = ChannelUtil.getInstance();
        // The pick is random by weight, so the assertions accept either entry and use the returned
        // index to tell which one was picked.
        String channel = channels.getChannel();
        int id = channels.getChannelId();
        // the region comes from the MCC through the PublishLocal setting, and a google channel
        // carries it
        assertEquals("us", channels.getRegion());
        // Index 0 is the first entry, which is reported with -us appended; index 1 keeps its bare
        // name.
        assertEquals(id == 0 ? "google-us" : "samsung", channel);
        assertTrue(id == 0 || id == 1);
        // getFirstChannel and getUmChannel do not depend on the pick: both name the first entry,
        // and the latter adds the region.
        assertEquals("google", channels.getFirstChannel());
        assertEquals("google-us", channels.getUmChannel());
        assertTrue(channels.hasMultipleChannels());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "oppo");
        // Changing UMENG_CHANNEL afterwards leaves getChannel unchanged, so the resolved channel
        // is kept rather than read again.
        assertEquals(channel, channels.getChannel());
    }
}
