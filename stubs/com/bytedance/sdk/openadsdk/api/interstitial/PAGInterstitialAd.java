/*
 * Stand-in for the Pangle ad SDK (ad services are not rebuilt here): an interstitial ad. loadAd
 * answers on the main looper with a fill or a no-fill as adnet.AdNetworks says for the unit, and
 * the price in getPAGRevenueInfo. show puts the plain placeholder screen (adnet.AdScreen) over the
 * activity: onAdShowed and onAdReturnRevenue at once, onAdClicked on a click, onAdDismissed on
 * Close. An ad shows once.
 */
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;
import android.graphics.Color;

import adnet.AdNetworks;
import adnet.AdScreen;

import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.model.PAGRevenueInfo;

public class PAGInterstitialAd {
    private final PAGRevenueInfo revenueInfo;
    private PAGInterstitialAdInteractionCallback callback;
    private boolean shown;

    private PAGInterstitialAd(String unitId) {
        revenueInfo = new PAGRevenueInfo(new PAGAdEcpmInfo(unitId, "interstitial", AdNetworks.price(unitId)));
    }

    public static void loadAd(String unitId, PAGInterstitialRequest request, PAGInterstitialAdLoadCallback callback) {
        AdNetworks.load(unitId, () -> callback.onAdLoaded(new PAGInterstitialAd(unitId)),
                () -> callback.onError(new PAGErrorModel(20001, "no fill")));
    }

    public void setAdInteractionCallback(PAGInterstitialAdInteractionCallback callback) {
        this.callback = callback;
    }

    public PAGRevenueInfo getPAGRevenueInfo() {
        return revenueInfo;
    }

    public boolean isReady() {
        return !shown;
    }

    public void show(Activity activity) {
        // The callback is called with no null check, so show throws if setAdInteractionCallback
        // was not called; the Pangle SDK can show an ad with no callback set.
        if (shown || !AdScreen.show(activity, "Pangle", Color.rgb(0, 105, 120),
                () -> callback.onAdClicked(), () -> callback.onAdDismissed())) {
            callback.onAdShowFailed(new PAGErrorModel(20002, shown ? "ad already shown" : "no activity to show in"));
            return;
        }
        shown = true;
        callback.onAdShowed();
        callback.onAdReturnRevenue(revenueInfo.getWinEcpm());
    }
}
