/*
 * Connects the exploratory group controller to the game side. Adapters it creates report back to
 * this object, which passes shows, clicks, rewards, closes and show failures to AdsManager
 * together with the placement config. The load state reaches AdsManager at the end of each group
 * round. A close reports the current load state and then calls load to start the next round.
 */
package com.jh.sdk;

import com.adv.core.AdsManager;
import com.ads.controllers.DAUGroupExploratoryController;
import com.jh.adapters.AdPlatAdapter;
import com.utils.ExploratoryPriceRequestStatus;

import java.util.HashMap;

import adconfig.PlatDistribConfig;
import adlisteners.AdListener;

/**
 * A placement run by DAUGroupExploratoryController: builds its adapters, takes their events,
 * passes what the game is to know to AdsManager, and explores again once its ad is used. A group
 * round that ends with an ad ready leaves the price request succeeded, one without leaves it idle.
 */
public class DAUAdsExploratoryController extends DAUGroupExploratoryController implements AdListener {

    @Override
    public AdPlatAdapter newDAUAdsdapter(Class<?> type, PlatDistribConfig platDistribConfig) {
        // Passes itself as the listener, so every event from the adapters it builds comes back
        // through the methods below.
        return SdkManager.getInstance().newAdapter(type, ctx, config, platDistribConfig, this);
    }

    @Override
    protected void notifyGroupRequestEnd() {
        // Read after the round has ended, so isLoaded reflects its final outcome.
        setExploratoryPriceRequestStatus(isLoaded() ? ExploratoryPriceRequestStatus.REQUEST_SUCCESS : ExploratoryPriceRequestStatus.DEFAULT);
        // Each round's end also pushes the load state to AdsManager.
        setVideoStateCallBack();
    }

    /** Its best prices, for the second price of another placement's show. */
    @Override
    public HashMap<String, Double> getIntVideoSecondPrice(AdPlatAdapter adapter) {
        // Uses the superclass's getBestPrice whatever adapter is asked about.
        return getBestPrice(adapter);
    }

    @Override
    public void setVideoStateCallBack() {
        AdsManager.getInstance().onVideoState(config, isLoaded());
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
        // The superclass handles the close first, so isLoaded already reflects the ad being used
        // when AdsManager is told.
        super.onAdClosed(adapter);
        AdsManager.getInstance().onAdClosed(config, isLoaded());
        // Starts the next exploring round right after the close.
        load();
    }

    @Override
    public void onAdShowFailed(AdPlatAdapter adapter, String reason) {
        AdsManager.getInstance().onAdShowFailed(config, reason);
    }
}
