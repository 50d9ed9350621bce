/*
 * Checks how online config copes when its server goes down. An exposure report that failed is sent
 * once the server is back, and a fetch with no server ends with result 0 after its retries. Each
 * test gets a fresh server first, and the server in the field is stopped afterwards.
 */
package Ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.ConfigServices;
import server.StandInServer;
import testing.Pump;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigFailureTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0).pointAppHere();
        Pump.until(ConfigManager.getInstance()::isEnabled6);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aFailedExposureIsRetriedTenSecondsLater() throws Exception {
        server.stop();
        // The AB value is still read from the config fetched during setup, but its exposure report
        // cannot reach the stopped server.
        assertEquals("b", ConfigManager.getInstance().getConfigValue6("level_difficulty"));
        server = StandInServer.start(0).pointAppHere();
        Pump.until(() -> {
            // Each poll advances ten seconds so that the retry comes due.
            Pump.wait(Duration.ofSeconds(10));
            return ConfigServices.exposures.size() == 1;
        });
    }

    @Test
    public void aServerDownFailsAfterTheRetries() throws Exception {
        server.stop();
        ConfigManager config = ConfigManager.getInstance();
        List<Integer> results = new CopyOnWriteArrayList<>();
        config.addConfigSuccessListener(results::add);
        config.applySwitch6(true);
        // each failed run is retried after a pause on the looper's clock, then the fetch fails
        Pump.until(() -> {
            Pump.wait(Duration.ofMillis(OnlineConfigSyncTask.RETRY_DELAY_MS));
            return results.contains(0);
        });
        assertFalse(results.contains(1));
        // The server is restarted so that the field again holds a running one for stopServer.
        server = StandInServer.start(0).pointAppHere();
    }
}
