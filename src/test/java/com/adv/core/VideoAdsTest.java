/*
 * Prices one video unit at 9 and checks the whole path for VIDEO. The game is told the button is
 * available, the shown ad reports ecpm 9.0, closing it reports result 1 with the caller's flag,
 * and a win notice reaches the ad network.
 */
package com.adv.core;

import static com.adv.core.InterstitialAdsTest.gameGot;
import static com.adv.core.InterstitialAdsTest.runUntil;
import static org.junit.Assert.assertTrue;

import com.ads.controllers.AdsRequestController;
import com.jh.sdk.SdkManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adnet.AdNetworks;
import adnet.AdScreen;
import bubble.shooter.game.match.pop.puzzle.GameAct;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {

    @ClassRule
    public static final testing.ServerRule SERVER = new testing.ServerRule();

    @Test
    public void mintegralBidVideoRewardsAndClosesToTheGame() throws Exception {
        AdNetworks.setPrice("1442690", 9);
        Robolectric.buildActivity(GameAct.class).setup();
        // Both the button-state callback and the controller's loaded flag are awaited, so the show
        // below finds a loaded ad.
        runUntil(() -> gameGot("66", "{\"status\":1}")
                && ((AdsRequestController) SdkManager.getInstance().getController("VIDEO")).isLoaded());

        AdsManager.getInstance().showVideo("VIDEO", 5);
        assertTrue(gameGot("69", "{\"ecpm\":9.0,\"adzType\":4}"));
        AdScreen.close();
        assertTrue(gameGot("67", "{\"result\":1,\"videoFlag\":5}"));
        // The notice states the price as 9000, the 9 set above multiplied by 1000; the assertion
        // message prints all notices if the check fails.
        assertTrue(AdNetworks.notices.toString(), AdNetworks.notices.contains("mintegral win 1442690 9000"));
    }
}
