/*
 * Parses the platform's custom params once in the constructor and clamps each to a usable range.
 * After that only two values change: the cached-ad count and the shown flag. Callers read the
 * limits through getters and set the count with updateCurrentCacheCount. When a config is
 * replaced, resetConfig carries both values over.
 */
package explore;

import com.common.common.utils.CommonUtils;

import adconfig.PlatDistribConfig;

/**
 * One platform of a repeat-explore placement: how many of its ads are cached and may be, how its
 * floor climbs after a load and steps down after a failure, how many step-downs it takes before
 * it asks at floor 0, and whether an ad was shown while its request was out. The settings are
 * the platform's own custom params, the same for every ad type.
 */
public class PlatCacheState {
    private final PlatDistribConfig config;
    private final double upExploreRate;
    private final double downExploreRate;
    private final int maxCacheCount;
    private final int maxReqFailTimes;
    private int currentCacheCount;
    private boolean hasAdShow;

    public PlatCacheState(PlatDistribConfig config, int adzType) {
        this.config = config;
        double up = CommonUtils.toDouble(config.customParams.get("up_explore_rate"), 1.2);
        // A rate of 1 or below falls back to 1.2, so 1.0 becomes 1.2 while 1.5 stays 1.5.
        upExploreRate = up > 1 ? up : 1.2;
        double down = CommonUtils.toDouble(config.customParams.get("down_explore_rate"), 0.8);
        // Only values strictly between 0 and 1 are kept, so 1 and 0 both become 0.8.
        downExploreRate = down > 0 && down < 1 ? down : 0.8;
        int cache = CommonUtils.toInt(config.customParams.get("cache_number"), 3);
        // A count of 0 or less falls back to 3, so the cache limit is always at least 1.
        maxCacheCount = cache > 0 ? cache : 3;
        maxReqFailTimes = CommonUtils.toInt(config.customParams.get("max_req_fail_times"), 3);
    }

    /** A new config of the same platform keeps what the old state counted. */
    public void resetConfig(PlatCacheState old) {
        // Only these two values move over, and the new state keeps its own parsed rates and
        // limits. old must not be null, because it is dereferenced here.
        currentCacheCount = old.currentCacheCount;
        hasAdShow = old.hasAdShow;
    }

    public PlatDistribConfig getConfig() {
        return config;
    }

    public int getPlatId() {
        return config.platId;
    }

    public double getUpExploreRate() {
        return upExploreRate;
    }

    public double getDownExploreRate() {
        return downExploreRate;
    }

    public int getCurrentCacheCount() {
        return currentCacheCount;
    }

    public void updateCurrentCacheCount(int count) {
        currentCacheCount = count;
    }

    public int getMaxCacheCount() {
        return maxCacheCount;
    }

    public int getMaxReqFailTimes() {
        return maxReqFailTimes;
    }

    public boolean hasAdShow() {
        return hasAdShow;
    }

    public void setHasAdShow(boolean hasAdShow) {
        this.hasAdShow = hasAdShow;
    }
}
