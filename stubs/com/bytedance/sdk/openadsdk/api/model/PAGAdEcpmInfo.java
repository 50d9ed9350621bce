/*
 * Stand-in for the Pangle ad SDK (ad services are not rebuilt here): the price of one ad. The
 * source is always "pangle" with the unit as its placement; the revenue is the unit's price from
 * adnet.AdNetworks, in USD.
 */
package com.bytedance.sdk.openadsdk.api.model;

public class PAGAdEcpmInfo {
    private final String adUnit;
    private final String adFormat;
    private final String revenue;

    public PAGAdEcpmInfo(String adUnit, String adFormat, double price) {
        this.adUnit = adUnit;
        this.adFormat = adFormat;
        this.revenue = String.valueOf(price);
    }

    public String getRevenue() {
        return revenue;
    }

    public String getCpm() {
        return revenue;
    }

    public String getCurrency() {
        return "USD";
    }

    public String getAdnName() {
        return "pangle";
    }

    public String getPlacement() {
        return adUnit;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getPrecision() {
        return "exact";
    }

    public int getBiddingType() {
        return 1;
    }

    @Override
    public String toString() {
        return getAdnName() + " " + adUnit + " " + revenue + " " + getCurrency();
    }
}
