/*
 * Tests DAUNativeController's bidding against the test server using fake adapters. Client bidder
 * 439 bids 5.0 and loads. The server bidders take their price from AdNetworks by placement id and
 * always fail to load. loadBids wires in these fakes and starts loading; the tests then check
 * which adapter ends up as winner, the win or loss each was told, and the status through show and
 * close. A third test replaces the fallback config and checks that only the remaining platforms
 * are asked again.
 */
package com.ads.controllers;

import static com.adv.core.InterstitialAdsTest.gameGot;
import static com.adv.core.InterstitialAdsTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.jh.adapters.AdPlatAdapter;
import com.jh.sdk.DAUNativeController;
import com.jh.view.NatGameAdContainer;
import com.utils.AdsBidStatus;
import com.utils.AdsBidType;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adconfig.PlatConfig;
import adconfig.PlatDistribConfig;
import adnet.AdNetworks;
import bidding.BidRequest;

/** The native bid engine: a server bid winner that fails to load, the next client bid, its show. */
@RunWith(RobolectricTestRunner.class)
public class NativeBidRulesTest {

    @ClassRule
    public static final testing.ServerRule SERVER = new testing.ServerRule();

    @Test
    public void aServerWinnerThatFailsToLoadGivesWayToTheLoadedClientBidWhichWaitsForItsShow() throws Exception {
        AdNetworks.setPrice("native-s2s", 9);
        // Gson parses the unquoted keys and single-quoted strings in this JSON because fromJson
        // reads leniently.
        PlatConfig config = new Gson().fromJson("{adzCode:'RULES',adzType:3,bidPlatVirIds:[{platformId:331},{platformId:439}]}", PlatConfig.class);
        Map<Integer, ClusterRulesTest.FakeAdapter> bidders = new HashMap<>();
        DAUNativeController ads = loadBids(config, bidders);
        runUntil(ads::isBidLoadSuccess);
        // the server bid won at 9 (the game heard its price) before its load failed
        assertTrue(gameGot("69", "{\"ecpm\":9.0,\"adzType\":3}"));
        ClusterRulesTest.FakeAdapter winner = bidders.get(439);
        assertSame(winner, ads.getBidWinAdapter());
        // The winner is told it won at its own 5.0, not at the server's 9 that never loaded.
        assertEquals(Collections.singletonList("win 5.0 wtf"), winner.results);

        // the loaded winner waits for its show and its close before the next round
        ads.setRequestBid();
        assertTrue(ads.isBidLoadSuccess());
        ads.show(new WaterfallController.AdShowListener() {
            @Override
            public void onAdFailedToShow(String errorStr) {
            }

            @Override
            public void onAdSuccessShow() {
            }
        }, new NatGameAdContainer.AdShowParams());
        // Right after show the status is SHOW. onAdClosed is then called by hand with the winner,
        // since the fake has no screen to close.
        assertEquals(AdsBidStatus.SHOW, ads.status);
        ads.onAdClosed(winner);
        // newDAUAdsdapter replaces the map entry for 439 whenever it builds a new adapter. So a
        // different object under key 439 means the next round has started.
        runUntil(() -> bidders.get(439) != winner);
    }

    @Test
    public void theLoadedClientBidThatTakesOverIsToldItWonNotTheHigherServerBidThatNeverLoaded() throws Exception {
        AdNetworks.setPrice("native-s2s", 9);
        AdNetworks.setPrice("native-s2s-2", 7);
        // 332 gets the "native-s2s-2" price of 7, because loadBids maps every server id other than
        // 331 to that placement.
        PlatConfig config = new Gson().fromJson("{adzCode:'RULES2',adzType:3,bidPlatVirIds:[{platformId:331},{platformId:332},{platformId:439}]}", PlatConfig.class);
        Map<Integer, ClusterRulesTest.FakeAdapter> bidders = new HashMap<>();
        DAUNativeController ads = loadBids(config, bidders);
        runUntil(ads::isBidLoadSuccess);
        // 331 (9) failed to load; 332 (7) is above 439 (5) but has no ad, so the loaded 439 won
        assertSame(bidders.get(439), ads.getBidWinAdapter());
        assertEquals(Collections.singletonList("win 5.0 wtf"), bidders.get(439).results);
        // 332 bid 7, above 439's 5, but never loaded, so it is told it lost at 5.0, the price that
        // won.
        assertEquals(Collections.singletonList("loss 5.0 wtf"), bidders.get(332).results);
    }

    @Test
    public void aFallbackPlatformTheNewConfigDropsIsNotAskedAgain() throws Exception {
        Gson gson = new Gson();
        PlatConfig config = gson.fromJson("{adzCode:'FALLBACK',adzType:3,outAdPlatDistribConfigs:[{platId:901},{platId:902}]}", PlatConfig.class);
        List<Integer> asked = new ArrayList<>();
        DAUNativeController ads = new DAUNativeController() {
            @Override
            @SuppressWarnings("unchecked")
            protected Class<AdPlatAdapter> getAdapterClass(int platId) {
                // A raw cast is used because FakeAdapter.class is not typed as
                // Class<AdPlatAdapter>. The unchecked warning is suppressed for that reason.
                return (Class) ClusterRulesTest.FakeAdapter.class;
            }

            @Override
            public AdPlatAdapter newDAUAdsdapter(Class<?> type, PlatDistribConfig plat) {
                return new ClusterRulesTest.FakeAdapter(config, plat.platId, 0, 0, null, this) {
                    @Override
                    public boolean startRequestAd() {
                        asked.add(plat.platId);
                        // Every fallback request fails with code 3, so the first load asks both
                        // 901 and 902, and asked records each request in order.
                        notifyRequestAdFail(3, "no fill");
                        return true;
                    }
                };
            }
        };
        ads.config = config;
        ads.AdType = "native";
        ads.init(Robolectric.buildActivity(Activity.class).setup().get());
        ads.load();
        runUntil(() -> asked.size() == 2);

        ads.reSetConfig(gson.fromJson("{adzCode:'FALLBACK',adzType:3,outAdPlatDistribConfigs:[{platId:901}]}", PlatConfig.class));
        // asked is cleared first, so only requests made under the new config are counted. 902,
        // which that config drops, must not show up.
        asked.clear();
        ads.requestAdapters();
        runUntil(() -> !asked.isEmpty());
        assertEquals(Collections.singletonList(901), asked);
    }

    /**
     * Loads a native placement whose client bidder 439 bids 5.0 and loads, and whose server
     * bidders (331 asks for "native-s2s", the others for "native-s2s-2") fail to load.
     */
    private static DAUNativeController loadBids(PlatConfig config, Map<Integer, ClusterRulesTest.FakeAdapter> bidders) {
        DAUNativeController ads = new DAUNativeController() {
            @Override
            Class<?> getClassByBidAdPlatId(int platId) {
                return ClusterRulesTest.FakeAdapter.class;
            }

            @Override
            AdsBidType getPlatIdBidType(int platId) {
                // Only 439 takes the client bid path. Every other id takes the server path, which
                // prices it by the placement id its preLoadBid returns.
                return platId == 439 ? AdsBidType.C2S : AdsBidType.S2S;
            }

            @Override
            public AdPlatAdapter newDAUAdsdapter(Class<?> type, PlatDistribConfig plat) {
                // 439 is a plain fake priced at 5.0. The server bidders are anonymous fakes with
                // no price of their own and a load that always fails.
                ClusterRulesTest.FakeAdapter adapter = plat.platId == 439 ? new ClusterRulesTest.FakeAdapter(config, 439, 0, 0, 5.0, this)
                        : new ClusterRulesTest.FakeAdapter(config, plat.platId, 0, 0, null, this) {
                    @Override
                    protected BidRequest preLoadBid() {
                        return new BidRequest().setPlacementId(plat.platId == 331 ? "native-s2s" : "native-s2s-2");
                    }

                    @Override
                    public boolean startRequestAd() {
                        notifyRequestAdFail(3, "no fill");
                        return true;
                    }
                };
                bidders.put(plat.platId, adapter);
                return adapter;
            }
        };
        // config and AdType are set on the fields before init, the same way SdkManager-free starts
        // are done in the other rule tests.
        ads.config = config;
        ads.AdType = "native";
        ads.init(Robolectric.buildActivity(Activity.class).setup().get());
        ads.load();
        return ads;
    }
}
