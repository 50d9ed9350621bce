/*
 * Answers the banner controller's questions about platform ids, mapping sub-ids to real ids
 * through MaxBidManager.
 */
package com.jh.utils;

/**
 * Platform facts of the banner controller: real platform ids, and which of them are MAX's.
 */
public class BannerPlatUtils {
    /** MAX's banner platform, whose instances the banner controller keeps in pools. */
    public static final int MAX_BANNER_PLAT_ID = 760;

    public static int getRealPlatId(int platId) {
        return MaxBidManager.getInstance().getRealPlatId(platId);
    }

    public static boolean isMaxBannerRealPlatId(int platId) {
        // True for a sub-id of MAX's banner platform, such as 76001 giving 760, and for any id
        // that MaxBidManager counts as MAX's.
        return getRealPlatId(platId) == MAX_BANNER_PLAT_ID || MaxBidManager.getInstance().isMaxId(platId);
    }

    /** No AdMob banner adapter ships, so no platform is AdMob's. */
    public static boolean isAdmobBannerRealPlatId(int platId) {
        return false;
    }
}
