/*
 * Defines the single callback through which RemoteBidRequest hands back its list of bid results,
 * which is empty when there is no answer.
 */
package com.jh.biddingkit.remote;

import java.util.List;

import bidding.BidResult;

/**
 * The answer of one bid server round: a result per platform that bid, none on a failure or a
 * timeout.
 */
public interface RemoteBidCallback {
    void onAuctionBack(List<BidResult> bidResults);
}
