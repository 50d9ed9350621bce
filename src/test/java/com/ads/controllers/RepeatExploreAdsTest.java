/*
 * Starts the game app against the test server and checks the repeat-explore interstitial. It
 * checks that several ads are cached per platform at climbing floors and that show picks the
 * highest cached price. It also checks that a controller built afterwards on the same config asks
 * the last shown platform at a floor above the shown price.
 */
package com.ads.controllers;

import static com.adv.core.InterstitialAdsTest.gameGot;
import static com.adv.core.InterstitialAdsTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adv.core.AdsManager;
import com.jh.adapters.AdPlatAdapter;
import com.jh.sdk.DAURepeatExploreController;
import com.jh.sdk.SdkManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adnet.AdNetworks;
import adnet.AdScreen;
import bubble.shooter.game.match.pop.puzzle.GameAct;
import testing.Pump;

@RunWith(RobolectricTestRunner.class)
public class RepeatExploreAdsTest {

    @ClassRule
    public static final testing.ServerRule SERVER = new testing.ServerRule();

    /** The cached prices of a platform, lowest first. */
    static List<Double> cached(DauRepeatExploreController controller, int platId) {
        // Gathers the price of every cached adapter for the platform and sorts the list ascending.
        // The assertions compare sorted lists, so cacheAdapters' own order does not matter.
        List<Double> prices = new ArrayList<>();
        for (AdPlatAdapter adapter : controller.cacheAdapters.values()) {
            if (adapter.getAdPlatId() == platId) {
                prices.add(adapter.getAdPrice());
            }
        }
        Collections.sort(prices);
        return prices;
    }

    @Test
    public void cachesSeveralAdsPerPlatformShowsTheBestAndTheNextStartClimbsFromIt() throws Exception {
        // INTERSTITAL_REPEAT: floor group 39311 (2.0) and explore group 39312 (3.0), whose network pays 4.0
        AdNetworks.setPrice("980040960", 4.0);
        Robolectric.buildActivity(GameAct.class).setup();
        Pump.until(() -> SdkManager.getInstance().getController("INTERSTITAL_REPEAT") != null);
        DauRepeatExploreController ads = (DauRepeatExploreController) SdkManager.getInstance().getController("INTERSTITAL_REPEAT");
        // each platform caches three: the floor climbs after each load by 1.2; 4.32 fails and steps down by 0.8
        runUntil(() -> cached(ads, 39311).size() == 3 && cached(ads, 39312).size() == 3);
        assertEquals(List.of(2.0, 2.0 * 1.2, 2.0 * 1.2 * 1.2), cached(ads, 39311));
        // For 39312: it loads at 3.0 and then at 3.0 × 1.2 = 3.6. The next floor, 3.6 × 1.2 (about
        // 4.32), is above the network's 4.0 and fails. It then steps down by 0.8 to about 3.46,
        // which loads. Sorted, that is 3.0, about 3.46, 3.6.
        assertEquals(List.of(3.0, 3.0 * 1.2 * 1.2 * 0.8, 3.0 * 1.2), cached(ads, 39312));

        AdsManager.getInstance().showInterstitial("INTERSTITAL_REPEAT");
        // The expected text is built from the same double product, so the reported ecpm must match
        // Java's formatting of 3.0 × 1.2 exactly. That is the highest of the six cached prices;
        // 39311's top is only about 2.88.
        assertTrue(gameGot("69", "{\"ecpm\":" + 3.0 * 1.2 + ",\"adzType\":1}"));
        assertTrue(gameGot("64", "{\"result\":1"));
        AdScreen.close();
        assertTrue(gameGot("65", "{}"));

        // the next start asks the last shown platform a step above the kept shown price
        AdNetworks.setDelay("980040960", 1000);
        DauRepeatExploreController restarted = new DAURepeatExploreController();
        restarted.config = ads.config;
        restarted.AdType = "interstitial";
        restarted.init(Robolectric.buildActivity(GameAct.class).setup().get());
        restarted.load();
        Pump.until(() -> restarted.requestingAdapters.containsKey(39312));
        // The shown price 3.0 × 1.2 times one more 1.2 step gives about 4.32. The assertion
        // compares with no tolerance against the same product.
        assertEquals(3.0 * 1.2 * 1.2, restarted.requestingAdapters.get(39312).getPlatExtraParam().getMaxFloorPrice(), 0);
    }
}
