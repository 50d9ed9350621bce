/*
 * Checks that the native placement is filled and shown by its bid winner when its only waterfall
 * unit is set to fail. The failure is set before GameAct is built, so the controller's first load
 * round already sees it. The test then waits for the bid load, checks the winner and the price
 * callback, shows the ad into the native root view and waits for the revenue callback.
 */
package com.adv.core;

import static com.adv.core.InterstitialAdsTest.gameGot;
import static com.adv.core.InterstitialAdsTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ads.controllers.WaterfallController;
import com.jh.sdk.SdkManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adnet.AdNetworks;
import bubble.shooter.game.match.pop.puzzle.GameAct;
import bubble.shooter.game.match.pop.puzzle.R;

@RunWith(RobolectricTestRunner.class)
public class NativeBidTest {

    @ClassRule
    public static final testing.ServerRule SERVER = new testing.ServerRule();

    @Test
    public void withoutAWaterfallAdTheBidWinnerLoadsAndShows() throws Exception {
        AdNetworks.setFail("NATIVE-196", true);
        Activity game = Robolectric.buildActivity(GameAct.class).setup().get();
        WaterfallController ads = (WaterfallController) SdkManager.getInstance().getController("NATIVE");
        runUntil(ads::isBidLoadSuccess);
        // The winning adapter must report platform id 439, and the callback tagged 69 must carry
        // that bid's ecpm of 7.9 with adzType 3.
        assertEquals(439, ads.getBidWinAdapter().getAdPlatId());
        assertTrue(gameGot("69", "{\"ecpm\":7.9,\"adzType\":3}"));

        AdsManager.getInstance().showNative("NATIVE");
        assertTrue(gameGot("64", "{\"result\":1"));
        // The texts gathered from the native root must match the winner's rendered content
        // exactly, including the trailing separator.
        assertEquals("Pangle Ad|", NativeAdsTest.texts(game.findViewById(R.id.jh_native_root)));
        // The revenue callback can arrive after showNative returns, so it is polled rather than
        // asserted once; its 7.9 is the ecpm reported at load.
        runUntil(() -> gameGot("68", "{\"adzCode\":\"NATIVE\",\"revenue\":7.9}"));
    }
}
