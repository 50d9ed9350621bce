/*
 * Tests a group controller built from fake adapters whose network answers are posted to the main
 * looper, so a round only moves forward as runUntil pumps it. group() builds a video placement
 * with one waterfall platform and one or two bidders, runs one round and returns the controller.
 * The tests then read the win or loss each fake recorded and the price reported on show. Further
 * tests swap the config after load to see fallback platforms kept, moved offline or dropped, and
 * check that a config given after init still loads. The ads map is rebuilt on every group() call,
 * so lookups refer to the latest round.
 */
package com.ads.controllers;

import static com.adv.core.InterstitialAdsTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ads.controllers.ClusterRulesTest.FakeAdapter;
import android.os.Handler;
import android.os.Looper;

import com.jh.adapters.AdPlatAdapter;
import com.jh.sdk.DAUAdsGroupController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import adconfig.AdzConfig;
import adconfig.BidPlatConfig;
import adconfig.PlatDistribConfig;
import adlisteners.AdListener;
import bidding.BidRequest;

/** The rules the group controllers rest on: when the bid beats the waterfall, and a winner that fails to load. */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest {

    /** An ad whose network answers on the main thread; a pre-bidder's load then fails. */
    static class LaterAdapter extends FakeAdapter {
        /**
         * When true, the adapter acts as a pre-bidder: it answers the pre-load bid with its price
         * and then always fails its load.
         */
        final boolean preBid;

        LaterAdapter(AdzConfig config, int platId, double configPrice, Double price, boolean preBid, AdListener listener) {
            super(config, platId, configPrice, 1, price, listener);
            this.preBid = preBid;
            // Every LaterAdapter is placed in group 1, so the waterfall platform and the bidders
            // compete within one group.
            getAdPlatConfig().groupId = 1;
        }

        @Override
        protected boolean isPreLoadBid() {
            return preBid;
        }

        @Override
        protected BidRequest preLoadBid() {
            // The price is posted rather than given at once, so the controller only hears it once
            // the looper runs. The empty BidRequest is what the call returns.
            new Handler(Looper.getMainLooper()).post(() -> notifyBidPrice(price));
            return new BidRequest();
        }

        @Override
        public boolean startRequestAd() {
            // The load result is also posted, and the true returned only says the request started.
            // A pre-bidder always answers "no fill" here, which is how the tests get a bid winner
            // that cannot load.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (preBid) {
                    notifyRequestAdFail(-1, "no fill");
                } else {
                    super.startRequestAd();
                }
            });
            return true;
        }
    }

    /**
     * Holds the adapters the controller created in the latest group() call, keyed by platform id.
     * The map is cleared at the start of each call, so nothing from an earlier round remains.
     */
    private final Map<Integer, FakeAdapter> ads = new HashMap<>();

    /**
     * A video placement: the waterfall's 393 in group 1 at wfPrice, bidder 439 whose bid is its
     * load, and (when bid326 is given) pre-bidder 326 whose load fails. It runs one round.
     */
    private DauGroupController group(double wfPrice, double bid439, Double bid326) throws Exception {
        AdzConfig config = new AdzConfig();
        config.adzCode = "TEST";
        config.adzType = 4;
        config.bidTimeOut = 1;
        config.adPlatDistribConfigs.add(FakeAdapter.plat(393, wfPrice, 1));
        // With no bid326 only 439 is added as a bidder; otherwise both 439 and 326 bid.
        for (int platId : bid326 == null ? new int[]{439} : new int[]{439, 326}) {
            BidPlatConfig bid = new BidPlatConfig();
            bid.platformId = platId;
            config.bidPlatVirIds.add(bid);
        }
        ads.clear();
        DauGroupController controller = new DAUAdsGroupController() {
            @Override
            public AdPlatAdapter newDAUAdsdapter(Class<?> type, PlatDistribConfig plat) {
                // The created adapter's price comes from the arguments: 393 gets wfPrice, 439 gets
                // bid439 and any other id gets bid326. Only 326 is made a pre-bidder.
                FakeAdapter adapter = new LaterAdapter(config, plat.platId, plat.price,
                        plat.platId == 393 ? wfPrice : plat.platId == 439 ? bid439 : bid326, plat.platId == 326, this);
                ads.put(plat.platId, adapter);
                return adapter;
            }
        };
        controller.AdType = "video";
        // reSetConfig comes before init here so init sees the platforms. The last test in this
        // file reverses that order on purpose.
        controller.reSetConfig(config);
        controller.init(RuntimeEnvironment.getApplication());
        controller.load();
        // The round counts as finished once the controller is ready to request and the bid has
        // failed, the bid has loaded or the load has failed. runUntil fails the test if this takes
        // more than 15 seconds.
        runUntil(() -> controller.readyToRequest
                && (controller.isBidFail() || controller.isBidLoadSuccess() || controller.isLoadFail()));
        return controller;
    }

    private static double shownPrice(DauGroupController controller) {
        // The -1 stays if onAdSuccessShow has not been called by the time show returns. The read
        // right after show therefore expects show to report synchronously.
        double[] shown = {-1};
        controller.show(new DauGroupController.ShowCallback() {
            @Override
            public void onAdFailedToShow(String msg) {
            }

            @Override
            public void onAdSuccessShow(double price) {
                shown[0] = price;
            }
        });
        return shown[0];
    }

    @Test
    public void theBidLoadsOnlyWhenStrictlyAboveTheWaterfall() throws Exception {
        // On a tie at 3, the bidder is told it lost at 3.0 and show reports the waterfall's 3.0,
        // so equal prices go to the waterfall.
        DauGroupController tie = group(3, 3, null);
        assertEquals(Collections.singletonList("loss 3.0 wtf"), ads.get(439).results);
        assertEquals(3.0, shownPrice(tie), 0);

        DauGroupController above = group(3, 3.5, null);
        assertEquals(Collections.singletonList("win 3.5 wtf"), ads.get(439).results);
        assertEquals(3.5, shownPrice(above), 0);
    }

    @Test
    public void aWinnerThatFailsToLoadGivesWayToTheNextLoadedBidUnlessTheWaterfallIsHigher() throws Exception {
        // 326 bids 6.0 but fails to load. 439's 4 is still above the waterfall's 3, so 439 becomes
        // the winner, is told it won at 4.0, and shows at 4.0.
        DauGroupController next = group(3, 4, 6.0);
        assertSame(ads.get(439), next.getBidWinAdapter());
        assertEquals(Collections.singletonList("win 4.0 wtf"), ads.get(439).results);
        assertEquals(4.0, shownPrice(next), 0);

        // Here 439's 2.5 is below the waterfall's 3. After 326's load fails, isLoadFail holds, 439
        // is told it lost at the waterfall price 3.0, and show reports 3.0.
        DauGroupController waterfall = group(3, 2.5, 6.0);
        assertTrue(waterfall.isLoadFail());
        assertEquals(Collections.singletonList("loss 3.0 wtf"), ads.get(439).results);
        assertEquals(3.0, shownPrice(waterfall), 0);
    }

    @Test
    public void aNewConfigDropsTheOutPlatformsItLeavesAndMovesTheOnesItSwitches() {
        AdzConfig config = new AdzConfig();
        config.adzCode = "TEST";
        config.adzType = 4;
        for (int platId : new int[]{39311, 39312, 39313}) {
            config.outAdPlatDistribConfigs.add(FakeAdapter.plat(platId, 2, 1));
        }
        DauGroupController controller = new DAUAdsGroupController() {
            @Override
            public AdPlatAdapter newDAUAdsdapter(Class<?> type, PlatDistribConfig plat) {
                return new FakeAdapter(config, plat.platId, plat.price, 1, null, this);
            }
        };
        controller.AdType = "video";
        controller.reSetConfig(config);
        controller.init(RuntimeEnvironment.getApplication());
        controller.load();

        // 39311 stays online, 39312 goes offline, 39313 leaves
        AdzConfig next = new AdzConfig();
        next.adzCode = "TEST";
        next.adzType = 4;
        next.outAdPlatDistribConfigs.add(FakeAdapter.plat(39311, 2, 1));
        next.outAdPlatDistribConfigs.add(FakeAdapter.plat(39312, 2, 1));
        // platType 2 is what moves 39312 to the offline map. The maps are only compared after
        // requestAdapters, which applies the new config. 39313 is missing from next, so it is in
        // neither map.
        next.outAdPlatDistribConfigs.get(1).platType = 2;
        controller.reSetConfig(next);
        controller.requestAdapters();
        assertEquals(Collections.singleton(39311), controller.outPlatAdapters.keySet());
        assertEquals(Collections.singleton(39312), controller.offlineOutPlatAdapters.keySet());
    }

    @Test
    public void aConfigGivenOnlyAfterInitStillLoads() throws Exception {
        AdzConfig config = new AdzConfig();
        config.adzCode = "TEST";
        config.adzType = 4;
        config.adPlatDistribConfigs.add(FakeAdapter.plat(393, 3, 1));
        DauGroupController controller = new DAUAdsGroupController() {
            @Override
            public AdPlatAdapter newDAUAdsdapter(Class<?> type, PlatDistribConfig plat) {
                return new LaterAdapter(config, plat.platId, plat.price, 3.0, false, this);
            }
        };
        controller.AdType = "video";
        // init runs with no config at all. The reSetConfig afterwards must be enough for load to
        // create 393 and load it at 3.0.
        controller.init(RuntimeEnvironment.getApplication());
        controller.reSetConfig(config);
        controller.load();
        runUntil(controller::isLoaded);
    }
}
