/*
 * Builds explore controllers by hand from platform configs rather than through the app, starts
 * them on a spare activity, and advances their clock with Pump. The first test samples the floor
 * price that one platform's adapter is given on each request as fills and failures change it, then
 * checks the timing of its retries. The other tests check which platforms a mix cluster caches or
 * loads under strict and relaxed backup settings.
 */
package com.ads.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jh.adapters.AdPlatAdapter;
import com.jh.sdk.DAUMixClusterController;
import com.jh.sdk.DAURepeatExploreController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adconfig.AdzConfig;
import adconfig.PlatDistribConfig;
import adnet.AdNetworks;
import testing.Pump;

/** The explore controllers' rules: the floor's climb and step-down, the back-off, the floor group. */
@RunWith(RobolectricTestRunner.class)
public class ExploreRulesTest {

    /**
     * Builds a config for one network unit. The unit is appended to a fixed id to form adIdVals.
     * floorBidGroup puts the platform in the floor group (1) or outside it (0).
     */
    static PlatDistribConfig plat(int platId, String unit, double price, int floorBidGroup) {
        PlatDistribConfig plat = new PlatDistribConfig();
        plat.platId = platId;
        plat.adIdVals = "8105393," + unit;
        plat.price = price;
        plat.floorBidGroup = floorBidGroup;
        return plat;
    }

    /** A placement of the platforms, started as SdkManager starts one. */
    static <T extends BaseBidController2> T start(T controller, int adzType, String customParam, PlatDistribConfig... plats) {
        // The config is set on the field before init, so init sees the placement's platforms.
        // customParam must be a single "key=value" pair; without '=', split yields one element and
        // the index 1 read throws. adzType 1 maps to "interstitial" and every other type to
        // "video".
        controller.config = new AdzConfig();
        controller.config.adzCode = "TEST";
        controller.config.adzType = adzType;
        controller.config.adPlatDistribConfigs = List.of(plats);
        controller.config.customParams.put(customParam.split("=")[0], customParam.split("=")[1]);
        controller.AdType = adzType == 1 ? "interstitial" : "video";
        controller.init(Robolectric.buildActivity(Activity.class).setup().get());
        return controller;
    }

    @Test
    public void theFloorClimbsStepsDownByThePlatformsRatesThenBacksOff() {
        PlatDistribConfig floorPlat = plat(39321, "9001", 2.0, 1);
        floorPlat.customParams.put("up_explore_rate", "1.5");
        floorPlat.customParams.put("down_explore_rate", "0.5");
        floorPlat.customParams.put("max_req_fail_times", "2");
        AdNetworks.setPrice("9001", 0.5);
        // The one-second network delay matches the one-second waits below, so each sample reads
        // the floor of the request then in flight.
        AdNetworks.setDelay("9001", 1000);
        DauRepeatExploreController rep = start(new DAURepeatExploreController(), 1, "cache_number=3", floorPlat);
        rep.load();
        Pump.until(() -> rep.requestingAdapters.containsKey(39321));

        // floor 0 fills (at the config price 2.0), 3.0 doesn't, then two steps down and back to floor 0
        List<Double> floors = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // The floor starts at 0 and fills at the config price 2.0. It then climbs by
            // up_explore_rate to 2.0 × 1.5 = 3.0, which the network's 0.5 does not meet. Next it
            // steps down by down_explore_rate to 3.0 × 0.5 = 1.5 and then to 0.75, and finally
            // falls back to 0.
            floors.add(rep.requestingAdapters.get(39321).getPlatExtraParam().getMaxFloorPrice());
            // The network is switched to fail outright only after the fourth sample. That way the
            // floor-0 request that follows also gets nothing and the back-off begins.
            if (i == 3) {
                AdNetworks.setFail("9001", true);
            }
            Pump.wait(Duration.ofSeconds(1));
        }
        assertEquals(List.of(0.0, 3.0, 1.5, 0.75, 0.0), floors);

        // nothing at floor 0 either: it asks again 30 s later, then 60 s after that
        AdPlatAdapter adapter = rep.requestingAdapters.get(39321);
        // Each retry is checked one second before and one second after its due time, so a request
        // that comes early or late fails the test.
        Pump.wait(Duration.ofSeconds(29));
        assertFalse(adapter.getStateRequest());
        Pump.wait(Duration.ofSeconds(1));
        assertTrue(adapter.getStateRequest());
        Pump.wait(Duration.ofSeconds(60));
        assertFalse(adapter.getStateRequest());
        Pump.wait(Duration.ofSeconds(1));
        assertTrue(adapter.getStateRequest());
    }

    @Test
    public void strictModeStartsAtTheTopOfTheFloorGroupAndStepsDownWithinIt() {
        AdNetworks.setFail("9013", true);
        DAUMixClusterController mix = start(new DAUMixClusterController(), 4, "Backup_Req=0",
                plat(39331, "9011", 2.0, 1), plat(39332, "9012", 4.0, 0), plat(39333, "9013", 6.0, 1));
        mix.load();
        Pump.until(mix::isLoaded);
        // In strict mode (Backup_Req=0) with 39333 failing, only 39331 ends up cached. That is the
        // one group-1 platform that loads. 39332 has the higher config price of 4.0 but sits
        // outside the floor group and is not cached.
        assertEquals(List.of(39331), new ArrayList<>(mix.cacheAdapters.keySet()));
    }

    @Test
    public void relaxedModeWithNoPlatformsStartsItsDefaultExploreWithNothingToAsk() {
        DAUMixClusterController mix = start(new DAUMixClusterController(), 4, "Backup_Req=1");
        // With no platforms and Backup_Req=1, load still runs and eight seconds of clock pass
        // without an exception. Nothing loads.
        mix.load();
        Pump.wait(Duration.ofSeconds(8));
        assertFalse(mix.isLoaded());
    }
}
