/*
 * Plain data holder for one bidder. adIdVals starts as an empty string and the list and map start
 * empty, so none of them is null unless a caller sets it so.
 */
package adconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One bidder of a placement; floorPrice 0 bids directly, another floor joins the platform's
 * explore group.
 */
public class BidPlatConfig {
    public int platformId;
    public int openRtb;
    public int materialType;
    public int adzType;
    public String adIdVals = "";
    public double floorPrice;
    public double rate;
    public double sharePercent;
    public int timesLimit;
    public double reqInter;
    public int showTimeOut;
    public int platType;
    public int adzPlat;
    public int closeAutoRetry;
    /**
     * Starts empty, like customParams below.
     */
    public List<VirIdsInfo> platVirIds = new ArrayList<>();
    public HashMap<String, String> customParams = new HashMap<>();
}
