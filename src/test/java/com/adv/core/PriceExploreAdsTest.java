/*
 * Runs the price-explore video placement VIDEO3 through its explore cycle, with the listed units
 * failing and VIDEO's distribution configs cleared. It checks that each show first takes the best
 * cached price and that a close starts a new explore. It also checks that a fresh
 * DAUMixClusterController built on the same config starts from the kept price. The placement list
 * is fetched and patched before the activity is built, so the controllers are created from the
 * cleared configs.
 */
package com.adv.core;

import static com.adv.core.InterstitialAdsTest.gameGot;
import static com.adv.core.InterstitialAdsTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jh.sdk.DAUMixClusterController;
import com.jh.sdk.SdkManager;
import com.unity3d.player.UnityPlayer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adnet.AdNetworks;
import adnet.AdScreen;
import bubble.shooter.game.match.pop.puzzle.GameAct;
import testing.Pump;

@RunWith(RobolectricTestRunner.class)
public class PriceExploreAdsTest {

    @ClassRule
    public static final testing.ServerRule SERVER = new testing.ServerRule();

    @Test
    public void exploresFromTheDefaultPriceStepsDownShowsTheBestAndKeepsThePriceForTheNextStart() throws Exception {
        // VIDEO3 asks 2.0, 4.0 (its default price) and 6.0; 6.0 doesn't fill. VIDEO, which keeps
        // its explore price under the same key, gets no ad, nor does GROUP_VIDEO (the same button)
        for (String unit : new String[]{"980030103", "1442690", "980024393", "980025393", "1442694", "980024439"}) {
            // Failures are set before anything loads, so every round, including the later
            // re-explores, sees the same units fail.
            AdNetworks.setFail(unit, true);
        }
        // Placements arrive asynchronously; clearing VIDEO's configs before GameAct is built means
        // its controller starts with no units to ask.
        Pump.until(() -> !SdkManager.getInstance().getPlacements().isEmpty());
        SdkManager.getInstance().getPlacements().stream().filter(config -> config.adzCode.equals("VIDEO"))
                .forEach(config -> config.adPlatDistribConfigs.clear());
        Robolectric.buildActivity(GameAct.class).setup();
        Pump.until(() -> SdkManager.getInstance().getController("VIDEO3") != null);
        // nothing is asked before the default price start, 7 s on
        AdsManager.getInstance().showVideo("VIDEO3", 1);
        // Result 0 here comes from asking before the explore has started, not from a failing unit.
        assertTrue(gameGot("67", "{\"result\":0,\"videoFlag\":1}"));

        // 4.0 and the 6.0 above it are asked; 6.0 fails, so the price steps down to 2.0
        runUntil(() -> UnityPlayer.sent.stream().filter(sent -> sent.contains("\"tag\":\"66\"")).count() == 2);
        // The wait ends once exactly two messages tagged 66 have been sent to the game, the point
        // by which the explore round has loaded its ads.
        AdsManager.getInstance().showVideo("VIDEO3", 2);
        // The 6.0 ask never filled, so the highest cached price is 4.0 and it is shown first; the
        // next show gets the 2.0 ad.
        assertTrue(gameGot("69", "{\"ecpm\":4.0,\"adzType\":4}"));
        AdScreen.close();
        assertTrue(gameGot("67", "{\"result\":1,\"videoFlag\":2}"));
        AdsManager.getInstance().showVideo("VIDEO3", 3);
        assertTrue(gameGot("69", "{\"ecpm\":2.0,\"adzType\":4}"));
        AdScreen.close();
        // the close explores again: 6.0 fails once more and 4.0 loads again
        Pump.until(() -> 4.0 == ((DAUMixClusterController) SdkManager.getInstance().getController("VIDEO3")).getBestCachePrice());

        // the next start reads the kept 4.0 and explores from it at once, without the 7 s wait
        DAUMixClusterController restarted = new DAUMixClusterController();
        // Reusing the running controller's config gives the new instance the same placement, and
        // so the same key for the kept price. AdType is set by hand because this controller is
        // built outside SdkManager.
        restarted.config = SdkManager.getInstance().getController("VIDEO3").config;
        restarted.AdType = "video";
        restarted.init(Robolectric.buildActivity(GameAct.class).setup().get());
        restarted.load();
        Pump.until(restarted::isLoaded);
        // A delta of 0 requires exact equality, which holds because 4.0 is exactly representable
        // as a double.
        assertEquals(4.0, restarted.getBestCachePrice(), 0);
    }
}
