/*
 * Stand-in for the AppLovin MAX SDK (ad services are not rebuilt here): the creative id of an ad.
 */
package com.applovin.mediation;

public interface MaxAdReviewListener {
    void onCreativeIdGenerated(String creativeId, MaxAd ad);
}
