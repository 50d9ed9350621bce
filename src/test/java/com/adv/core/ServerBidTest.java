/*
 * Sets one unit's bid price to 9.5 and follows the interstitial through the server auction. The
 * controller loads, the server records exactly one auction and one win notice, and showing the ad
 * reports that price to the game. The wait covers both isLoaded and a non-empty notice list,
 * because the notice can arrive after the load.
 */
package com.adv.core;

import static com.adv.core.InterstitialAdsTest.gameGot;
import static com.adv.core.InterstitialAdsTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ads.controllers.AdsRequestController;
import com.jh.sdk.SdkManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import adnet.AdNetworks;
import bubble.shooter.game.match.pop.puzzle.GameAct;
import server.BidService;

@RunWith(RobolectricTestRunner.class)
public class ServerBidTest {

    @ClassRule
    public static final testing.ServerRule SERVER = new testing.ServerRule();

    @Test
    public void serverBidWinsLoadsAndShows() throws Exception {
        AdNetworks.setPrice("1700000000331", 9.5);
        Robolectric.buildActivity(GameAct.class).setup();
        AdsRequestController ads = (AdsRequestController) SdkManager.getInstance().getController("INTERSTITAL");
        runUntil(() -> ads.isLoaded() && !BidService.notices.isEmpty());
        // A single auction naming one bidder, and a single notice repeating the 9.5 set above,
        // show that the price passes unchanged from auction to notice.
        assertEquals(Collections.singletonList("[331]"), BidService.auctions);
        assertEquals(Collections.singletonList("win 331 at 9.5"), BidService.notices);

        AdsManager.getInstance().showInterstitial("INTERSTITAL");
        // adzType is 1 for this interstitial, against 3 for native and 4 for video in the
        // neighbouring tests.
        assertTrue(gameGot("69", "{\"ecpm\":9.5,\"adzType\":1}"));
    }
}
