/*
 * Ties Vungle to its one platform id, and starts VungleSdkManager with the first comma-separated
 * part of the unit id, so "a,b" starts it with "a".
 */
package com.jh.adapters;

import android.app.Application;

/**
 * The Vungle network's app: its platform id, and its SDK started with the app id of its first unit.
 */
public class VungleApp extends DAUAdsApp {

    public VungleApp() {
        PLAT_IDS = new int[]{VungleNativeGameAdapter.ADPLAT_ID};
    }

    @Override
    public void initAdsSdk(Application application, String unitId) {
        VungleSdkManager.getInstance().initSDK(application, unitId.split(",")[0], null);
    }
}
