/*
 * Holds what every placement controller shares: the current AdzConfig, the Context from init, and
 * the ad type. With a platform id mapped through MaxBidManager, the ad type is used to look up
 * adapter classes in SdkManager. Subclasses call the package methods to find adapters by bidding
 * type, prune out-platform adapters when a config changes, gate API platforms by show count, and
 * report each request round through AdReportSink. The reports read config.adzCode, so config must
 * be set before any report.
 */
package com.ads.controllers;

import android.content.Context;

import com.common.common.utils.CommonUtils;
import com.jh.adapters.AdPlatAdapter;
import com.jh.sdk.SdkManager;
import com.jh.utils.MaxBidManager;
import com.utils.AdsBidType;

import adconfig.AdzConfig;
import adconfig.PlatDistribConfig;
import stats.AdReportSink;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The base of the placement controllers: the placement's config and ad type, the adapter classes
 * by platform id, the API-platform show rules and the request round reports.
 */
public class BaseBidController2 {
    /** platType of a platform that serves ads stored on the device, without the network. */
    static final int OFFLINE_PLAT_TYPE = 2;

    /**
     * Null until reSetConfig or a subclass sets it; every report reads it.
     */
    public AdzConfig config;
    /** A config given while the controller runs, taken at its next request round. */
    public AdzConfig newConfig;
    /** "video" for rewarded video, the key prefix of what the controller stores. */
    public String AdType;
    public AdPlatAdapter mShowAdapter;
    protected Context ctx;
    /** The price of the last ad shown, and the non-API shows since the last API one. */
    protected double showPrice;
    protected int nonApiShowCount;
    protected boolean videoApiRequestEnabled;
    /**
     * Set when a round starts and read by the success and timeout reports to time the round.
     */
    protected long startRotaTime;

    public void init(Context context) {
        ctx = context;
    }

    public void reSetConfig(AdzConfig adzConfig) {
        config = adzConfig;
    }

    @SuppressWarnings("unchecked")
    protected Class<AdPlatAdapter> getAdapterClass(int platId) {
        // Looks up the "ADPLAT_ID" key for this ad type. The cast is unchecked, so a class of the
        // wrong type stored there fails only when it is used.
        return (Class<AdPlatAdapter>) SdkManager.getInstance().findAdapterClass(AdType, "ADPLAT_ID", realPlatId(platId));
    }

    Class<?> getClassByBidAdPlatId(int platId) {
        AdsBidType type = getPlatIdBidType(platId);
        // A platform with a C2S adapter is looked up under "ADPLAT_C2S_ID". A platform with no
        // bidding adapter gives null without a second lookup.
        return type == null ? null : SdkManager.getInstance().findAdapterClass(AdType, "ADPLAT_" + type + "_ID", realPlatId(platId));
    }

    /** The open-RTB adapter for a material; no open-RTB adapter ships, so there is none. */
    Class<?> getClassByOrtbMaterial(int materialType, int adzType) {
        return null;
    }

    AdsBidType getPlatIdBidType(int platId) {
        // Checks C2S, then S2S, then BKS and returns the first type that has an adapter, so a
        // platform with both C2S and S2S adapters counts as C2S.
        for (AdsBidType type : new AdsBidType[]{AdsBidType.C2S, AdsBidType.S2S, AdsBidType.BKS}) {
            if (SdkManager.getInstance().findAdapterClass(AdType, "ADPLAT_" + type + "_ID", realPlatId(platId)) != null) {
                return type;
            }
        }
        return null;
    }

    private static int realPlatId(int platId) {
        // Every adapter lookup goes through this mapping, so adapters are found by the real
        // platform id rather than the configured one.
        return MaxBidManager.getInstance().getRealPlatId(platId);
    }

    boolean isOfflineAdPlatDistribConfig(PlatDistribConfig platDistribConfig) {
        // Null counts as online.
        return platDistribConfig != null && platDistribConfig.platType == OFFLINE_PLAT_TYPE;
    }

    /**
     * Stops and drops the out adapters whose platform the config no longer lists as an out
     * platform of this kind (offline or online), so a switched platform sits in one map only.
     */
    void stopOldOutPlatAdapter(HashMap<Integer, AdPlatAdapter> adapters, List<PlatDistribConfig> adPlatDistribConfigs, boolean offline) {
        // Entries are removed through the iterator, so the map can change while it is walked.
        Iterator<Map.Entry<Integer, AdPlatAdapter>> iterator = adapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AdPlatAdapter> entry = iterator.next();
            boolean isAdd = false;
            for (PlatDistribConfig distribConfig : adPlatDistribConfigs) {
                // getKey() is an Integer compared with an int, so it unboxes and compares values.
                // A platform that is still listed but is of the other kind (offline or online)
                // counts as gone.
                if (entry.getKey() == distribConfig.platId && isOfflineAdPlatDistribConfig(distribConfig) == offline) {
                    isAdd = true;
                    break;
                }
            }
            if (!isAdd) {
                // The adapter is stopped before it is dropped, so no load keeps running for an
                // adapter the map no longer holds.
                entry.getValue().stopLoad();
                iterator.remove();
            }
        }
    }

    /**
     * An API platform is requested only after api_show_interval non-API shows since its last one.
     */
    boolean canRequestApiAds(int platId, AdzConfig adzConfig, AdPlatAdapter adapter) {
        if (!MaxBidManager.getInstance().isApiAdsPlat(platId)) {
            return true;
        }
        // The interval is read with -1 as the fallback passed to toInt; any value of 0 or less
        // turns the gate off.
        int interval = CommonUtils.toInt(adzConfig.customParams.get("api_show_interval"), -1);
        // With an interval of 3, the API platform is allowed once nonApiShowCount reaches 3 and
        // held back at 2. A negative count also allows it.
        return interval <= 0 || nonApiShowCount < 0 || nonApiShowCount >= interval;
    }

    void reportRotaRequestAd() {
        // Records the round's start before reporting, for the later success and timeout durations.
        startRotaTime = System.currentTimeMillis();
        report("rota_request", 0);
    }

    void reportRotaRequestAdSuccess() {
        // The duration in ms since reportRotaRequestAd.
        report("rota_request_success", System.currentTimeMillis() - startRotaTime);
    }

    void reportRotaRequestAdFail(long startTime) {
        // Unlike success and timeout, the fail report is timed from the start time the caller
        // passes in.
        report("rota_request_fail", System.currentTimeMillis() - startTime);
    }

    /** A request round that ran out of its time before its last group. */
    void reportReqOutAdFail() {
        report("rota_request_timeout", System.currentTimeMillis() - startRotaTime);
    }

    /** The game has asked the placement for an ad. */
    public void reportPlatformRequest() {
        report("platform_request", 0);
    }

    /** Whether the placement has been told to load. */
    public boolean isRequestAds() {
        // The base class always answers false.
        return false;
    }

    void reportBidderRequest() {
        report("bid_request", 0);
    }

    private void report(String event, long duration) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("adzCode", config.adzCode);
        params.put("duration", duration);
        // Each event carries the placement code and the duration in ms, which is 0 for events that
        // are not timed. The third argument is always 1 here.
        AdReportSink.reportEvent(event, params, 1);
    }

    /** The best cached prices, for the second price of another placement's show. */
    public HashMap<String, Double> getIntVideoSecondPrice(AdPlatAdapter adapter) {
        // The base class has no cache and gives null, not an empty map, so callers must check for
        // null.
        return null;
    }

    public int getRequestAdsCount() {
        // The base class counts no requests and always answers 0.
        return 0;
    }
}
