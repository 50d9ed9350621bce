/*
 * Tests the request controllers' core rules with FakeAdapter, an ad whose network answers at once
 * with a set price or never answers. cluster() builds a DAUAdsRequestController for placement TEST
 * whose bidders 439 and 242 are FakeAdapters kept in the bidders map. Tests start a bid round,
 * pump with runUntil until it ends, then read each adapter's recorded results and the adapter
 * selectAdapter returns. The last test runs a remote bid request against a socket that never
 * answers.
 */
package com.ads.controllers;

import static com.adv.core.InterstitialAdsTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jh.adapters.AdPlatAdapter;
import com.jh.biddingkit.remote.RemoteBidRequest;
import com.jh.sdk.DAUAdsRequestController;
import com.utils.AdsBidType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import adconfig.AdzConfig;
import adconfig.BidPlatConfig;
import adconfig.PlatDistribConfig;
import adlisteners.AdListener;
import bidding.BidRequest;
import bidding.BidResult;
import testing.Pump;

/** The rules the cluster controller rests on: price order, bid win and loss, timeouts. */
@RunWith(RobolectricTestRunner.class)
public class ClusterRulesTest {

    /** An ad whose network answers at once with its price, or (price null) never. */
    static class FakeAdapter extends AdPlatAdapter {
        /**
         * The price the network answers with. A null price means startRequestAd never reports a
         * load.
         */
        final Double price;
        final List<String> results = new ArrayList<>();
        /**
         * Set by a load and cleared by onFinishClearCache. Tests also clear it directly to make an
         * ad look expired.
         */
        boolean loaded;
        /**
         * Set when the controller times out this client-side bid.
         */
        boolean timedOut;

        FakeAdapter(AdzConfig config, int platId, double configPrice, int priority, Double price, AdListener listener) {
            super(RuntimeEnvironment.getApplication(), config, plat(platId, configPrice, priority), listener);
            this.price = price;
        }

        static PlatDistribConfig plat(int platId, double price, int priority) {
            PlatDistribConfig plat = new PlatDistribConfig();
            plat.platId = platId;
            plat.price = price;
            plat.priority = priority;
            return plat;
        }

        @Override
        public boolean startRequestAd() {
            // With a price, the load succeeds inside the call itself. Without one nothing is
            // reported, but the method still returns true.
            if (price != null) {
                loaded = true;
                notifyRequestAdSuccess(price);
            }
            return true;
        }

        @Override
        public void startShowAd() {
        }

        @Override
        public void onFinishClearCache() {
            loaded = false;
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void requestC2STimeOut() {
            timedOut = true;
        }

        @Override
        public void receiveBidResult(boolean isWin, double winPrice, String other, Map<String, Object> infos) {
            super.receiveBidResult(isWin, winPrice, other, infos);
            results.add((isWin ? "win " : "loss ") + winPrice + " " + other);
        }
    }

    /**
     * JUnit creates a new test instance for each test, so every test starts with its own empty
     * config and bidders map.
     */
    private final AdzConfig config = new AdzConfig();
    private final Map<Integer, FakeAdapter> bidders = new HashMap<>();

    /** A placement whose bidders 439 and 242 bid the given prices. */
    private DAUAdsRequestController cluster(Double price439, Double price242) {
        config.adzCode = "TEST";
        config.adzType = 1;
        config.bidTimeOut = 1;
        for (int platId : new int[]{439, 242}) {
            BidPlatConfig bid = new BidPlatConfig();
            bid.platformId = platId;
            config.bidPlatVirIds.add(bid);
        }
        DAUAdsRequestController controller = new DAUAdsRequestController() {
            @Override
            protected AdPlatAdapter newDAUAdsdapter(Class<?> type, PlatDistribConfig plat) {
                // Config price and priority are 0, so only the bid price decides. Each adapter is
                // kept by plat id for the assertions and gets the controller as its listener.
                FakeAdapter adapter = new FakeAdapter(config, plat.platId, 0, 0, plat.platId == 439 ? price439 : price242, this);
                bidders.put(plat.platId, adapter);
                return adapter;
            }
        };
        controller.config = config;
        controller.AdType = "interstitial";
        controller.init(RuntimeEnvironment.getApplication());
        // Bid setup happens after init, once config and AdType are already set.
        controller.setBidConfig();
        return controller;
    }

    @Test
    public void showTakesTheHighestPriceThenTheLowerPriority() {
        AdsRequestController controller = new AdsRequestController();
        FakeAdapter second = new FakeAdapter(config, 1, 3, 2, null, null);
        FakeAdapter first = new FakeAdapter(config, 2, 3, 1, null, null);
        FakeAdapter cheaperBid = new FakeAdapter(config, 3, 0, 0, null, null);
        cheaperBid.setBiddingType(AdsBidType.C2S);
        cheaperBid.setBidAdPrice(2);
        for (FakeAdapter adapter : new FakeAdapter[]{second, first, cheaperBid}) {
            controller.cacheAdapters.put(adapter.getAdPlatId(), adapter);
        }
        // Both 3.0 ads tie on price, and the lower priority number wins, so plat 2 (priority 1)
        // beats plat 1 (priority 2). The C2S bid at 2 loses to both.
        assertSame(first, controller.selectAdapter());
        controller.cacheAdapters.remove(2);
        // Without plat 2, plat 1 at 3 still beats the bid at 2.
        assertSame(second, controller.selectAdapter());
        cheaperBid.setBidAdPrice(4);
        // Raised to 4, the bid price now tops 3, so the bidder is chosen.
        assertSame(cheaperBid, controller.selectAdapter());
    }

    @Test
    public void theTopBidLoadsAndTheOthersLoseToIt() throws Exception {
        DAUAdsRequestController controller = cluster(5.0, 3.0);
        controller.setRequestBid();
        runUntil(() -> controller.isLoaded() && !controller.isStartRequestBid);
        // The winner hears its own price with empty other text. The loser hears the winning price
        // and the winner's plat id, 439.
        assertEquals(Collections.singletonList("win 5.0 "), bidders.get(439).results);
        assertEquals(Collections.singletonList("loss 5.0 439"), bidders.get(242).results);
        assertSame(bidders.get(439), controller.selectAdapter());
    }

    @Test
    public void aCachedAdAbovetheTopBidKeepsItOut() throws Exception {
        DAUAdsRequestController controller = cluster(5.0, null);
        // Plat 393 is cached at config price 6, above the best bid of 5.
        controller.cacheAdapters.put(393, new FakeAdapter(config, 393, 6, 1, null, null));
        controller.setRequestBid();
        runUntil(() -> !controller.isStartRequestBid);
        // 439 loses to the cached ad without loading, with price 6.0 and other text 393.
        assertEquals(Collections.singletonList("loss 6.0 393"), bidders.get(439).results);
        assertEquals(393, controller.selectAdapter().getAdPlatId());
    }

    @Test
    public void aSilentClientBidderBidsNothingAfterItsTime() throws Exception {
        DAUAdsRequestController controller = cluster(null, 2.0);
        controller.setRequestBid();
        runUntil(() -> controller.isLoaded() && !controller.isStartRequestBid);
        // 439 never answered, so it was timed out and got neither a win nor a loss. 242 at 2 is
        // the only bid and wins.
        assertTrue(bidders.get(439).timedOut);
        assertEquals(Collections.emptyList(), bidders.get(439).results);
        assertSame(bidders.get(242), controller.selectAdapter());
    }

    @Test
    public void aServerBidWinnerStillLoadingIsNeitherBidAgainNorFinishedByTheNextRound() throws Exception {
        config.adzCode = "TEST";
        config.adzType = 1;
        BidPlatConfig bid = new BidPlatConfig();
        bid.platformId = 331;
        config.bidPlatVirIds.add(bid);
        List<FakeAdapter> made = new ArrayList<>();
        DAUAdsRequestController controller = new DAUAdsRequestController() {
            @Override
            public AdPlatAdapter createBidAdapter(BidPlatConfig bidConfig) {
                // a BKS bidder whose bid server answers 5.0 and whose load never ends
                FakeAdapter adapter = new FakeAdapter(config, bidConfig.platformId, 0, 0, null, this) {
                    @Override
                    protected BidRequest preLoadBid() {
                        notifyBidPrice(5);
                        return null;
                    }
                };
                adapter.setBiddingType(AdsBidType.BKS);
                made.add(adapter);
                return adapter;
            }
        };
        controller.config = config;
        controller.AdType = "interstitial";
        controller.init(RuntimeEnvironment.getApplication());
        controller.setBidConfig();
        controller.setRequestBid();
        // The first round is over while its winner is still loading.
        runUntil(() -> !controller.isStartRequestBid && made.get(0).getStateRequest());
        controller.setRequestBid();
        runUntil(() -> !controller.isStartRequestBid);
        // The second round made no new adapter for 331 and left the first one still loading.
        assertEquals(1, made.size());
        assertTrue(made.get(0).getStateRequest());
    }

    @Test
    public void aCachedAdFoundExpiredLeavesTheCacheLimitSoItIsAskedAgain() throws Exception {
        config.adzCode = "TEST";
        config.adzType = 1;
        // A cache_number of 1 allows one cached ad for the placement.
        config.customParams.put("cache_number", "1");
        config.adPlatDistribConfigs.add(FakeAdapter.plat(393, 3, 1));
        config.adPlatDistribConfigs.get(0).initBidGroup = 1;
        List<FakeAdapter> made = new ArrayList<>();
        DAUAdsRequestController controller = new DAUAdsRequestController() {
            @Override
            protected AdPlatAdapter newDAUAdsdapter(Class<?> type, PlatDistribConfig plat) {
                FakeAdapter adapter = new FakeAdapter(config, plat.platId, plat.price, plat.priority, 3.0, this);
                made.add(adapter);
                return adapter;
            }
        };
        controller.config = config;
        controller.AdType = "interstitial";
        controller.init(RuntimeEnvironment.getApplication());
        controller.load();
        runUntil(controller::isLoaded);
        // Marks the loaded ad as expired without telling the controller.
        made.get(0).loaded = false;
        // An expired ad no longer counts, so the best cache price drops from 3 to 0.
        assertEquals(0, controller.getBestCachePrice(), 0);
        Pump.wait(Duration.ofSeconds(1));
        // Within a second of looper time, the freed slot is requested again and the new load
        // succeeds at 3.
        assertTrue("the expired ad is asked again", controller.isLoaded());
    }

    @Test
    public void aBidServerThatDoesNotAnswerEndsTheRoundOnceAtTheTimeout() throws Exception {
        // ServerSocket(0) binds a free port and never replies, so the remote bid request can only
        // time out.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Points the host for this request kind at the silent socket.
            System.setProperty("volley.host." + RemoteBidRequest.BIZ_NAME, "http://127.0.0.1:" + silent.getLocalPort());
            ConcurrentHashMap<Integer, BidRequest> requests = new ConcurrentHashMap<>();
            requests.put(331, new BidRequest().setPlacementId("1"));
            List<List<BidResult>> answers = new ArrayList<>();
            // An S2S request for plat 331 with timeout 1; each answer list it delivers is
            // collected.
            new RemoteBidRequest(requests, AdsBidType.S2S, 1).startRemoteAction(answers::add);
            Pump.wait(Duration.ofMillis(999));
            assertEquals(0, answers.size());
            Pump.wait(Duration.ofMillis(1));
            // At exactly 1000 ms, the round ends with one empty answer list.
            assertEquals(Collections.singletonList(Collections.emptyList()), answers);
            // Real time passes here so that any late network failure can arrive. The pump
            // afterwards shows the round still ended only once.
            Thread.sleep(1500);
            Pump.wait(Duration.ofMillis(10));
            assertEquals(1, answers.size());
        }
    }
}
