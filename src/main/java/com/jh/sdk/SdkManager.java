/*
 * Holds the ad part's shared registry and sets it up in two steps. init must run first: it reads
 * the placement list from the app's assets, registers every unit of every platform with DAUAdsApp,
 * and starts each network's SDK. startAds then builds one controller per placement, chosen by the
 * JSON key the placement is listed under, gives it its config and ad type, and registers it under
 * its placement code. Controllers and adapters later call back through the singleton for adapter
 * classes, new adapter instances, shared cache codes and other placements' second prices.
 */
package com.jh.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.ads.controllers.AdsRequestController;
import com.ads.controllers.BaseBidController2;
import com.ads.controllers.BaseBidController;
import com.ads.controllers.DauMixClusterController;
import com.ads.controllers.DauRepeatExploreController;
import com.adv.core.AdsManager;
import com.common.common.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.adapters.AdPlatAdapter;
import com.jh.adapters.DAUAdsApp;
import com.jh.adapters.InmobiApp;
import com.jh.adapters.InmobiS2SInterstitialAdapter;
import com.jh.adapters.MaxApp;
import com.jh.adapters.MaxC2SInterstitialAdapter;
import com.jh.adapters.MintegralApp;
import com.jh.adapters.MintegralC2SRewardVideoAdapter;
import com.jh.adapters.PangleApp;
import com.jh.adapters.PangleBannerAdapter;
import com.jh.adapters.PangleInterstitialAdapter;
import com.jh.adapters.PangleRewardVideoAdapter;
import com.jh.adapters.VungleApp;
import com.jh.adapters.VungleNativeBannerAdapter;
import com.jh.adapters.VungleNativeGameAdapter;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import adconfig.AdzConfig;
import adconfig.BidPlatConfig;
import adconfig.PlatConfig;
import adconfig.PlatDistribConfig;
import adlisteners.AdListener;

/**
 * The ad part's registry: the placements from the placements file (by the kind of controller that
 * runs them), the networks' apps and adapter classes by platform id, and the running controllers
 * by placement code, which share their prices for the second price of a show.
 */
public class SdkManager {
    /**
     * Read from the app's assets as a JSON object whose keys name a controller kind and whose
     * values list that kind's placements.
     */
    static final String PLACEMENTS_FILE = "ad_placements.json";
    private static final String TAG = "DAU-SdkManager";
    private static final SdkManager instance = new SdkManager();

    private final Map<String, List<Class<?>>> adapterClasses = new HashMap<>();
    /**
     * Maps a placement's adzType number to the adapterClasses key of that ad type; type 2 and any
     * other number without an entry give a null AdType.
     */
    private final Map<Integer, String> adTypes = new HashMap<>();
    /**
     * Insertion order follows the file, so controllers start in file order.
     */
    private Map<String, List<AdzConfig>> placements = new LinkedHashMap<>();
    /**
     * One controller per placement code; a later placement with the same code replaces the earlier
     * one in this map.
     */
    private final Map<String, BaseBidController2> controllers = new LinkedHashMap<>();

    private SdkManager() {
        // The order within each list is the search order of findAdapterClass: the first class
        // whose id matches wins.
        adapterClasses.put("app", Arrays.asList(PangleApp.class, InmobiApp.class, MaxApp.class, MintegralApp.class, VungleApp.class));
        adapterClasses.put("interstitial", Arrays.asList(PangleInterstitialAdapter.class,
                InmobiS2SInterstitialAdapter.class, MaxC2SInterstitialAdapter.class));
        adapterClasses.put("video", Arrays.asList(PangleRewardVideoAdapter.class, MintegralC2SRewardVideoAdapter.class));
        adapterClasses.put("banner", Arrays.asList(PangleBannerAdapter.class, VungleNativeBannerAdapter.class));
        adapterClasses.put("native", Arrays.asList(VungleNativeGameAdapter.class, PangleBannerAdapter.class));
        adTypes.put(0, "banner");
        adTypes.put(1, "interstitial");
        adTypes.put(3, "native");
        adTypes.put(4, "video");
    }

    public static SdkManager getInstance() {
        return instance;
    }

    /** The network apps under "app", the adapters under their ad type. */
    public Map<String, List<Class<?>>> getAdapterClass() {
        return adapterClasses;
    }

    /** Reads the placements and starts each network's SDK with the units they give it. */
    public void init(Application app) {
        // try-with-resources closes the asset stream whatever the parse does.
        try (Reader reader = new InputStreamReader(app.getAssets().open(PLACEMENTS_FILE), StandardCharsets.UTF_8)) {
            placements = new Gson().fromJson(reader, new TypeToken<LinkedHashMap<String, List<PlatConfig>>>() {
            }.getType());
        } catch (Exception e) {
            // Any failure, such as a missing asset or bad JSON, leaves placements empty and starts
            // no SDK, so startAds then creates no controllers.
            LogUtils.logError(TAG, "no placements: " + e);
            return;
        }
        DAUAdsApp apps = DAUAdsApp.getInstance();
        apps.getAllAppPlatId();
        for (AdzConfig config : getPlacements()) {
            // The waterfall platforms and the outer list are registered, then the bid platforms'
            // virtual ids, so every unit a placement may request is known to its network app
            // before the SDKs start below.
            List<PlatDistribConfig> plats = new ArrayList<>(config.adPlatDistribConfigs);
            plats.addAll(config.outAdPlatDistribConfigs);
            for (PlatDistribConfig plat : plats) {
                apps.setConfigPlatIdApp(plat.platId, plat.adIdVals, config);
            }
            for (BidPlatConfig bid : config.bidPlatVirIds) {
                apps.setConfigPlatIdApp(bid.platformId, bid.adIdVals, config);
            }
        }
        // Each app starts once, with the value DAUAdsApp collected for it, after all placements
        // have been registered.
        for (Map.Entry<DAUAdsApp, String> entry : apps.getAppsMap().entrySet()) {
            entry.getKey().initAdsSdk(app, entry.getValue());
        }
    }

    /** Creates each placement's controller for the game screen, and starts its loads. */
    public void startAds(Activity activity) {
        // The outer key selects the controller class, so a placement listed under an unknown key
        // only logs a warning and gets no controller.
        for (Map.Entry<String, List<AdzConfig>> kind : placements.entrySet()) {
            for (AdzConfig config : kind.getValue()) {
                switch (kind.getKey()) {
                    case "AdsRequestController":
                        start(new DAUAdsRequestController(), config, activity).load();
                        break;
                    case "DauMixClusterController":
                        start(new DAUMixClusterController(), config, activity).load();
                        break;
                    case "DauRepeatExploreController":
                        start(new DAURepeatExploreController(), config, activity).load();
                        break;
                    case "DauBannerBidController":
                        start(new DAUBannerController(), config, activity).load();
                        break;
                    case "WaterfallController":
                        start(new DAUNativeController(), config, activity).load();
                        break;
                    case "DauGroupController":
                        startGroup(new DAUAdsGroupController(), config, activity).load();
                        break;
                    case "DAUGroupExploratoryController":
                        startGroup(new DAUAdsExploratoryController(), config, activity).load();
                        break;
                    default:
                        LogUtils.logWarn(TAG, "no controller for " + kind.getKey());
                }
            }
        }
    }

    /** Whether the placement's controller has been told to load. */
    public boolean isRequestAds(String adzCode) {
        BaseBidController2 controller = controllers.get(adzCode);
        // False for an unknown placement code, as well as for one not yet told to load.
        return controller != null && controller.isRequestAds();
    }

    /** A group placement: the group controllers take their config through reSetConfig before init; then registered. */
    private <T extends BaseBidController> T startGroup(T controller, AdzConfig config, Activity activity) {
        controller.AdType = adTypes.get(config.adzType);
        controller.reSetConfig(config);
        controller.init(activity);
        // Registered only after init returns, so a controller whose init throws is never found by
        // its code.
        controllers.put(config.adzCode, controller);
        return controller;
    }

    /** Config and ad type before init, as the controllers' init reads them; then registered. */
    private <T extends BaseBidController2> T start(T controller, AdzConfig config, Activity activity) {
        controller.config = config;
        controller.AdType = adTypes.get(config.adzType);
        controller.init(activity);
        controllers.put(config.adzCode, controller);
        return controller;
    }

    public BaseBidController2 getController(String adzCode) {
        return controllers.get(adzCode);
    }

    public List<AdzConfig> getPlacements() {
        // A new flat list on each call, in file order and, within each controller kind, in list
        // order; adding to it or removing from it leaves placements unchanged.
        List<AdzConfig> all = new ArrayList<>();
        for (List<AdzConfig> configs : placements.values()) {
            all.addAll(configs);
        }
        return all;
    }

    /** The adapter class of an ad type whose id field (ADPLAT_ID, ADPLAT_C2S_ID...) is the id. */
    public Class<?> findAdapterClass(String adType, String idField, int platId) {
        // An unknown ad type searches an empty list and gives null. Example: ("native",
        // "ADPLAT_ID", id) checks VungleNativeGameAdapter before PangleBannerAdapter.
        for (Class<?> type : adapterClasses.getOrDefault(adType, new ArrayList<>())) {
            try {
                // getInt(null) reads the field as a static one; a class without that field throws
                // NoSuchFieldException, which is caught below, and the search moves on.
                if (type.getField(idField).getInt(null) == platId) {
                    return type;
                }
            } catch (ReflectiveOperationException ignored) {
                // the adapter has no id of that kind
            }
        }
        return null;
    }

    public AdPlatAdapter newAdapter(Class<?> type, Context context, AdzConfig config, PlatDistribConfig plat, AdListener listener) {
        try {
            // The class needs a public constructor taking exactly (Context, AdzConfig,
            // PlatDistribConfig, AdListener); otherwise the failure is logged and null is
            // returned, and the calling controller receives that null.
            return (AdPlatAdapter) type.getConstructor(Context.class, AdzConfig.class, PlatDistribConfig.class, AdListener.class)
                    .newInstance(context, config, plat, listener);
        } catch (ReflectiveOperationException e) {
            LogUtils.logError(TAG, "can't build " + type.getName() + ": " + e);
            return null;
        }
    }

    /** A view ad's adapter, whose constructor takes the root view to show in first. */
    public AdPlatAdapter newViewAdapter(Class<?> type, ViewGroup root, Context context, AdzConfig config, PlatDistribConfig plat, AdListener listener) {
        for (Constructor<?> constructor : type.getConstructors()) {
            // Constructors are picked by parameter count alone. The first five-argument one whose
            // types accept (root, context, config, plat, listener) builds the adapter; a type
            // mismatch throws IllegalArgumentException and the loop moves on to the next. The
            // result is null when none fits.
            if (constructor.getParameterCount() == 5) {
                try {
                    return (AdPlatAdapter) constructor.newInstance(root, context, config, plat, listener);
                } catch (ReflectiveOperationException | IllegalArgumentException e) {
                    LogUtils.logError(TAG, "can't build " + type.getName() + ": " + e);
                }
            }
        }
        return null;
    }

    /** The placements that share their cache with this one, or null for none. */
    public HashSet<String> getIntVideoSharedCachePoolCode(String adzCode) {
        for (AdzConfig config : getPlacements()) {
            // The first placement with the code decides. A copy is returned, so callers may change
            // the set, and an empty list gives null just as an unknown code does.
            if (config.adzCode.equals(adzCode) && !config.sharedCachePoolCode.isEmpty()) {
                return new HashSet<>(config.sharedCachePoolCode);
            }
        }
        return null;
    }

    /** No scene is set up to keep videos out of interstitial slots. */
    public boolean currentSceneCanVideoAllToIn1(double price) {
        return true;
    }

    /** No scene is set up to keep interstitials out of video slots. */
    public boolean currentSceneCanIntAllToVideo1() {
        return true;
    }

    /** Another placement's best prices, for the second price of this adapter's show. */
    public HashMap<String, Double> getIntVideoSecondPrice(AdPlatAdapter adapter, String adzCode) {
        BaseBidController2 controller = controllers.get(adzCode);
        // Null when no controller runs under adzCode.
        return controller == null ? null : controller.getIntVideoSecondPrice(adapter);
    }

    /** Tells the game whether the VIDEO placement has a video for its button. */
    public void checkVideo1ButtonStatus() {
        checkVideoButtonStatus("VIDEO");
    }

    /** Tells the game whether the VIDEO3 placement has a video for its button. */
    public void checkVideo3ButtonStatus() {
        checkVideoButtonStatus("VIDEO3");
    }

    private void checkVideoButtonStatus(String adzCode) {
        BaseBidController2 controller = controllers.get(adzCode);
        if (controller != null) {
            // Only the three kinds that have isLoaded are asked; any other controller kind reports
            // false, and an unknown code sends nothing.
            AdsManager.getInstance().onVideoState(controller.config, controller instanceof AdsRequestController
                    ? ((AdsRequestController) controller).isLoaded()
                    : controller instanceof DauMixClusterController ? ((DauMixClusterController) controller).isLoaded()
                    : controller instanceof DauRepeatExploreController && ((DauRepeatExploreController) controller).isLoaded());
        }
    }
}
