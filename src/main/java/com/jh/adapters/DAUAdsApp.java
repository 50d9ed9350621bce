/*
 * Keeps a registry of ad-platform app classes and of the platforms that are actually configured.
 * getAllAppPlatId builds one instance by reflection for each class that SdkManager lists under
 * "app", and maps each of that instance's platform ids to it. It also notes which of those ids
 * belong to fast apps. setConfigPlatIdApp then hands each configured unit id to the matching
 * instance and records that instance in the maps that getAppsMap, getFastAppsMap and
 * getDAUAdsAppList expose. In this base type the init, unit-id and privacy hooks are empty,
 * isFastApp is false and PLAT_IDS is empty.
 */
package com.jh.adapters;

import android.app.Application;
import android.text.TextUtils;

import com.common.common.KeyboardUtils;
import com.jh.sdk.SdkManager;

import adconfig.AdzConfig;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DAUAdsApp {

    /**
     * Empty here, so the base type registers no platform ids; only the reflectively built
     * instances add ids through getPLAT_IDS.
     */
    public int[] PLAT_IDS = new int[]{};
    private static String TAG = "DAUAdsApp";

    static DAUAdsApp instance;

    public static DAUAdsApp getInstance() {
        if (instance == null) {
            synchronized (DAUAdsApp.class) {
                if (instance == null) {
                    instance = new DAUAdsApp();
                }
            }
        }
        return instance;
    }

    private HashMap<Integer, DAUAdsApp> mAllAppList = new HashMap<>(); //app平台配置
    /**
     * Maps each configured app instance to the unit id from the first setConfigPlatIdApp call that
     * matched it; later unit ids do not replace that value.
     */
    private HashMap<DAUAdsApp, String> mAppsMap = new HashMap<>();
    /**
     * Holds the same kind of entries as mAppsMap, but only for platform ids that were recorded in
     * FAST_PLAT_IDS.
     */
    private HashMap<DAUAdsApp, String> mFastAppsMap = new HashMap<>();
    private ArrayList<Integer> FAST_PLAT_IDS = new ArrayList<>(); //fast app 平台ID

    public void getAllAppPlatId() {

        List<Class<?>> appConfigs = SdkManager.getInstance().getAdapterClass().get(
                "app");
        // With no "app" entry or an empty list, the registry is left unchanged.
        if (appConfigs == null || appConfigs.size() < 1) {
            return;
        }

        for (int i = 0; i < appConfigs.size(); i++) {
            try {
                // Any class that has no public no-argument constructor, is not a DAUAdsApp, or
                // throws while being built is skipped silently by the catch below. When two
                // classes declare the same platform id, the later class replaces the earlier one
                // in mAllAppList.
                Class<?> classZ = appConfigs.get(i);
                Constructor constructor = classZ.getConstructor();
                DAUAdsApp appConfig = (DAUAdsApp) constructor.newInstance();

                for (int j = 0; j < appConfig.getPLAT_IDS().length; j++) {
                    mAllAppList.put(appConfig.getPLAT_IDS()[j], appConfig);
                    if (appConfig.isFastApp()) {
                        FAST_PLAT_IDS.add(appConfig.getPLAT_IDS()[j]);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public HashMap<Integer, DAUAdsApp> getAllApps() {
        return mAllAppList;
    }

    public void setConfigPlatIdApp(int platId, String unitId, AdzConfig adzConfig) {
        //大于10000的id去掉后两位得到平台id
        platId = platId > 10000 ? platId / 100 : platId;
        // Platform ids that no registered class declared are ignored.
        if (mAllAppList.containsKey(platId)) {
            DAUAdsApp app = mAllAppList.get(platId);
            // addUnitId runs on every matching call, even when the instance is already recorded in
            // mAppsMap.
            app.addUnitId(platId, unitId, adzConfig);

            if (!mAppsMap.containsKey(app)) {
                mAppsMap.put(app, unitId);

                if (FAST_PLAT_IDS.contains(platId)) {
                    mFastAppsMap.put(app, unitId);
                }
            }
        }
    }

    public void initAdsSdk(Application activity, String appid) {
    }

    public void addUnitId(int platId, String unitId, AdzConfig adzConfig) {
    }

    public boolean isFastApp() {
        return false;
    }

    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    public HashMap<DAUAdsApp, String> getAppsMap() {
        return mAppsMap;
    }

    public List<DAUAdsApp> getDAUAdsAppList() {
        List<DAUAdsApp> lst = new ArrayList<>();
        for (DAUAdsApp appConfig: mAppsMap.keySet()) {
            if (appConfig != null) {
                lst.add(appConfig);
            }
        }

        return lst;
    }

    public HashMap<DAUAdsApp, String> getFastAppsMap() {
        return mFastAppsMap;
    }

    public void updatePrivacyStates() {
    }

    /**
     * Only re-runs the privacy hook, which is empty in this base type.
     */
    public void returnAge() {
        updatePrivacyStates();
    }

    protected boolean specialDelayInit(String key) {
        String applovinValue = KeyboardUtils.getOnlineConfigParams(key);
        // Returns true for any non-empty value other than "0", such as "1" or "30"; a missing
        // value or "0" gives false.
        if (!TextUtils.isEmpty(applovinValue) && !"0".equals(applovinValue)) {
            return true;
        }
        return false;
    }

    public boolean splashInitAdvance() {
        return false;
    }
}
