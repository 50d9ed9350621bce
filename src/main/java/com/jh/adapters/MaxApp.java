/*
 * Ties MAX to its one C2S platform id, and starts MaxSdkManager with the first comma-separated
 * part of the unit id, so "a,b" starts it with "a".
 */
package com.jh.adapters;

import android.app.Application;

/**
 * The Max network's app: its platform ids, and its SDK started with the app id of its first unit.
 */
public class MaxApp extends DAUAdsApp {

    public MaxApp() {
        PLAT_IDS = new int[]{MaxC2SInterstitialAdapter.ADPLAT_C2S_ID};
    }

    @Override
    public void initAdsSdk(Application application, String unitId) {
        MaxSdkManager.getInstance().initSDK(application, unitId.split(",")[0], null);
    }
}
