/*
 * Ties Pangle to both its waterfall and its C2S platform ids, and starts PangleSdkManager with the
 * first comma-separated part of the unit id, so "a,b" starts it with "a".
 */
package com.jh.adapters;

import android.app.Application;

/**
 * The Pangle network's app: its platform ids, and its SDK started with the app id of its first unit.
 */
public class PangleApp extends DAUAdsApp {

    public PangleApp() {
        PLAT_IDS = new int[]{PangleInterstitialAdapter.ADPLAT_ID, PangleInterstitialAdapter.ADPLAT_C2S_ID};
    }

    @Override
    public void initAdsSdk(Application application, String unitId) {
        PangleSdkManager.getInstance().initSDK(application, unitId.split(",")[0], null);
    }
}
