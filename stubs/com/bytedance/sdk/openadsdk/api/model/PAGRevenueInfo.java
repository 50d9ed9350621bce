/*
 * Stand-in for the Pangle ad SDK (ad services are not rebuilt here): the revenue of a loaded ad,
 * holding the winning source's price.
 */
package com.bytedance.sdk.openadsdk.api.model;

public class PAGRevenueInfo {
    private final PAGAdEcpmInfo winEcpm;

    public PAGRevenueInfo(PAGAdEcpmInfo winEcpm) {
        this.winEcpm = winEcpm;
    }

    public PAGAdEcpmInfo getWinEcpm() {
        return winEcpm;
    }
}
