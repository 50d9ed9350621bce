package app.ellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.common.utils.SharedPreferencesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandInServer;
import testing.Pump;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0).pointAppHere();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void supportedAttributionIsFetchedSavedAndHandedOn() {
        List<String> configs = new CopyOnWriteArrayList<>();
        UattFacade.registerCallback(configs::add);
        // the app started the request at its start; it goes out 15 s later, when supported
        UattFacade.setSupportUatt(true);
        Pump.wait(Duration.ofSeconds(15));
        Pump.until(() -> !configs.isEmpty());
        assertTrue(configs.get(0), configs.get(0).contains("\"media_source\":\"organic\""));
        assertEquals(configs.get(0), UattFacade.getUattConfig());
        assertEquals(1, SharedPreferencesUtil.getInstance().getInt("uatt_total_count2.2201", 0));
    }
}
