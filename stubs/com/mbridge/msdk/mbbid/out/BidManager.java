/*
 * Stand-in for the Mintegral ad SDK (ad services are not rebuilt here): one bid for a unit. bid
 * answers on the main looper with a won bid at the unit's price, or a failure, as adnet.AdNetworks
 * says for the unit.
 */
package com.mbridge.msdk.mbbid.out;

import adnet.AdNetworks;

public class BidManager {
    private final String unitId;
    private BidListennning listener;

    /**
     * Drops placementId, which Mintegral's bid request also carries.
     */
    public BidManager(String placementId, String unitId) {
        this.unitId = unitId;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        AdNetworks.load(unitId, () -> listener.onSuccessed(new BidResponsed(unitId, AdNetworks.price(unitId))),
                () -> listener.onFailed("no fill"));
    }
}
