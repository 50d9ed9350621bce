/*
 * Wraps a MAX interstitial together with the store key it was kept under, and takes over its load
 * callbacks. A finished load records the MaxAd, and a failed one drops the holder from MaxAdStore
 * under that key. Whoever takes the ad over asks isLoadAds, reads the ad and its creative id, and
 * can attach its own review listener to hear later creative ids.
 */
package com.jh.adapters;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

/**
 * A MAX ad handed over by a timed-out request: it follows the ad's load itself, and passes the
 * creative id on to whoever takes the ad over.
 */
public class MaxAdHolder implements MaxAdReviewListener {
    private final String key;
    private final MaxInterstitialAd interstitialAd;
    /**
     * Volatile because the SDK's load callback writes it and isLoadAds may read it on another
     * thread.
     */
    private volatile MaxAd adInfo;
    private String creativeId;
    private MaxAdReviewListener reviewListener;

    public MaxAdHolder(String key, MaxInterstitialAd interstitialAd) {
        this.key = key;
        this.interstitialAd = interstitialAd;
        // Replaces any listener already on the ad, so only this holder hears its load result from
        // now on.
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                adInfo = ad;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // A failed load removes the entry under this holder's key, so the next request of
                // that unit does not take over a dead ad.
                MaxAdStore.removeMaxAds(MaxAdHolder.this.key);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }
        });
    }

    /**
     * Both conditions must hold: the load must have come back, and the SDK must still report the
     * ad ready.
     */
    public boolean isLoadAds() {
        return adInfo != null && interstitialAd.isReady();
    }

    public MaxInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public MaxAd getAdInfo() {
        return adInfo;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setMaxAdReviewListener(MaxAdReviewListener listener) {
        reviewListener = listener;
    }

    /**
     * Keeps the id even when no taker has attached yet, so getCreativeId still has it later, and
     * forwards it only when a review listener is set.
     */
    @Override
    public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
        this.creativeId = creativeId;
        if (reviewListener != null) {
            reviewListener.onCreativeIdGenerated(creativeId, ad);
        }
    }
}
