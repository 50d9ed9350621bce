/*
 * Stand-in for the AppLovin MAX SDK (ad services are not rebuilt here): an interstitial ad unit.
 * loadAd answers on the main looper with a fill or a no-fill as adnet.AdNetworks says for the
 * unit; a filled ad's revenue is the unit's price, and its creative id comes just before
 * onAdLoaded. showAd puts the plain placeholder screen (adnet.AdScreen) over the activity:
 * onAdDisplayed at once, onAdClicked on a click, onAdHidden on Close. An ad shows once; loadAd
 * loads the next. A null listener drops the events. A "floor_price" extra parameter makes a unit
 * priced below it not fill.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;

import adnet.AdNetworks;
import adnet.AdScreen;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdReviewListener reviewListener;
    private Ad ad;
    private boolean shown;
    private double floor;

    public MaxInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
        this.reviewListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        if ("floor_price".equals(key)) {
            floor = Double.parseDouble(value);
        }
    }

    public void loadAd() {
        ad = null;
        shown = false;
        AdNetworks.load(adUnitId, () -> {
            if (AdNetworks.price(adUnitId) < floor) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, error(204, "No Fill"));
                }
                return;
            }
            ad = new Ad(adUnitId, AdNetworks.price(adUnitId));
            if (reviewListener != null) {
                reviewListener.onCreativeIdGenerated(AdNetworks.newId(adUnitId), ad);
            }
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        }, () -> {
            if (listener != null) {
                listener.onAdLoadFailed(adUnitId, error(204, "No Fill"));
            }
        });
    }

    public boolean isReady() {
        return ad != null && !shown;
    }

    public void showAd(Activity activity) {
        if (!isReady() || !AdScreen.show(activity, "MAX", Color.rgb(21, 101, 192), () -> {
            if (listener != null) {
                listener.onAdClicked(ad);
            }
        }, () -> {
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        })) {
            if (listener != null) {
                listener.onAdDisplayFailed(ad, error(-23, "ad not ready or no activity to show in"));
            }
            return;
        }
        shown = true;
        if (listener != null) {
            listener.onAdDisplayed(ad);
        }
    }

    private static MaxError error(int code, String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }
        };
    }

    private static class Ad implements MaxAd {
        private final String placement;
        private final double revenue;

        Ad(String placement, double revenue) {
            this.placement = placement;
            this.revenue = revenue;
        }

        @Override
        public String getNetworkName() {
            // Fixed here, while the MAX SDK names whichever mediated network filled the ad.
            return "AppLovin";
        }

        @Override
        public String getNetworkPlacement() {
            return placement;
        }

        @Override
        public double getRevenue() {
            return revenue;
        }
    }
}
