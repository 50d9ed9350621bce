/*
 * Connects the group controller to the game side. Adapters it creates report back to this object,
 * which passes load state, shows, clicks, rewards, closes and show failures to AdsManager with the
 * placement config. A close reports the load state left after it, and no new load is started here.
 */
package com.jh.sdk;

import com.adv.core.AdsManager;
import com.ads.controllers.DauGroupController;
import com.jh.adapters.AdPlatAdapter;

import adconfig.PlatDistribConfig;
import adlisteners.AdListener;

/**
 * A placement run by DauGroupController: builds its adapters, takes their events, and passes what
 * the game is to know to AdsManager.
 */
public class DAUAdsGroupController extends DauGroupController implements AdListener {

    @Override
    public AdPlatAdapter newDAUAdsdapter(Class<?> type, PlatDistribConfig platDistribConfig) {
        // Passes itself as the listener, so events from the adapters it builds come back through
        // the methods below.
        return SdkManager.getInstance().newAdapter(type, ctx, config, platDistribConfig, this);
    }

    @Override
    public void setVideoStateCallBack() {
        AdsManager.getInstance().onVideoState(config, isLoaded());
    }

    @Override
    public void onAdLoaded(AdPlatAdapter adapter) {
        // The superclass takes the loaded ad first; AdsManager is then told at once that the
        // placement has an ad.
        super.onAdLoaded(adapter);
        AdsManager.getInstance().onVideoState(config, true);
    }

    @Override
    public void onAdFailedToLoad(AdPlatAdapter adapter) {
        // The one-argument event goes to the superclass's two-argument handler with an empty
        // reason.
        onAdFailedToLoad(adapter, "");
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
        AdsManager.getInstance().onAdRewarded(config);
    }

    @Override
    public void onAdClosed(AdPlatAdapter adapter) {
        // The superclass handles the close first, so the isLoaded passed on already counts the ad
        // as used.
        super.onAdClosed(adapter);
        AdsManager.getInstance().onAdClosed(config, isLoaded());
    }

    @Override
    public void onAdShowFailed(AdPlatAdapter adapter, String reason) {
        AdsManager.getInstance().onAdShowFailed(config, reason);
    }
}
