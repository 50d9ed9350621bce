/*
 * Drives a hand-built DAUBannerController, with no server, through its banner rules. It uses
 * FakeBanner adapters that load at once and record every bid result. Each test gets a fresh
 * controller from banner(), fills its cache directly, and calls its bid, show, refresh and failure
 * methods.
 */
package com.ads.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.jh.adapters.BaseBannerAdapter;
import com.jh.sdk.DAUBannerController;
import com.utils.AdsBidType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import adconfig.PlatConfig;
import testing.Pump;

/** The banner rules: retry bids against the cache, the banner shown, refresh times, failure skips. */
@RunWith(RobolectricTestRunner.class)
public class BannerRulesTest {

    /** A banner whose network loads at once: a bidder at its bid, a waterfall ad at its price. */
    static class FakeBanner extends BaseBannerAdapter {
        /**
         * Records each bid result in turn, as win or loss, followed by the price and the other
         * text the controller passed.
         */
        final List<String> results = new ArrayList<>();
        final boolean preBid;

        FakeBanner(DAUBannerController banner, int platId, double price, AdsBidType type, boolean preBid) {
            // The plat config comes from ClusterRulesTest's builder with priority 0, and both the
            // plat price and the bid price are set to the given price.
            super(null, RuntimeEnvironment.getApplication(), (PlatConfig) banner.config, ClusterRulesTest.FakeAdapter.plat(platId, price, 0), banner);
            this.preBid = preBid;
            setBiddingType(type);
            setBidAdPrice(price);
        }

        @Override
        public boolean startRequestAd() {
            // Reports success before returning, so a load finishes within the call.
            notifyRequestAdSuccess();
            return true;
        }

        @Override
        public void startShowAd() {
        }

        @Override
        public void onFinishClearCache() {
        }

        @Override
        protected boolean isPreLoadBid() {
            return preBid;
        }

        @Override
        public void receiveBidResult(boolean isWin, double winPrice, String other, Map<String, Object> infos) {
            super.receiveBidResult(isWin, winPrice, other, infos);
            results.add((isWin ? "win " : "loss ") + winPrice + " " + other);
        }
    }

    private static DAUBannerController banner() {
        DAUBannerController banner = new DAUBannerController();
        // Gives a new controller on every call, with placement RULES, a failure threshold of 2 and
        // two price rows for refresh times.
        banner.config = new Gson().fromJson("{adzCode:'RULES',customParams:{request_banner_fail_interval_count:'2'},"
                + "ecpmBannerList:[{ecpm:[0,5000],banShowTime:20},{ecpm:[5000,100000],banShowTime:30}]}", PlatConfig.class);
        banner.AdType = "banner";
        banner.init(Robolectric.buildActivity(Activity.class).setup().get());
        return banner;
    }

    private static FakeBanner retry(DAUBannerController banner, double price, boolean preBid) {
        // Every retry bids for 439 as a C2S bidder, so a winning retry takes cache slot 439.
        FakeBanner retry = new FakeBanner(banner, 439, price, AdsBidType.C2S, preBid);
        retry.setBannerBiddingRetry(true);
        return retry;
    }

    @Test
    public void aRetryBidLoadsOnlyWhenItReachesTheBestCachedBanner() {
        DAUBannerController banner = banner();
        banner.cacheBannerAdapters.put(196, new FakeBanner(banner, 196, 5, AdsBidType.WTF, false));
        FakeBanner below = retry(banner, 4, true);
        banner.onC2SBidPrice(below);
        Pump.wait(Duration.ZERO);
        // The retry at 4 is below the cached 5, so it loses at 5.0 to the waterfall ad and never
        // loads.
        assertEquals(Collections.singletonList("loss 5.0 wtf"), below.results);
        assertFalse(below.isLoaded());

        FakeBanner even = retry(banner, 5, true);
        banner.onC2SBidPrice(even);
        Pump.wait(Duration.ZERO);
        // An equal price is enough: the retry at 5 wins and takes slot 439 beside the cached 196.
        assertEquals(Collections.singletonList("win 5.0 "), even.results);
        assertSame(even, banner.cacheBannerAdapters.get(439));
    }

    @Test
    public void theBestPriceShowsARetryBelowItIsDroppedAndThePriceSetsTheRefreshTime() {
        DAUBannerController banner = banner();
        FakeBanner waterfall = new FakeBanner(banner, 196, 3, AdsBidType.WTF, false);
        FakeBanner below = retry(banner, 2, false);
        banner.cacheBannerAdapters.put(196, waterfall);
        banner.cacheBannerAdapters.put(439, below);
        banner.show();
        assertSame(waterfall, banner.mShowAdapter);
        // show picks the waterfall ad at 3 over the retry at 2. The retry is told it lost at 3.0,
        // and the cache ends up empty.
        assertEquals(Collections.singletonList("loss 3.0 wtf"), below.results);
        assertTrue(banner.cacheBannerAdapters.isEmpty());
        // the price x 1000 in the table: (0, 5000] 20 s, (5000, 100000] 30 s; outside it the adapter's 15 s
        assertEquals(20000, banner.getRefreshTime(waterfall));
        assertEquals(30000, banner.getRefreshTime(retry(banner, 6.69, false)));
        assertEquals(15000, banner.getRefreshTime(retry(banner, 200, false)));
    }

    @Test
    public void failuresPastTheThresholdSkipTwiceAsManyRoundsEachTimeUntilALoad() {
        DAUBannerController banner = banner();
        List<Integer> skips = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            banner.recordBannerRequestResult(false, 439);
            skips.add(banner.requestSkipCount.get(439));
        }
        // With the threshold at 2, the first failure skips nothing and the second skips 1. Each
        // later failure then doubles the skip, to 2 and then 4.
        assertEquals(Arrays.asList(0, 1, 2, 4), skips);
        banner.recordBannerRequestResult(true, 439);
        assertEquals(0, (int) banner.requestSkipCount.get(439));
    }
}
