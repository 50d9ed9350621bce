/*
 * Runs the BANNER placement in GameAct against the local server. The banner cached under 439
 * survives a new bid round, is shown with its revenue and click sent to the game, and gives way to
 * the banner cached under 196 when its refresh time ends; hideBanner then hides the root.
 */
package com.ads.controllers;

import static com.adv.core.InterstitialAdsTest.gameGot;
import static com.adv.core.InterstitialAdsTest.runUntil;
import static com.adv.core.NativeAdsTest.clickIn;
import static com.adv.core.NativeAdsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.adv.core.AdsManager;
import com.jh.adapters.AdPlatAdapter;
import com.jh.sdk.DAUBannerController;
import com.jh.sdk.SdkManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import bubble.shooter.game.match.pop.puzzle.GameAct;
import bubble.shooter.game.match.pop.puzzle.R;
import testing.Pump;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {

    @ClassRule
    public static final testing.ServerRule SERVER = new testing.ServerRule();

    @Test
    public void theBestCachedBannerShowsItsClickReachesTheGameAndTheNextComesAtItsRefreshTime() throws Exception {
        Activity game = Robolectric.buildActivity(GameAct.class).setup().get();
        DAUBannerController banner = (DAUBannerController) SdkManager.getInstance().getController("BANNER");
        // Waits until both banners are cached and no bid round is running, so the next round
        // starts from a full cache.
        runUntil(() -> banner.cacheBannerAdapters.size() == 2 && !banner.isBidBannerRequesting);
        // a live cached banner keeps its platform out of the next bid round
        AdPlatAdapter pangle = banner.cacheBannerAdapters.get(439);
        banner.setRequestBid();
        runUntil(() -> !banner.isBidBannerRequesting);
        Pump.wait(Duration.ofMillis(100));
        assertSame(pangle, banner.cacheBannerAdapters.get(439));

        AdsManager.getInstance().showBanner("BANNER");
        View root = game.findViewById(R.id.jh_banner_root);
        assertSame(pangle, banner.mShowAdapter);
        assertEquals("Pangle Ad|", texts(root));
        // Tag 68 carries the placement and the shown banner's revenue, which is the value that
        // picks its refresh time below.
        assertTrue(gameGot("68", "{\"adzCode\":\"BANNER\",\"revenue\":6.69}"));
        assertTrue(clickIn(root));
        assertTrue(gameGot("71", "{\"adzType\":0}"));
        // 6.69 x 1000 is in the table's row (5000, 100000]: 30 s on screen, then the cached Vungle banner
        Pump.wait(Duration.ofSeconds(29));
        assertSame(pangle, banner.mShowAdapter);
        // At 31 s the 30 s refresh has passed, so the banner from 196 is now showing.
        Pump.wait(Duration.ofSeconds(2));
        assertEquals(196, banner.mShowAdapter.getAdPlatId());
        assertTrue(texts(root), texts(root).startsWith("Vungle Ad|A native ad for placement BANNER-196|Open|"));
        AdsManager.getInstance().hideBanner("BANNER");
        assertEquals(View.GONE, root.getVisibility());
    }
}
