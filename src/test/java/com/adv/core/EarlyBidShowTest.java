/*
 * Runs the app and checks an interstitial whose waterfall unit is held back five seconds. A client
 * bid that has already loaded can show in the meantime, and once the waterfall arrives a new
 * winner is chosen and reported to the game.
 */
package com.adv.core;

import static com.adv.core.InterstitialAdsTest.gameGot;
import static com.adv.core.InterstitialAdsTest.runUntil;
import static org.junit.Assert.assertTrue;

import com.ads.controllers.BaseBidController;
import com.jh.sdk.SdkManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adnet.AdNetworks;
import bubble.shooter.game.match.pop.puzzle.GameAct;

@RunWith(RobolectricTestRunner.class)
public class EarlyBidShowTest {

    @ClassRule
    public static final testing.ServerRule SERVER = new testing.ServerRule();

    @Test
    public void aLoadedClientBidShowsWhileTheWaterfallHasNoneAndTheNextBidTakesItsPlace() throws Exception {
        AdNetworks.setDelay("980021393", 5000);
        Robolectric.buildActivity(GameAct.class).setup();
        // Waits until the controller exists and reports a successful bid ad, while the delayed
        // waterfall request is still pending.
        runUntil(() -> SdkManager.getInstance().getController("EXPLORE_INTERSTITAL") != null
                && ((BaseBidController) SdkManager.getInstance().getController("EXPLORE_INTERSTITAL")).isSuccessBidAd());

        AdsManager.getInstance().showInterstitial("EXPLORE_INTERSTITAL");
        assertTrue(gameGot("64", "{\"result\":1"));
        // The revenue sent at show is 7.6, the loaded bid's price, although the later winner is
        // reported at 6.81.
        assertTrue(gameGot("68", "{\"adzCode\":\"EXPLORE_INTERSTITAL\",\"revenue\":7.6}"));
        // once the waterfall is in, MAX (6.81) is the winner that loads
        runUntil(() -> gameGot("69", "{\"ecpm\":6.81,\"adzType\":1}"));
    }
}
