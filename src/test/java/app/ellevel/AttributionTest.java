/*
 * Checks the attribution path end to end. Once support is turned on, the pending request goes out,
 * and its config reaches registered callbacks, is kept for getUattConfig, is sent to the game and
 * is counted in shared preferences.
 */
package app.ellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.common.utils.SharedPreferencesUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testing.Pump;
import testing.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    @Test
    public void supportedAttributionIsFetchedSavedAndHandedOn() {
        List<String> configs = new CopyOnWriteArrayList<>();
        // The callback is registered before support is turned on, so the first config delivered is
        // caught.
        UattFacade.registerCallback(configs::add);
        // the app started the request at its start; it goes out 15 s later, when supported
        UattFacade.setSupportUatt(true);
        Pump.wait(Duration.ofSeconds(15));
        Pump.until(() -> !configs.isEmpty());
        assertTrue(configs.get(0), configs.get(0).contains("\"media_source\":\"organic\""));
        assertEquals(configs.get(0), UattFacade.getUattConfig());
        // the first attribution config reaches the game (tag 106)
        assertTrue(UnityPlayer.sent.toString().contains("\"tag\":\"106\""));
        // After this single fetch, the counter stands at 1.
        assertEquals(1, SharedPreferencesUtil.getInstance().getInt("uatt_total_count2.2201", 0));
    }
}
