/*
 * Runs a native game ad placement as a waterfall over a view of its own. init lays a full-screen
 * RelativeLayout over the activity's content before the base init runs, so every adapter built by
 * newDAUAdsdapter gets that view to draw in. Adapter events come back here and go on to
 * AdsManager. After a close or a failed show, the controller asks for a new round with
 * requestAdapters, so the next ad starts loading at once.
 */
package com.jh.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.adv.core.AdsManager;
import com.ads.controllers.WaterfallController;
import com.jh.adapters.AdPlatAdapter;

import adconfig.PlatDistribConfig;
import adlisteners.AdListener;
import bubble.shooter.game.match.pop.puzzle.R;

/**
 * A native game ad placement run by WaterfallController: its root view over the game screen, its
 * adapters built to show there, and their events passed to the controller and to the game. A
 * closed ad is followed by the next request round.
 */
public class DAUNativeController extends WaterfallController implements AdListener {

    @Override
    public void init(Context context) {
        // The context must be an Activity, as the root view goes into its content view.
        Activity activity = (Activity) context;
        rootView = new RelativeLayout(activity);
        rootView.setId(R.id.jh_native_root);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(rootView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.init(context);
    }

    @Override
    public AdPlatAdapter newDAUAdsdapter(Class<?> type, PlatDistribConfig platConfig) {
        return SdkManager.getInstance().newViewAdapter(type, rootView, ctx, config, platConfig, this);
    }

    @Override
    public void onAdFailedToLoad(AdPlatAdapter adapter) {
        onAdFailedToLoad(adapter, "no ad");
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
        super.onAdClosed(adapter);
        AdsManager.getInstance().onAdClosed(config, isLoaded());
        requestAdapters();
    }

    @Override
    public void onAdShowFailed(AdPlatAdapter adapter, String reason) {
        // The controller handles a failed show as a close before the next round is requested.
        super.onAdClosed(adapter);
        AdsManager.getInstance().onAdShowFailed(config, reason);
        requestAdapters();
    }
}
