/*
 * Registers the S2S interstitial id as the network's only platform and starts the SDK through
 * InmobiSdkManager.
 */
package com.jh.adapters;

import android.app.Application;

/**
 * The Inmobi network's app: its platform ids, and its SDK started with the app id of its first unit.
 */
public class InmobiApp extends DAUAdsApp {

    public InmobiApp() {
        PLAT_IDS = new int[]{InmobiS2SInterstitialAdapter.ADPLAT_S2S_ID};
    }

    @Override
    public void initAdsSdk(Application application, String unitId) {
        // A unit id of "a,b" passes only "a"; an id without a comma passes whole.
        InmobiSdkManager.getInstance().initSDK(application, unitId.split(",")[0], null);
    }
}
