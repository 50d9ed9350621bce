/*
 * Passes a floor price to a MAX interstitial as its "floor_price" extra parameter, turned into
 * text by CommonUtils.numberToString.
 */
package com.jh.adapters;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.common.common.utils.CommonUtils;

/**
 * Price settings handed to MAX.
 */
public class MaxPriceUtils {

    /** MAX fills the ad only at this price or above. */
    public static void setIntBackFloorPriceToMax(MaxInterstitialAd interstitialAd, double floorPrice) {
        interstitialAd.setExtraParameter("floor_price", CommonUtils.numberToString(floorPrice));
    }
}
