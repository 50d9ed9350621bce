/*
 * Plain data holder for one platform entry. BaseBidController2 matches entries to adapters by
 * platId and treats platType 2 as an offline platform.
 */
package adconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One platform of a placement: its ids ("appId,unitId" as the network needs them), its reference
 * price, priority and limits. Bidders get one built from their BidPlatConfig.
 */
public class PlatDistribConfig {
    public int platId;
    public String adIdVals = "";
    public double price;
    public int priority;
    /** The group a group controller requests the platform in, from 1. */
    public int groupId;
    public int ensure;
    public int initBidGroup;
    public int floorBidGroup;
    public int platType;
    public double rate;
    public double sharePercent;
    public int timesLimit;
    public double reqInter;
    public int showOutTime;
    public int adzPlat;
    public int closeAutoRetry;
    /**
     * Starts empty and never null, as does customParams.
     */
    public List<VirIdsInfo> admobPlatVirIds = new ArrayList<>();
    public HashMap<String, String> customParams = new HashMap<>();
}
