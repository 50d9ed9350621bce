/*
 * Runs the whole game app under Robolectric against the test server and follows the exploratory
 * interstitial placement from start to finish. Two units are made to fail and a third is given a
 * price, then the activity starts and the test waits until the exploratory controller reports a
 * successful price request. It then shows the ad and closes it, and checks that the close starts a
 * new price request, which again succeeds and loads.
 */
package com.ads.controllers;

import static com.adv.core.InterstitialAdsTest.gameGot;
import static com.adv.core.InterstitialAdsTest.runUntil;
import static org.junit.Assert.assertTrue;

import com.adv.core.AdsManager;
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
public class ExploratoryAdsTest {

    @ClassRule
    public static final testing.ServerRule SERVER = new testing.ServerRule();

    /**
     * The controller is looked up again on every call because it only exists once the activity has
     * set up the SDK. The null check in the first wait relies on this lookup.
     */
    private static DAUGroupExploratoryController explore() {
        return (DAUGroupExploratoryController) SdkManager.getInstance().getController("EXPLORE_INTERSTITAL");
    }

    @Test
    public void loadsByGroupShowsClosesAndExploresAgain() throws Exception {
        AdNetworks.setFail("980021393", true);
        AdNetworks.setFail("c2e0242ad", true);
        AdNetworks.setPrice("980021439", 1.5);
        Robolectric.buildActivity(GameAct.class).setup();
        runUntil(() -> explore() != null && explore().isExploratoryPriceRequestSuccess());
        // group 1 failed, group 2's 2.0 beat the bid
        assertTrue(gameGot("69", "{\"ecpm\":2.0,\"adzType\":1}"));

        AdsManager.getInstance().showInterstitial("EXPLORE_INTERSTITAL");
        assertTrue(gameGot("64", "{\"result\":1"));
        assertTrue(gameGot("68", "{\"adzCode\":\"EXPLORE_INTERSTITAL\",\"revenue\":2.0}"));
        AdScreen.close();
        assertTrue(gameGot("65", "{}"));
        // This assertion runs right after the close callback with no pumping in between. So the
        // close itself must have started the new price request.
        assertTrue(explore().isExploratoryPriceRequesting());
        runUntil(() -> explore().isExploratoryPriceRequestSuccess() && explore().isLoaded());
    }
}
