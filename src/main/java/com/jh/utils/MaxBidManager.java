/*
 * Answers the controllers' platform questions and keeps the per-platform wait after empty bids.
 * recordReceive stores, per ad type, placement id and platform, when a bid came back without fill,
 * or clears that entry on fill. canReqInterAd reads the same key and holds further bids until the
 * interval has passed.
 */
package com.jh.utils;

import android.os.SystemClock;

import com.jh.adapters.MaxC2SInterstitialAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import adconfig.AdzConfig;
import com.applovin.mediation.MaxAd;
import com.jh.bean.MaxPriceBean;

/**
 * Platform facts the controllers ask about (MAX ids, API platforms, sub-ids), the request interval
 * that a bid without fill starts, and MAX's price of a load.
 */
public class MaxBidManager {
    private static final MaxBidManager instance = new MaxBidManager();
    /** When each platform of each placement last answered a bid without fill. */
    private final Map<String, Long> noFillTimes = new ConcurrentHashMap<>();

    public static MaxBidManager getInstance() {
        return instance;
    }

    /** A sub-id of 1000 or more stands for its platform id times 100 plus a number. */
    public int getRealPlatId(int platId) {
        // Integer division drops the last two digits: 76001 gives 760, while 999 is returned as
        // is.
        return platId >= 1000 ? platId / 100 : platId;
    }

    public boolean isMaxId(int platId) {
        return getRealPlatId(platId) == MaxC2SInterstitialAdapter.ADPLAT_C2S_ID;
    }

    /** Platforms whose ads come from an ads API rather than a network SDK: none ships. */
    public boolean isApiAdsPlat(int platId) {
        return false;
    }

    /** After a bid without fill the platform waits reqInter seconds before it bids again. */
    public boolean canReqInterAd(int platId, int adzType, String adzId, int reqInter) {
        Long noFill = noFillTimes.get(adzType + "_" + adzId + "_" + platId);
        // The key matches the one recordReceive builds. elapsedRealtime is unaffected by clock
        // changes, and reqInter * 1000L is computed as a long. With reqInter 30 and a no-fill at
        // 100000 ms, bidding resumes at 130000 ms.
        return reqInter <= 0 || noFill == null || SystemClock.elapsedRealtime() - noFill >= reqInter * 1000L;
    }

    public void recordReceive(int platId, AdzConfig config, boolean filled) {
        String key = config.adzType + "_" + config.adzId + "_" + platId;
        if (filled) {
            noFillTimes.remove(key);
        } else {
            noFillTimes.put(key, SystemClock.elapsedRealtime());
        }
    }

    /** The networks that took part in a MAX load, and the load's price. */
    public MaxPriceBean getMaxPriceBean(MaxAd ad, AdzConfig config, boolean isBidding, int platId, int adzPlat, double revenue) {
        return new MaxPriceBean(ad.getNetworkName(), platId, adzPlat, revenue);
    }
}
