/*
 * Looks up the virtual id set for a Pangle ad source. It scans every placement's platforms for the
 * Pangle unit that loaded the ad, then matches the source's union id among their virtual ids.
 */
package com.jh.utils;

import com.jh.sdk.SdkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adconfig.AdzConfig;
import adconfig.BidPlatConfig;
import adconfig.PlatDistribConfig;
import adconfig.VirIdsInfo;

/**
 * Finds the virtual ids that a Pangle ad source is reported under, in the placements' platforms
 * whose unit is the Pangle unit that loaded it.
 */
public class PangleVirIdManager {
    private static final PangleVirIdManager instance = new PangleVirIdManager();

    public static PangleVirIdManager getInstance() {
        return instance;
    }

    /** Null when the unit lists none for that source. */
    public VirIdsInfo getPangleVirIdsByUnionId(String unionId, String unitId) {
        List<VirIdsInfo> candidates = new ArrayList<>();
        for (AdzConfig config : SdkManager.getInstance().getPlacements()) {
            List<PlatDistribConfig> plats = new ArrayList<>(config.adPlatDistribConfigs);
            plats.addAll(config.outAdPlatDistribConfigs);
            for (PlatDistribConfig plat : plats) {
                // adIdVals is a comma list split as is, so an entry must equal unitId exactly,
                // spaces included.
                if (Arrays.asList(plat.adIdVals.split(",")).contains(unitId)) {
                    // Waterfall platforms give their admobPlatVirIds, and bid platforms give their
                    // platVirIds.
                    candidates.addAll(plat.admobPlatVirIds);
                }
            }
            for (BidPlatConfig bid : config.bidPlatVirIds) {
                if (Arrays.asList(bid.adIdVals.split(",")).contains(unitId)) {
                    candidates.addAll(bid.platVirIds);
                }
            }
        }
        // Candidates keep placement order, so the first placement that lists the source wins; a
        // null unionId never matches.
        for (VirIdsInfo info : candidates) {
            if (unionId != null && unionId.equals(info.unionId)) {
                return info;
            }
        }
        return null;
    }
}
