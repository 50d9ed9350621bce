/*
 * Fails every listed ad unit before the game starts, so no interstitial or video can load. Both
 * show calls must then report result 0 to the game. BidService.auctions counts the auctions the
 * server received: it holds one after the first round and must still hold one after a forced
 * second round.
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

import adnet.AdNetworks;
import bubble.shooter.game.match.pop.puzzle.GameAct;
import server.BidService;

@RunWith(RobolectricTestRunner.class)
public class NothingLoadedTest {

    @ClassRule
    public static final testing.ServerRule SERVER = new testing.ServerRule();

    @Test
    public void showFailsToTheGameAndAServerBidderWithoutFillWaitsItsInterval() throws Exception {
        for (String unit : new String[]{"980011393", "980011439", "1700000000331", "b1e0242ad", "980014393", "1442690"}) {
            AdNetworks.setFail(unit, true);
        }
        Robolectric.buildActivity(GameAct.class).setup();
        AdsRequestController ads = (AdsRequestController) SdkManager.getInstance().getController("INTERSTITAL");
        // Waiting for one auction and for isStartRequestBid to clear means the first round has
        // ended before any show is tried, so the results below are read from a settled state.
        runUntil(() -> BidService.auctions.size() == 1 && !ads.isStartRequestBid);

        AdsManager.getInstance().showInterstitial("INTERSTITAL");
        assertTrue(gameGot("64", "{\"result\":0"));
        AdsManager.getInstance().showVideo("VIDEO", 2);
        // The video callback carries the flag passed to showVideo, here 2, alongside the failed
        // result.
        assertTrue(gameGot("67", "{\"result\":0,\"videoFlag\":2}"));

        // InMobi answered without fill: the next round leaves it out for its 30 s
        ads.setRequestBid();
        runUntil(() -> !ads.isStartRequestBid);
        // The auction list still has a single entry after the second round, which means no new
        // server auction was sent.
        assertEquals(1, BidService.auctions.size());
    }
}
