/*
 * Stand-in for the Mintegral ad SDK (ad services are not rebuilt here): why a bid lost.
 */
package com.mbridge.msdk.mbbid.out;

public class BidLossCode {
    private final String reason;

    private BidLossCode(String reason) {
        this.reason = reason;
    }

    public static BidLossCode bidPriceNotHighest() {
        return new BidLossCode("price not highest");
    }

    @Override
    public String toString() {
        return reason;
    }
}
