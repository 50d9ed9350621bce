/*
 * Stand-in for the AppLovin MAX SDK (ad services are not rebuilt here): a loaded ad.
 */
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();

    String getNetworkPlacement();

    double getRevenue();
}
