/*
 * Runs online config against one local server shared by the whole class. It covers the fetch at
 * start, storing and reading back, the hash refetch with result 2, AB exposure reporting, and an
 * external file given as a link. ConfigManager is a single shared instance, so each test first
 * waits for it to be enabled.
 */
package Ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.common.utils.SharedPreferencesUtil;

import com.unity3d.player.UnityPlayer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.ConfigServices;
import testing.Pump;
import testing.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    @Test
    public void fetchedAtStartStoredReadAndRefetchedFromCache() {
        ConfigManager config = ConfigManager.getInstance();
        List<Integer> results = new CopyOnWriteArrayList<>();
        // The listener collects every fetch result code, so the later refetch shows up as code 2.
        config.addConfigSuccessListener(results::add);
        Pump.until(config::isEnabled6);
        assertEquals("50", config.getConfigValue6("level_reward"));
        assertTrue(config.getMergedConfig6().containsKey("uatt_interval"));
        // The stored config sits under that tag and key with the enc: prefix, not as plain JSON.
        assertTrue(SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", "onlineJson2", "").startsWith("enc:"));
        // a restart reads the stored config
        assertEquals("50", new OnlineConfigCache().getOnlineValue("level_reward"));

        // the next fetch sends the config's hash, and the server lets the cached config stay
        assertTrue(config.applySwitch6(true));
        Pump.until(() -> results.contains(2));
        // each result reaches the game (tag 83)
        assertTrue(UnityPlayer.sent.toString(), UnityPlayer.sent.toString().contains("{\"tag\":\"83\",\"data\":{\"code\":2}}"));
        assertEquals("50", config.getConfigValue6("level_reward"));
    }

    @Test
    public void readingAnAbKeyReportsItsExposureOnce() {
        ConfigManager config = ConfigManager.getInstance();
        Pump.until(config::isEnabled6);
        assertEquals("b", config.getConfigValue6("level_difficulty"));
        // The exposure is sent after the read, so the test polls for it rather than asserting it
        // at once.
        Pump.until(() -> ConfigServices.exposures.size() == 1);
        assertTrue(ConfigServices.exposures.get(0).contains("level_difficulty_b"));
        // the "0000" answer removes the AB entry, also from the store
        Pump.until(() -> {
            // A new cache on each poll reads what is stored, not what the manager holds in memory.
            OnlineConfigCache stored = new OnlineConfigCache();
            stored.getOnlineValue("level_difficulty");
            return stored.getAbConfig() != null && !stored.getAbConfig().containsKey("level_difficulty");
        });
    }

    @Test
    public void anExternalConfigIsDownloadedWithTheFetch() {
        ConfigManager config = ConfigManager.getInstance();
        Pump.until(config::isEnabled6);
        // the answer gives "levels" as a link: its value is the file's content
        assertEquals("{\"level_count\":\"120\",\"daily_bonus\":\"3\"}", config.getConfigValue6("levels"));
    }
}
