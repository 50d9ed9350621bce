/*
 * Plain data holder for one placement. Every field is public and mutable, and the lists and map
 * start empty rather than null, so readers can iterate without checks.
 */
package adconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One ad placement as the placements file gives it: its platforms by price (adPlatDistribConfigs),
 * the outer platforms, and the bidders. Times are in seconds.
 */
public class AdzConfig {
    public String adzCode;
    public int adzType;
    public String adzId;
    public int reqOpzRule;
    public int setId;
    public int flowGroupId;
    public int rotaId;
    /** ConfigConstants.CUSTOM_ADZ_UNION_TYPE for platforms set up by hand. */
    public int adzUnionType;
    public double skipOutTime;
    public double reqOutTime;
    public double reqInterTime;
    public double floorPrice;
    public double bidTimeOut;
    /**
     * Free-form string settings by name; BaseBidController2 reads "api_show_interval" from here.
     */
    public HashMap<String, String> customParams = new HashMap<>();
    public List<PlatDistribConfig> adPlatDistribConfigs = new ArrayList<>();
    public List<PlatDistribConfig> outAdPlatDistribConfigs = new ArrayList<>();
    public List<BidPlatConfig> bidPlatVirIds = new ArrayList<>();
    /** The codes of the placements that share their cache with this one. */
    public List<String> sharedCachePoolCode = new ArrayList<>();
}
