/*
 * Ties Mintegral to its one C2S platform id, and starts MintegralSdkManager with the first
 * comma-separated part of the unit id, so "a,b" starts it with "a".
 */
package com.jh.adapters;

import android.app.Application;

/**
 * The Mintegral network's app: its platform ids, and its SDK started with the app id of its first unit.
 */
public class MintegralApp extends DAUAdsApp {

    public MintegralApp() {
        PLAT_IDS = new int[]{MintegralC2SRewardVideoAdapter.ADPLAT_C2S_ID};
    }

    @Override
    public void initAdsSdk(Application application, String unitId) {
        MintegralSdkManager.getInstance().initSDK(application, unitId.split(",")[0], null);
    }
}
