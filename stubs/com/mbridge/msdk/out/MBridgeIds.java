/*
 * Stand-in for the Mintegral ad SDK (ad services are not rebuilt here): the ids of an ad's unit.
 */
package com.mbridge.msdk.out;

public class MBridgeIds {
    private final String unitId;

    MBridgeIds(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }
}
