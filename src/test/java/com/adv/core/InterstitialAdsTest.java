/*
 * Holds the helpers the other app-level tests import, plus one full interstitial test. gameGot
 * searches every message sent to UnityPlayer for a callback prefix. runUntil advances the app's
 * clock in 50 ms steps until a condition holds. The test checks that the 8.0 bid shows, that its
 * show, ecpm, click and close reach the game, and that the next load completes.
 */
package com.adv.core;

import static org.junit.Assert.assertTrue;

import com.ads.controllers.AdsRequestController;
import com.jh.sdk.SdkManager;
import com.unity3d.player.UnityPlayer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import adnet.AdNetworks;
import adnet.AdScreen;
import bubble.shooter.game.match.pop.puzzle.GameAct;
import server.BidService;
import testing.Pump;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {

    @ClassRule
    public static final testing.ServerRule SERVER = new testing.ServerRule();

    /** Whether a callback with the tag and data starting so reached the game. */
    public static boolean gameGot(String tag, String data) {
        // No closing brace is appended, so data only has to match the start of the message's data.
        // Callers pass partial JSON such as "{\"result\":1" and any later fields are ignored.
        String message = "{\"tag\":\"" + tag + "\",\"data\":" + data;
        return UnityPlayer.sent.stream().anyMatch(sent -> sent.contains(message));
    }

    /** Runs the app as a device would, its clock going on, until the condition holds. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The 15-second limit is wall-clock time. Once it passes, the assertion fails the test
        // with its message; a condition that is already true returns without any pumping.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Pump.wait(Duration.ofMillis(50));
            // The short real sleep gives other threads time to run between pumps of the simulated
            // clock.
            Thread.sleep(10);
        }
    }

    @Test
    public void bestBidShowsItsEventsReachTheGameAndTheNextLoadStarts() throws Exception {
        AdNetworks.setPrice("b1e0242ad", 8);
        Robolectric.buildActivity(GameAct.class).setup();
        AdsRequestController ads = (AdsRequestController) SdkManager.getInstance().getController("INTERSTITAL");
        // The test also waits for the server to record the loss notice for 331 at 8, so the loss
        // report from the round is checked as well as the load.
        runUntil(() -> ads.isLoaded() && BidService.notices.contains("loss 331 at 8"));

        AdsManager.getInstance().showInterstitial("INTERSTITAL");
        assertTrue(gameGot("64", "{\"result\":1"));
        assertTrue(gameGot("69", "{\"ecpm\":8.0,\"adzType\":1}"));
        AdScreen.click();
        assertTrue(gameGot("71", "{\"adzType\":1}"));
        AdScreen.close();
        assertTrue(gameGot("65", "{}"));
        runUntil(ads::isLoaded);
    }
}
