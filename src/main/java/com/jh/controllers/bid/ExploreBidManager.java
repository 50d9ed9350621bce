/*
 * Runs one floor-price probe per platform group. startBidExplore creates a bidder at the group's
 * next floor, registers it in the shared requestAdapters map and remembers its floor; server-side
 * bidders then go through a one-platform RemoteBidRequest. notifyBidCompletion compares the price
 * with the floor and either loads the winner or ends it as lost. notifyRequestCompletion clears
 * the bidder and feeds its floor and outcome back to every group holding its platform. The
 * bidFloors map links these calls: an adapter missing from it is ignored.
 */
package com.jh.controllers.bid;

import com.ads.controllers.DAUClusterBidController;
import com.jh.adapters.AdPlatAdapter;
import com.jh.biddingkit.remote.RemoteBidRequest;
import com.jh.utils.LogUtil;
import com.utils.AdsBidType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import bidding.BidRequest;
import bidding.BidResult;
import bidgroup.PlatBidGroup;

/**
 * Explores the bid price of the platforms that bid at floors: each group bids alone at its next
 * floor; a bid at or above the floor wins and loads, and the load result moves the group's floor
 * up or down for its next bid.
 */
public class ExploreBidManager {
    private Map<Integer, PlatBidGroup> groups;
    /**
     * The same map objects the caller passes in, so bidders added or removed here are visible to
     * the controller and the reverse.
     */
    private final ConcurrentHashMap<Integer, AdPlatAdapter> requestAdapters;
    private final ConcurrentHashMap<Integer, AdPlatAdapter> cacheAdapters;
    private final DAUClusterBidController controller;
    private final String adType;
    /**
     * Floor each explored bidder was asked to beat. An entry exists from startBidExplore until
     * notifyRequestCompletion, so its presence marks a bidder as this manager's and still running.
     */
    private final Map<AdPlatAdapter, Double> bidFloors = new ConcurrentHashMap<>();
    private double timeoutSec;
    private double upExplore;

    public ExploreBidManager(Map<Integer, PlatBidGroup> groups, ConcurrentHashMap<Integer, AdPlatAdapter> requestAdapters,
                             ConcurrentHashMap<Integer, AdPlatAdapter> cacheAdapters, double timeoutSec,
                             DAUClusterBidController controller, String adType, boolean customExplore, double upExplore) {
        this.requestAdapters = requestAdapters;
        this.cacheAdapters = cacheAdapters;
        this.controller = controller;
        this.adType = adType;
        resetConfig(groups, timeoutSec, customExplore, upExplore);
    }

    /**
     * New settings take effect at the next startBidExplore; a bidder already running keeps its
     * recorded floor but reports its result to the groups set here.
     */
    public void resetConfig(Map<Integer, PlatBidGroup> groups, double timeoutSec, boolean customExplore, double upExplore) {
        this.groups = groups;
        this.timeoutSec = timeoutSec;
        this.upExplore = upExplore;
    }

    /** Each group that is neither bidding nor cached bids at its next floor. */
    public void startBidExplore(double exploredPrice) {
        for (PlatBidGroup group : groups.values()) {
            if (busy(group)) {
                continue;
            }
            // exploredPrice and upExplore are passed to the group, which chooses the floor.
            double floor = group.getNextFloor(exploredPrice, upExplore);
            AdPlatAdapter adapter = controller.createBidAdapter(group.getPlatConfig(floor));
            // If no bidder can be built for that floor, the group is skipped this round and
            // nothing is recorded for it.
            if (adapter == null) {
                continue;
            }
            // The floor is recorded and the bidder registered before handleBidder runs, so a price
            // that arrives during or right after the bid already finds its floor in
            // notifyBidCompletion.
            adapter.setFloorPrice(floor);
            bidFloors.put(adapter, floor);
            requestAdapters.put(adapter.getAdPlatId(), adapter);
            LogUtil.LogDByDebug(adType + " explore " + group + " at " + floor);
            BidRequest request = adapter.handleBidder();
            // C2S bidders get their price on the client; every other kind sends the BidRequest
            // built by handleBidder to the bid server.
            if (adapter.getBiddingType() != AdsBidType.C2S) {
                bidAtServer(adapter, request);
            }
        }
    }

    /**
     * A group is busy when any of its platforms is already requesting or already cached. This
     * keeps a group from having two bidders at once or bidding while it holds a ready ad.
     */
    private boolean busy(PlatBidGroup group) {
        for (Integer platId : requestAdapters.keySet()) {
            if (group.contains(platId)) {
                return true;
            }
        }
        for (Integer platId : cacheAdapters.keySet()) {
            if (group.contains(platId)) {
                return true;
            }
        }
        return false;
    }

    private void bidAtServer(AdPlatAdapter adapter, BidRequest request) {
        // A bidder that built no request counts as a failed load, so its group's floor moves down.
        if (request == null) {
            notifyRequestCompletion(adapter, false);
            return;
        }
        // A one-entry map keyed by platform id, sent with the timeout current at this moment.
        ConcurrentHashMap<Integer, BidRequest> requests = new ConcurrentHashMap<>();
        requests.put(adapter.getAdPlatId(), request);
        new RemoteBidRequest(requests, adapter.getBiddingType(), timeoutSec).startRemoteAction(results -> {
            for (BidResult result : results) {
                // BidResult carries the platform id as a string, so platform 123 matches "123".
                // The first match goes to the adapter, and no match, including the empty list from
                // an error or timeout, counts as a failed load.
                if (String.valueOf(adapter.getAdPlatId()).equals(result.getPlatformId())) {
                    adapter.onBidResult(result);
                    return;
                }
            }
            notifyRequestCompletion(adapter, false);
        });
    }

    /** A bid price came: at or above its floor it wins and loads, else the group steps down. */
    public void notifyBidCompletion(AdPlatAdapter adapter) {
        Double floor = bidFloors.get(adapter);
        // Not an explore bidder, or one that has already completed, so the price is ignored.
        if (floor == null) {
            return;
        }
        double price = adapter.getAdPrice();
        // A price must be positive as well as at or above the floor. With floor 2.0, a price of
        // 2.5 wins and loads at 2.5, while 1.8 loses and is reported at 2.0. A price of 0 never
        // wins, even against a floor of 0.
        if (price > 0 && price >= floor) {
            adapter.receiveBidResult(true, price, "", null);
            adapter.handle(0);
        } else {
            adapter.receiveBidResult(false, floor, "", new HashMap<>());
            notifyRequestCompletion(adapter, false);
        }
    }

    /** The explored bidder finished: loaded moves its group's floor up, failed moves it down. */
    public void notifyRequestCompletion(AdPlatAdapter adapter, boolean loaded) {
        // The floor is removed first, so a second completion for the same adapter returns early
        // and never adjusts the groups twice.
        Double floor = bidFloors.remove(adapter);
        // Removes the entry only while it still maps to this adapter, so a newer bidder of the
        // same platform stays registered.
        requestAdapters.remove(adapter.getAdPlatId(), adapter);
        if (floor == null) {
            return;
        }
        // If the platform belongs to more than one group, each of them is adjusted.
        for (PlatBidGroup group : groups.values()) {
            if (group.contains(adapter.getAdPlatId())) {
                group.onResult(floor, loaded, upExplore);
            }
        }
        // A failed bidder is finished here; a loaded one is kept as a ready ad.
        if (!loaded) {
            adapter.finish();
        }
    }
}
