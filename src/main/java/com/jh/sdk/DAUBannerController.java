/*
 * Keeps a bottom-aligned RelativeLayout on the activity's content view as the banner container,
 * and drives banners through refresh cycles. Every refresh marks the screen due for a new banner,
 * re-arms itself on mHandler, starts waterfall loads for platforms with no request or cached
 * banner, and starts a bid round; loaded banners go into cacheBannerAdapters. While the game shows
 * banners, the best cached one replaces a due one, and the next refresh is set to that banner's
 * refresh time. refreshDue and the single refreshTask tie showing, loading and timing together.
 */
package com.jh.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.adv.core.AdsManager;
import com.ads.controllers.DauBannerBidController;
import com.jh.adapters.AdPlatAdapter;
import com.jh.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import adconfig.PlatDistribConfig;
import adlisteners.AdListener;
import bubble.shooter.game.match.pop.puzzle.R;

/**
 * A banner placement run by DauBannerBidController, at the bottom of the game screen. Its refresh
 * loads the waterfall platforms that have no banner in the cache, starts a bid round
 * (setRequestBid) and, while the game shows the banner, puts the best cached banner on screen
 * once the one there has had its refresh time; loaded banners wait in the cache.
 */
public class DAUBannerController extends DauBannerBidController implements AdListener {
    /** Without a banner on screen, a refresh comes this often. */
    private static final long REQUEST_INTERVAL = 10000;

    private RelativeLayout rootView;
    /**
     * Waterfall loads still running, by platform id; an entry blocks another request of that
     * platform until the load ends either way.
     */
    private final Map<Integer, AdPlatAdapter> requestWfAdapters = new ConcurrentHashMap<>();
    /**
     * Set by show and hide; a loaded banner is put on screen only while this is true.
     */
    private boolean showing;
    /** No banner is on screen, or the one there has had its refresh time. */
    private boolean refreshDue = true;
    /**
     * Kept as one Runnable object, so removeCallbacks can cancel the pending refresh before a new
     * one is posted.
     */
    private final Runnable refreshTask = this::refresh;

    @Override
    public void init(Context context) {
        // The context must be an Activity; any other context throws ClassCastException here.
        Activity activity = (Activity) context;
        rootView = new RelativeLayout(activity);
        rootView.setId(R.id.jh_banner_root);
        // The container stays hidden until the game calls show.
        rootView.setVisibility(View.GONE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(rootView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        super.init(context);
        setBidConfig();
    }

    public void load() {
        // A load is just an immediate refresh.
        refresh();
    }

    public void show() {
        showing = true;
        rootView.setVisibility(View.VISIBLE);
        // A banner still within its refresh time stays on screen; only a due screen takes a cached
        // one.
        if (refreshDue) {
            showBestCachedBanner();
        }
    }

    public void hide() {
        showing = false;
        // Hiding does not cancel refreshTask, so refreshes keep filling the cache while the banner
        // is hidden.
        rootView.setVisibility(View.GONE);
    }

    /** Runs at the shown banner's refresh time, or every REQUEST_INTERVAL while none is shown. */
    private void refresh() {
        // The 10-second retry is armed first, and showBestCachedBanner moves it when a banner goes
        // up. Refreshing at t=0 arms t=10s; a banner shown at t=2 with a 30-second refresh time
        // moves the next refresh to t=32s.
        refreshDue = true;
        mHandler.removeCallbacks(refreshTask);
        mHandler.postDelayed(refreshTask, REQUEST_INTERVAL);
        requestWaterfall();
        setRequestBid();
        if (showing) {
            showBestCachedBanner();
        }
    }

    private void requestWaterfall() {
        for (PlatDistribConfig plat : config.adPlatDistribConfigs) {
            // The platform on screen is not requested again until its banner is due for refresh;
            // after that, a fresh load of the same platform may replace it.
            boolean onScreen = mShowAdapter != null && mShowAdapter.getAdPlatId() == plat.platId && !refreshDue;
            Class<?> type = getAdapterClass(plat.platId);
            // Skipped when there is no adapter class for the platform, or a load or cached banner
            // already exists for it.
            if (onScreen || type == null || requestWfAdapters.containsKey(plat.platId) || cacheBannerAdapters.containsKey(plat.platId)) {
                continue;
            }
            AdPlatAdapter adapter = newDAUAdsdapter(type, plat);
            if (adapter != null) {
                requestWfAdapters.put(plat.platId, adapter);
                // handle(0) starts the load, and the result comes back through onAdLoaded or
                // onAdFailedToLoad.
                adapter.handle(0);
            }
        }
    }

    private void showBestCachedBanner() {
        HashMap<Integer, AdPlatAdapter> retryLosers = new HashMap<>();
        // The cache lookup may put adapters into retryLosers, and each of them is finished here.
        AdPlatAdapter best = getTryShowBestPriceCacheBanner(retryLosers);
        for (AdPlatAdapter loser : retryLosers.values()) {
            loser.finish();
        }
        if (best == null) {
            return;
        }
        // Taken out of the cache, so it is not picked again and its platform can load a new
        // banner.
        cacheBannerAdapters.remove(best.getAdPlatId());
        refreshDue = false;
        AdPlatAdapter old = mShowAdapter;
        // The new banner is set and started before the old one is finished, so the screen is never
        // left without one during the swap.
        setSelectBannerShowAdapter(best);
        best.startShowAd();
        // The old banner is finished only when it is a different adapter and canFinishBanner
        // allows it.
        if (old != null && old != best && old.canFinishBanner()) {
            old.finish();
        }
        mHandler.removeCallbacks(refreshTask);
        // The next refresh waits for this banner's own refresh time instead of REQUEST_INTERVAL.
        mHandler.postDelayed(refreshTask, getRefreshTime(best));
    }

    /** A banner bidder of the platform on screen bids as a retry: it has to beat the cache. */
    @Override
    public AdPlatAdapter newDAUAdsdapter(Class<?> type, PlatDistribConfig distrib) {
        AdPlatAdapter adapter = SdkManager.getInstance().newViewAdapter(type, rootView, ctx, config, distrib, this);
        if (adapter != null) {
            // With platform 5 on screen, a new bidder of platform 5 is marked as a retry, and
            // bidders of other platforms are not.
            adapter.setBannerBiddingRetry(mShowAdapter != null && mShowAdapter.getAdPlatId() == distrib.platId);
        }
        return adapter;
    }

    @Override
    public void onAdLoaded(AdPlatAdapter adapter) {
        // The platform leaves both request maps, so a later refresh may request it again once its
        // banner is used.
        requestWfAdapters.remove(adapter.getAdPlatId());
        requestBannerPlatIdAdapters.remove(adapter.getAdPlatId());
        recordBannerRequestResult(true, adapter.getAdPlatId());
        // Replaces any banner of the same platform already in the cache.
        cacheBannerAdapters.put(adapter.getAdPlatId(), adapter);
        // Only a due screen takes the new banner at once; otherwise it waits for the next refresh
        // or show.
        if (showing && refreshDue) {
            showBestCachedBanner();
        }
    }

    @Override
    public void onAdFailedToLoad(AdPlatAdapter adapter) {
        // Freeing the platform here lets the next refresh request it again.
        requestWfAdapters.remove(adapter.getAdPlatId());
        requestBannerPlatIdAdapters.remove(adapter.getAdPlatId());
        recordBannerRequestResult(false, adapter.getAdPlatId());
    }

    /** A client-side bid goes by the bid rules; a server-side bidder's load is reported apart. */
    @Override
    public void onAdBidPrice(AdPlatAdapter adapter) {
        // A price of zero or less is treated as a failed load.
        if (adapter.getAdPrice() <= 0) {
            onAdFailedToLoad(adapter);
        } else if (adapter.isC2SBidding()) {
            onC2SBidPrice(adapter);
        }
    }

    @Override
    public void onAdStarted(AdPlatAdapter adapter) {
        AdsManager.getInstance().onAdShown(config, adapter);
    }

    @Override
    public void onAdClicked(AdPlatAdapter adapter) {
        AdsManager.getInstance().onAdClicked(config);
    }

    @Override
    public void onAdRewarded(AdPlatAdapter adapter) {
    }

    @Override
    public void onAdClosed(AdPlatAdapter adapter) {
        // A close is handled as the banner leaving the screen, with the reason "closed".
        onAdShowFailed(adapter, "closed");
    }

    /** The banner on screen is gone: the next cached one takes its place. */
    @Override
    public void onAdShowFailed(AdPlatAdapter adapter, String reason) {
        LogUtil.LogDByDebug("banner " + adapter.getAdPlatId() + " off screen: " + reason);
        // Events from banners that are not on screen are only logged.
        if (adapter == mShowAdapter) {
            setSelectBannerShowAdapter(null);
            // The screen is due again, and while banners are showing the best cached one fills it
            // at once.
            refreshDue = true;
            if (showing) {
                showBestCachedBanner();
            }
        }
    }
}
