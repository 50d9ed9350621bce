/*
 * Stand-in for the Mintegral ad SDK (ad services are not rebuilt here): the result of a bid.
 */
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onSuccessed(BidResponsed response);

    void onFailed(String message);
}
