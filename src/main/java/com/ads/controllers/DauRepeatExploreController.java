/*
 * Loads, caches and shows full-screen ads for one ad slot. Loaded adapters are pooled in
 * cacheAdapters, and the highest-priced eligible one is shown. Configured platforms are split into
 * a floor group (floorBidGroup 1) and an explore group. Each repeat platform in either group runs
 * a chain of single requests through startNewAdapterRequest, tracked in requestingAdapters: a
 * success raises the next floor price by the up rate, a failure lowers it by the down rate, and
 * after the allowed number of failures the floor drops to zero. Out-platform adapters live in
 * separate online and offline maps and are re-requested through handle instead. The load, fail,
 * close and start callbacks drive those chains and the cache counts, and mExploratoryPrice is
 * saved with the last shown platform so that a later session's first explore request starts from
 * it.
 */
package com.ads.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import adconfig.AdzConfig;
import adconfig.PlatDistribConfig;
import explore.PlatCacheState;
import explore.PlatExtraParam;

import com.common.common.utils.CommonUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.jh.adapters.AdPlatAdapter;
import com.jh.sdk.AdsSceneManager;
import com.jh.utils.LogUtil;
import com.jh.utils.MaxBidManager;
import com.jh.utils.TimeTaskManager;
import com.utils.AdsBidType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DauRepeatExploreController extends DAUClusterBidController  {

    /**
     * Prefix for every message written by log, followed by AdType.
     */
    String logTag = "DAURepeatExploreController";
    /**
     * Fallback show timeout in milliseconds (4 s), returned by getShowOutTime when no adapter is
     * showing.
     */
    private int SHOW_TIME = 4 * 1000;
    /**
     * Created on the main looper in initAd, so anything posted to it runs on the UI thread.
     */
    public Handler mHandler;
    /**
     * 超过展示时间没有展示则移除
     */
    protected Runnable TimeShowRunnable = new Runnable() {
        // Fires when the showing adapter has not shown within its show time. It notifies that
        // adapter and clears mShowAdapter so it no longer counts as showing.
        @Override
        public void run() {
            if (mShowAdapter != null) {
                mShowAdapter.notifyShowTimeOut();
                mShowAdapter = null;
            }
        }
    };


    /**
     * Long-lived out-platform adapters keyed by platId, for out configs that are not offline. They
     * are reconfigured in place on each config change rather than recreated.
     */
    HashMap<Integer, AdPlatAdapter> outPlatAdapters = new HashMap<>();
    /**
     * Same as outPlatAdapters, but holds only the out configs that isOfflineAdPlatDistribConfig
     * marks as offline. These are requested immediately by requestAdapters, without waiting for
     * the time task.
     */
    HashMap<Integer, AdPlatAdapter> offlineOutPlatAdapters = new HashMap<>();
    /**
     * Maps a platId to the adapter of its running request chain. A present key means the chain for
     * that platform is in flight, so no second chain is started for it. Each chain's end removes
     * the key.
     */
    HashMap<Integer, AdPlatAdapter> requestingAdapters = new HashMap<>();
    /**
     * Request timeout in milliseconds, given to every adapter this controller creates.
     */
    private int skipOutTime;
    /**
     * 探价组平台配置
     */
    private Map<Integer, PlatCacheState> mExplorePlatConfigs = new LinkedHashMap<>();
    /**
     * 保底组平台配置
     */
    private Map<Integer, PlatCacheState> mFloorPlatConfigs = new LinkedHashMap<>();

    // 探价组当前缓存数
    private int mExploreCacheCount;

    /**
     * 探价组的最大缓存数量
     */
    private int maxCacheCount;

    /**
     * Set by the first WTF load so that the extra explore request in onAdLoaded is launched at
     * most once. Nothing in this class resets it.
     */
    private boolean isCacheExploratoryPrice;

    /**
     * 是否已开始请求广告
     */
    private boolean isRequestAds;

    /**
     * Platform that showed last, read from preferences. requestExploreAdapters starts its chain on
     * this platform when it is still in the explore group.
     */
    private int mLastShowPlatId;

    /**
     * Both preference keys are prefixed with AdType, so each ad type keeps its own last price and
     * platform.
     */
    private static String LAST_SHOW_PLAT_PRICE = "LAST_SHOW_PLAT_PRICE";
    private static String LAST_SHOW_PLAT_ID = "LAST_SHOW_PLAT_ID";

    /**
     * Runs the base init first, then reads the timeout and the persisted show state in initAd.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        initAd();
    }

    private void initAd() {
        // config.skipOutTime is in seconds and is truncated to whole milliseconds. For example,
        // 12.5 gives 12500, which is below 30000 and is therefore replaced by 60000, while 45
        // stays 45000.
        skipOutTime = new Double(config.skipOutTime * 1000.0).intValue();
        if (skipOutTime < 30 * 1000) {
            skipOutTime = 60 * 1000;// 请求超时小于30秒时，设置为60秒
        }
        mHandler = new Handler(Looper.getMainLooper());
        // The price is stored as a string; a missing or unparseable value becomes 0.0. A value of
        // 0 makes requestExploreAdapters fall back to the configured platform price.
        mExploratoryPrice = CommonUtils.toDouble(SharedPreferencesUtil.getInstance().getString(AdType + LAST_SHOW_PLAT_PRICE, "0"
        ), 0.0);
        mLastShowPlatId = SharedPreferencesUtil.getInstance().getInt(AdType + LAST_SHOW_PLAT_ID, 0);
        log("上次展示价格 " + mExploratoryPrice + "上次展示平台 " + mLastShowPlatId
        );
    }


    /**
     * 获取这个ad的广告配置是否包含 离线
     *
     * @return
     */
    private boolean isOfflineControl() {
        // Only adzType 1 and 4 have a control key. Any other type, a missing value, or any value
        // other than "1" means offline control is off.
        int adzType = config.adzType;
        String keyName = "";
        if (adzType == 1) {
            keyName = "int_api_offline_control";
        } else if (adzType == 4) {
            keyName = "rv_api_offline_control";
        }
        if (TextUtils.isEmpty(keyName)) {
            return false;
        }
        String controlValue = config.customParams.get(keyName);
        if (!TextUtils.isEmpty(controlValue)) {
            return controlValue.equals("1");
        }
        return false;
    }

    /**
     * Reports this slot's cached prices for another slot's second-price calculation, or null when
     * the adapter is null or maxbid_report is not 1 (a missing value defaults to 1).
     * second_price_max is the highest cached price. second_price_backup is the highest price among
     * cached adapters in a different priceAdzPlat group, together with the stored backup price of
     * same-group adapters that are max platforms. Example: the caller is in group 2, A is in group
     * 1 at 3.0, and B is a group-2 max platform at 5.0 with backup 2.5; the result is max 5.0 and
     * backup 3.0.
     */
    @Override
    public HashMap<String, Double> getIntVideoSecondPrice(AdPlatAdapter adapter) {
        if (adapter == null) {
            return null;
        }
        //视频、插屏支持设置
        String maxbid_report = config.customParams.get("maxbid_report");
        long maxbidLong = CommonUtils.toLong(maxbid_report, 1L);
        if (maxbidLong == 1) {
            double additionMaxPrice = 0;// 缓存中的最大价格
            double additionMaxBackUpPrice = 0;// 根据不同的组分出最大备用价格
            int priceAdzPlat = adapter.getPriceAdzPlat();
            Collection<AdPlatAdapter> adapterList = cacheAdapters.values();
            for (AdPlatAdapter cacheAdapter : adapterList) {
                if (cacheAdapter == null) {
                    continue;
                }
                double price = cacheAdapter.getAdPrice();
                // maxPrice
                additionMaxPrice = Math.max(additionMaxPrice, price);
                // backUP
                if (cacheAdapter.getPriceAdzPlat() != priceAdzPlat) {
                    additionMaxBackUpPrice = Math.max(additionMaxBackUpPrice, price);
                } else {
                    // 如果为最大值取 backUp
                    if (cacheAdapter.isMaxPlat()) {
                        additionMaxBackUpPrice = Math.max(additionMaxBackUpPrice, cacheAdapter.second_max_bid_price_backup);
                    }
                }

            }
            HashMap<String, Double> map = new HashMap<>();
            map.put("second_price_max", additionMaxPrice);
            map.put("second_price_backup", additionMaxBackUpPrice);
            return map;
        }

        return null;
    }

    /**
     * Empty hook, called whenever a removal leaves cacheAdapters empty.
     */
    protected void setVideoStateCallBack() {

    }


    protected void log(String msg) {
        LogUtil.LogDByDebug(logTag + "-" + AdType + "-" + msg);
    }


    /**
     * The showing adapter's own timeout wins; SHOW_TIME applies only when nothing is showing.
     */
    protected int getShowOutTime() {
        if (mShowAdapter != null) {
            return mShowAdapter.getShowOutTime();
        }
        return SHOW_TIME;
    }

    /**
     * True as soon as anything is cached, even an entry that selectAdapter would skip or that has
     * stopped being loaded.
     */
    public boolean isLoaded() {
        return !cacheAdapters.isEmpty();
    }

    public boolean isRequestAds() {
        return isRequestAds;
    }

    public void pause() {
        if (mShowAdapter != null) {
            mShowAdapter.onPause();
        }
    }

    public void resume() {
        if (mShowAdapter != null) {
            mShowAdapter.onResume();
        }
    }

    /**
     * Returns the price of the best cached adapter that is still loaded, or 0 when none is
     * selectable. An unloaded pick is dropped from the cache (and re-requested if it is an ensure
     * platform), then the method recurses, so each pass shrinks the cache by the removed entry.
     */
    public Double getBestCachePrice() {
        AdPlatAdapter adapter = selectAdapter();
        if (adapter == null) {
            return 0D;
        }

        if (adapter.isLoaded()) {
            return adapter.getAdPrice();
        }

        removeAdapterFromCache(adapter);
        if (cacheAdapters.isEmpty()) {
            setVideoStateCallBack();
        }
        if (adapter.getAdPlatConfig().ensure == 1) {
            adapter.handle(0);
        }
        return getBestCachePrice();
    }

    /**
     * Swaps in the new config and rebuilds the adapter sets. Re-requests run only after load has
     * set isRequestAds. Here the floor group uses mExploratoryPrice as its floor instead of 0.
     */
    @Override
    public void reSetConfig(AdzConfig config) {
        log("reSetConfig " + config);
        this.config = config;
        setRequestAdAdapter();
        if (isRequestAds) {
            requestAdaptersOutPlat();
            requestOfflineAdaptersOutPlat();
            requestFloorAdapters(false);
        }
    }


    //拿到所有的聚合id 去加载
    public void load() {
        // Order matters: setRequestAdAdapter builds the platform maps that requestAdapters later
        // walks, and getCustomParam sets the explore cache limit checked by every explore request.
        isRequestAds = true;
        setRequestAdAdapter();
        getCustomParam();
        requestAdapters();
    }

    private void getCustomParam() {
        if (config != null) {
            // cache_number defaults to 3, and zero or negative values also fall back to 3. For
            // example, "5" gives 5 and "0" gives 3.
            int cache_number = CommonUtils.toInt(config.customParams.get("cache_number"), 3);
            maxCacheCount = cache_number;
            maxCacheCount = maxCacheCount > 0 ? maxCacheCount : 3;
            log("cache_number " + maxCacheCount);
        }
    }

    /**
     * Works on copies of the config lists, so the in-place priority sort in addNewPlatAdapter
     * leaves config's own lists untouched. A null config yields empty lists, which empties both
     * group maps and clears both out-platform maps. Old out adapters are stopped before the new
     * ones are added.
     */
    private void setRequestAdAdapter() {
        List<PlatDistribConfig> configs = new ArrayList<>();
        List<PlatDistribConfig> outConfigs = new ArrayList<>();
        if (config != null) {
            configs = Collections.synchronizedList(new ArrayList<>(config.adPlatDistribConfigs));
            outConfigs = Collections.synchronizedList(new ArrayList<>(config.outAdPlatDistribConfigs));
        }
        addNewPlatAdapter(configs);
        stopOldOutPlatAdapter(outPlatAdapters, outConfigs, false);
        stopOldOutPlatAdapter(offlineOutPlatAdapters, outConfigs, true);
        addOutPlatAdapter(outConfigs);
        addOfflineOutPlatAdapter(outConfigs);
        setBidConfig();
    }

    /**
     * 增加到广告配置列表
     *
     * @param configs
     */
    private void addNewPlatAdapter(List<PlatDistribConfig> configs) {
        // 增加排序
        Collections.sort(configs, new Comparator<PlatDistribConfig>() {
            // Sorts by ascending priority, so the LinkedHashMaps built below iterate the lowest
            // priority value first. requestExploreAdapters and requestNewExplorePlat rely on that
            // order.
            @Override
            public int compare(PlatDistribConfig o1, PlatDistribConfig o2) {
                return o1.priority - o2.priority;
            }
        });
        // New maps replace the old ones wholesale. A platform that stays configured gets its
        // previous PlatCacheState copied in through resetConfig; a platform that was dropped
        // simply disappears.
        Map<Integer, PlatCacheState> floorPlatConfigs = new LinkedHashMap<>();
        Map<Integer, PlatCacheState> explorePlatConfigs = new LinkedHashMap<>();
        for (PlatDistribConfig item : configs) {
            if (item == null) {
                continue;
            }
            if (item.floorBidGroup == 1) {
                // 保底组
                PlatCacheState cacheState = new PlatCacheState(item, config.adzType);
                if (mFloorPlatConfigs.containsKey(item.platId)) {
                    cacheState.resetConfig(mFloorPlatConfigs.get(item.platId));
                }
                floorPlatConfigs.put(item.platId, cacheState);
            } else {
                // 探价组
                PlatCacheState cacheState = new PlatCacheState(item, config.adzType);
                if (mExplorePlatConfigs.containsKey(item.platId)) {
                    cacheState.resetConfig(mExplorePlatConfigs.get(item.platId));
                }
                explorePlatConfigs.put(item.platId, cacheState);
            }
        }
        mFloorPlatConfigs = floorPlatConfigs;
        mExplorePlatConfigs = explorePlatConfigs;
    }


    /**
     * An adapter is requested only when it is not already requesting, has not already succeeded,
     * is not the one on screen, and is not waiting on a reload.
     */
    private boolean canNormalRequestAd(AdPlatAdapter adapter) {
        return !adapter.getStateRequest() && !adapter.getStateSuccess() && adapter != mShowAdapter && !adapter.reloading;
    }

    //拿到所有的聚合id 去加载
    private void requestAdapters() {
        // Offline out platforms start at once. Everything else waits until the time task
        // registered under this controller's toString fires. Then out platforms are requested, the
        // floor group is requested at floor 0, and one explore chain is started.
        log(" requestAdapters:" + AdType);
        requestOfflineAdaptersOutPlat();
        TimeTaskManager.getInstance().addTimeTask(this.toString(), new TimeTaskManager.TaskTimeDownListener() {

            @Override
            public void taskTimeDown() {
                log(" net controller time down :");
                setRequestBid();
                requestAdaptersOutPlat();
                requestFloorAdapters(true);
                requestExploreAdapters();
            }
        });
    }

    /**
     * 发起探价组请求,从上次展示价格开始探价，没有上次展示价格则使用配置价格
     */
    private void requestExploreAdapters() {
        // Starts exactly one explore chain. It uses the last shown platform if that platform is in
        // the explore group, otherwise the first one in priority order. With a stored last price
        // of 2.0 and an up rate of 1.2, the floor becomes 2.4. Without a stored price, the
        // platform's configured price is used unchanged.
        if (mExplorePlatConfigs == null || mExplorePlatConfigs.isEmpty()) {
            return;
        }
        PlatCacheState cacheState = null;
        if (mExplorePlatConfigs.containsKey(mLastShowPlatId)) {
            cacheState = mExplorePlatConfigs.get(mLastShowPlatId);
        } else {
            cacheState = mExplorePlatConfigs.values().iterator().next();
        }
        double upRate;
        if (mExploratoryPrice > 0) {
            upRate = cacheState.getUpExploreRate();
            startNewAdapterRequest(cacheState, mExploratoryPrice * upRate);
        } else {
            upRate = 1;
            startNewAdapterRequest(cacheState, cacheState.getConfig().price * upRate);
        }

    }

    /**
     * Starts one chain per floor platform that has no chain in flight and is below its own cache
     * limit. The floor is 0 on the first load (canHandler true) and mExploratoryPrice when called
     * from reSetConfig.
     */
    private void requestFloorAdapters(boolean canHandler) {// true 时以0底价请求
        if (mFloorPlatConfigs != null) {
            Map<Integer, PlatCacheState> localAdPlatConfigs = mFloorPlatConfigs;
            Iterator<Map.Entry<Integer, PlatCacheState>> it = localAdPlatConfigs.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, PlatCacheState> next = it.next();
                PlatCacheState cacheState = next.getValue();
                // 正在请求跳过
                if (requestingAdapters.containsKey(next.getKey())) {
                    continue;
                }
                boolean exceedPlatCache = exceedPlatCache(cacheState);
                if (!exceedPlatCache) {
                    double price = canHandler ? 0 : mExploratoryPrice;
                    startNewAdapterRequest(cacheState, price);
                }
            }
        }
    }

    /**
     * Only online out configs with a known adapter class are kept here. An existing adapter is
     * reconfigured and put back under the same key; a new one gets skipOutTime as its timeout. The
     * map is cleared here only when no out config is given at all.
     */
    private void addOutPlatAdapter(List<PlatDistribConfig> adPlatConfigs) {
        //先处理删除的适配器
        if (adPlatConfigs.size() == 0) {
            outPlatAdapters.clear();
        }
        for (int a = 0; a < adPlatConfigs.size(); a++) {
            PlatDistribConfig platDistribConfig = adPlatConfigs.get(a);
            Class<?> cls = getAdapterClass(platDistribConfig.platId);
            if (cls == null) {
                log("addOutPlatAdapter 无此适配器 : " + platDistribConfig.platId);
                continue;
            }
            if (isOfflineAdPlatDistribConfig(platDistribConfig)) {
                continue;
            }
            if (outPlatAdapters.containsKey(platDistribConfig.platId)) {
                AdPlatAdapter adPlatAdapter = outPlatAdapters.get(platDistribConfig.platId);
                adPlatAdapter.reSetConfig(config, platDistribConfig);
                outPlatAdapters.put(platDistribConfig.platId, adPlatAdapter);
            } else {
                AdPlatAdapter adapter = newDAUAdsdapter(cls, platDistribConfig);
                if (adapter == null) {
                    continue;
                }
                adapter.setReqOutTime(skipOutTime);
                outPlatAdapters.put(platDistribConfig.platId, adapter);
            }
        }
    }

    /**
     * Mirror of addOutPlatAdapter that keeps only the offline configs, so each out config ends up
     * in exactly one of the two maps.
     */
    private void addOfflineOutPlatAdapter(List<PlatDistribConfig> adPlatConfigs) {
        //先处理删除的适配器
        if (adPlatConfigs.size() == 0) {
            offlineOutPlatAdapters.clear();
        }
        for (int a = 0; a < adPlatConfigs.size(); a++) {
            PlatDistribConfig platDistribConfig = adPlatConfigs.get(a);
            Class<?> cls = getAdapterClass(platDistribConfig.platId);
            if (cls == null) {
                log("addOutPlatAdapter 无此适配器 : " + platDistribConfig.platId);
                continue;
            }
            if (!isOfflineAdPlatDistribConfig(platDistribConfig)) {
                continue;
            }
            if (offlineOutPlatAdapters.containsKey(platDistribConfig.platId)) {
                AdPlatAdapter adPlatAdapter = offlineOutPlatAdapters.get(platDistribConfig.platId);
                adPlatAdapter.reSetConfig(config, platDistribConfig);
                offlineOutPlatAdapters.put(platDistribConfig.platId, adPlatAdapter);
            } else {
                AdPlatAdapter adapter = newDAUAdsdapter(cls, platDistribConfig);
                if (adapter == null) {
                    continue;
                }
                adapter.setReqOutTime(skipOutTime);
                offlineOutPlatAdapters.put(platDistribConfig.platId, adapter);
            }
        }
    }

    /**
     * 请求外部平台适配器
     */
    private void requestAdaptersOutPlat() {
        // Each adapter that passes canNormalRequestAd is requested with handle(0); the rest are
        // left alone.
        if (outPlatAdapters.isEmpty()) {
            return;
        }
        log("requestAdaptersOutPlat ");
        for (HashMap.Entry<Integer, AdPlatAdapter> entry : outPlatAdapters.entrySet()) {
            AdPlatAdapter adapter = entry.getValue();
            if (canNormalRequestAd(adapter)) {
                log("requestAdaptersOutPlat platId " + adapter.getAdPlatId());
                adapter.handle(0);
            }
        }
    }

    /**
     * 请求离线外部平台适配器
     */
    private void requestOfflineAdaptersOutPlat() {
        // Same as requestAdaptersOutPlat, but for the offline map.
        if (offlineOutPlatAdapters.isEmpty()) {
            return;
        }
        log("requestOfflineAdaptersOutPlat ");
        for (HashMap.Entry<Integer, AdPlatAdapter> entry : offlineOutPlatAdapters.entrySet()) {
            AdPlatAdapter adapter = entry.getValue();
            if (canNormalRequestAd(adapter)) {
                log("requestOfflineAdaptersOutPlat platId " + adapter.getAdPlatId());
                adapter.handle(0);
            }
        }
    }

    //----------------------------------------------
    // 广告回调
    //----------------------------------------------

    /**
     * 通知竞价成功
     */
    public void onAdBidPrice(AdPlatAdapter adapter) {
        // Bid price callbacks go straight to the base class; they do not touch the repeat chains.
        notifyBidSuccess(adapter);
    }

    /**
     * Any load above mExploratoryPrice raises it. Non-WTF adapters are cached under their plat id
     * and reported to the bid flow. A WTF adapter is cached under a unique key and has its reload
     * counter reset. If it is a repeat platform, its counts are updated and its chain continues.
     * When its platform state is gone, the chain ends and another explore platform is tried.
     */
    public void onAdLoaded(final AdPlatAdapter adapter) {
        log(" onAdLoaded " + adapter.getAdPlatId() + " price " + adapter.getAdPrice());
        if (adapter.getAdPrice() > mExploratoryPrice) {
            saveMaxFloorPrice(adapter.getAdPrice());
        }
        if (adapter.getBiddingType() != AdsBidType.WTF) {
            cacheAdapters.put(adapter.getAdPlatId(), adapter);
            notifyBidLoadComplete(adapter, true);
        } else {
            addCacheAdapter(adapter);
            adapter.reLoadTime = 0;
            if (!isRepeatPlat(adapter)) {
                return;
            }
            PlatCacheState cacheState = null;
            boolean isExplore = isExplorePlat(adapter);
            if (isExplore) {
                cacheState = mExplorePlatConfigs.get(adapter.getAdPlatId());
                // Counted even when the platform's state is missing. removeAdapterFromCache makes
                // the matching decrement when this entry leaves the cache.
                mExploreCacheCount++;
            } else {
                cacheState = mFloorPlatConfigs.get(adapter.getAdPlatId());
            }

            if (cacheState != null) {
                countCache(cacheState, true);
                dealSuccessRotaRequest(adapter, cacheState, isExplore);
            } else{
                requestingAdapters.remove(adapter.getAdPlatId());
                if (isExplore && !exceedMaxCache()) {
                    // Type 0 bases the next explore floor on mExploratoryPrice times the chosen
                    // platform's up rate.
                    requestNewExplorePlat(0, adapter.getAdPrice());
                }
            }
            // 保证广告流程中只会发起一条
            if (!isCacheExploratoryPrice) {
                isCacheExploratoryPrice = true;
                if (!exceedMaxCache()) {
                    log("发起第二条探价组探价");
                    // Type -1 bases the floor on this ad's own price times the next platform's up
                    // rate. For example, a 1.5 load with a 1.2 rate gives 1.8.
                    requestNewExplorePlat(-1, adapter.getAdPrice());
                }
            }
        }
    }

    /**
     * WTF repeat platforms either continue their chain through dealFailRotaRequest or, when their
     * state is gone, end the chain and start another explore platform at its configured price
     * (type 1). Other WTF adapters retry with a delay that grows by 30 s per failure. Non-WTF
     * failures go back to the bid flow.
     */
    public void onAdFailedToLoad(final AdPlatAdapter adapter) {
        log("onAdFailedToLoad adapter " + adapter.getAdPlatId());
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            if (isRepeatPlat(adapter)) {
                PlatCacheState cacheState = null;
                boolean isExplore = isExplorePlat(adapter);
                if (isExplore) {
                    cacheState = mExplorePlatConfigs.get(adapter.getAdPlatId());

                } else {
                    cacheState = mFloorPlatConfigs.get(adapter.getAdPlatId());
                }
                if (cacheState != null) {
                    dealFailRotaRequest(adapter, cacheState, isExplore);
                } else {
                    requestingAdapters.remove(adapter.getAdPlatId());
                    if (isExplore && !exceedMaxCache()) {
                        requestNewExplorePlat(1, adapter.getAdPrice());
                    }
                }
            } else {
                adapter.reLoadTime++;
                // Linear backoff: the first failure waits 30000 ms, the second 60000 ms, and so
                // on, until onAdLoaded resets the counter.
                long reqOutTime = adapter.reLoadTime * 30000;
                adapter.reLoad(reqOutTime);
            }
        } else {
            notifyBidLoadComplete(adapter, false);
        }
    }

    /**
     * Clears the showing adapter and closes its bid before anything else. Bidding adapters stop
     * there. Ensure adapters that are out platforms reload at once with a fresh counter; ensure
     * adapters are never repeat platforms, so they also stop before the chain logic.
     */
    public void onAdClosed(AdPlatAdapter adapter) {
        log("onAdClosed " + adapter.getAdPlatId());
        mShowAdapter = null;
        super.closeBid(adapter);
        if (adapter.isBidding()) {
            return;
        }
        if (adapter.getAdPlatConfig().ensure == 1 && containsOutPlat(adapter)) {
            adapter.reLoadTime = 0;
            adapter.reLoad(0);
        }
        if (!isRepeatPlat(adapter)) {
            return;
        }
        PlatCacheState cacheState = null;
        boolean isExplore = isExplorePlat(adapter);
        if (isExplore) {
            cacheState = mExplorePlatConfigs.get(adapter.getAdPlatId());
        } else {
            cacheState = mFloorPlatConfigs.get(adapter.getAdPlatId());
        }
        if (cacheState == null) {
            return;
        }
        dealCloseRotaRequest(adapter, cacheState, isExplore);
    }

    /**
     * 处理广告关闭请求
     *
     * @param adapter
     * @param cacheState
     */
    private void dealCloseRotaRequest(AdPlatAdapter adapter, PlatCacheState cacheState, boolean isExplore) {
        // Every in-flight explore chain is first flagged as having seen a show, so its next result
        // goes through afterShowRequest. An explore platform with no chain in flight restarts only
        // while both it and the explore group are under their cache limits.
        double upRate;
        updateExploreAdShowStatus();
        if (isExplore) {
            if (!requestingAdapters.containsKey(adapter.getAdPlatId())) {
                boolean exceedPlatCache = exceedPlatCache(cacheState);
                if (!exceedPlatCache && !exceedMaxCache()) {
                    upRate = cacheState.getUpExploreRate();
                    startNewAdapterRequest(cacheState, mExploratoryPrice * upRate);
                }
            }
        } else {
            // 单个平台需要缓存如果有聚合缓存的情况 判断聚合缓存的结果
            if (requestingAdapters.containsKey(adapter.getAdPlatId())) {
                cacheState.setHasAdShow(true);
            } else {
                boolean exceedPlatCache = exceedPlatCache(cacheState);
                if (!exceedPlatCache) {
                    double price = cacheState.getCurrentCacheCount() > 0 ? (mExploratoryPrice * cacheState.getUpExploreRate()) : 0;
                    startNewAdapterRequest(cacheState, price);
                }
            }
        }
    }

    /**
     * Handles the first result after a show. Explore: while the group limit allows, the chain
     * restarts at mExploratoryPrice times the up rate. If this platform is full, another explore
     * platform is started and this chain ends. If the group is full, the chain just ends. Floor:
     * the chain restarts (at 0 if nothing is cached) unless the platform is full.
     */
    private void afterShowRequest(PlatCacheState cacheState, boolean explore, AdPlatAdapter adapter) {
        log("存在平台展示 将按照展示后重请求逻辑请求");
        double upRate = cacheState.getUpExploreRate();
        double upPrice = mExploratoryPrice * upRate;
        if (explore) {
            if (!exceedMaxCache()) {
                boolean exceedPlatCache = exceedPlatCache(cacheState);
                if (!exceedPlatCache) {
                    startNewAdapterRequest(cacheState, upPrice);
                    return;
                } else {
                    // Runs before this platform's entry is removed, so the search skips this
                    // platform as still in flight.
                    requestNewExplorePlat(0, 0);
                }
            }
            requestingAdapters.remove(adapter.getAdPlatId());
        } else {
            boolean exceedPlatCache = exceedPlatCache(cacheState);
            if (!exceedPlatCache) {
                double price = cacheState.getCurrentCacheCount() <= 0 ? 0 : upPrice;
                startNewAdapterRequest(cacheState, price);
            } else {
                requestingAdapters.remove(adapter.getAdPlatId());
            }
        }
    }

    /**
     * Only explore platforms are flagged here; in-flight floor chains are flagged individually by
     * dealCloseRotaRequest.
     */
    private void updateExploreAdShowStatus() {
        Set<Integer> keySet = requestingAdapters.keySet();
        Iterator<Integer> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            int next = iterator.next();
            log("正在请求中 " + next);
            PlatCacheState cacheState = null;
            if (mExplorePlatConfigs.containsKey(next)) {
                cacheState = mExplorePlatConfigs.get(next);
            }
            if (cacheState != null) {
                cacheState.setHasAdShow(true);
            }
        }
    }


    /**
     * Decides the next step of a chain after a failure. A full explore group ends explore chains.
     * At floor 0, explore hands over to another platform at its configured price, while floor
     * platforms back off by 30 s per failure. Above 0, the floor is multiplied by the down rate
     * and retried immediately until reLoadTime reaches the maximum, then retried once more at
     * floor 0. Example, with reLoadTime starting at 0, floor 2.0, rate 0.8 and max 2: 1.6, then
     * 1.28, then 0.
     */
    private void repeatRequestFail(AdPlatAdapter adapter, PlatCacheState cacheState, boolean isExplore) {
        if (isExplore && exceedMaxCache()) {
            log("超过最大缓存限制 不发起探价组请求");
            requestingAdapters.remove(adapter.getAdPlatId());
            return;
        }
        PlatExtraParam platExtraParam = adapter.getPlatExtraParam();
        if (platExtraParam == null || platExtraParam.getMaxFloorPrice() == 0) {
            // 底价0还失败，间隔请求
            if (isExplore) {
                // The replacement is chosen while this platform is still in requestingAdapters, so
                // it cannot pick itself.
                requestNewExplorePlat(1, adapter.getAdPrice());
                requestingAdapters.remove(adapter.getAdPlatId());
            } else {
                log("发起间隔请求 " + adapter.getAdPlatId());
                adapter.reLoadTime++;
                long reqOutTime = adapter.reLoadTime * 30000;
                adapter.reLoad(reqOutTime);
            }
        } else {
            if (adapter.reLoadTime >= cacheState.getMaxReqFailTimes()) {
                // 超过最大请求失败次数
                log("达到最大失败 发起底价0请求 " + adapter.getAdPlatId());
                // Resets the counter so the floor-0 retry starts a fresh run of interval backoffs
                // if it also fails.
                adapter.reLoadTime = 0;
                platExtraParam.setMaxFloorPrice(0);
                adapter.reLoad(0);
            } else {
                if (adapter.reLoadTime < cacheState.getMaxReqFailTimes()) {
                    // 发起向下探价
                    log("小于最大失败 发起向下探价" + adapter.getAdPlatId());
                    adapter.reLoadTime++;
                    double curPrice = platExtraParam.getMaxFloorPrice();
                    double newPrice = curPrice * cacheState.getDownExploreRate();
                    platExtraParam.setMaxFloorPrice(newPrice);
                    adapter.reLoad(0);
                }
            }
        }
    }

    /**
     * A pending show flag is consumed here, so only one result per show takes the after-show path.
     */
    private void dealFailRotaRequest(AdPlatAdapter adapter, PlatCacheState cacheState, boolean isExplore) {
        if (cacheState.hasAdShow()) {
            cacheState.setHasAdShow(false);
            afterShowRequest(cacheState, isExplore, adapter);
        } else {
            repeatRequestFail(adapter, cacheState, isExplore);
        }
    }

    /**
     * After a success the next floor is this ad's price times the up rate; for example, 1.5 at 1.2
     * gives 1.8. Explore chains also need room in the group limit. When this explore platform is
     * full, another explore platform is started and this chain ends. A full floor platform just
     * ends its chain.
     */
    private void repeatRequestSuccess(AdPlatAdapter adapter, PlatCacheState cacheState, boolean isExplore) {
        double upRate;
        if (isExplore) {
            if (!exceedMaxCache()) {
                boolean exceedPlatCache = exceedPlatCache(cacheState);
                if (!exceedPlatCache) {
                    upRate = cacheState.getUpExploreRate();
                    startNewAdapterRequest(cacheState, adapter.getAdPrice() * upRate);
                    return;
                } else {
                    requestNewExplorePlat(0, 0);
                }
            }
            requestingAdapters.remove(adapter.getAdPlatId());
        } else {
            boolean exceedPlatCache = exceedPlatCache(cacheState);
            if (!exceedPlatCache) {
                upRate = cacheState.getUpExploreRate();
                startNewAdapterRequest(cacheState, adapter.getAdPrice() * upRate);
            } else {
                requestingAdapters.remove(adapter.getAdPlatId());
            }
        }
    }

    /**
     * Mirror of dealFailRotaRequest for successful loads.
     */
    private void dealSuccessRotaRequest(AdPlatAdapter adapter, PlatCacheState cacheState, boolean isExplore) {
        if (cacheState.hasAdShow()) {
            cacheState.setHasAdShow(false);
            afterShowRequest(cacheState, isExplore, adapter);
        } else {
            repeatRequestSuccess(adapter, cacheState, isExplore);
        }
    }

    /**
     * Any positive shown price becomes the new mExploratoryPrice, even when it is lower. Price and
     * platform are persisted for the next initAd.
     */
    public void onAdStarted(AdPlatAdapter adapter) {
        saveMaxFloorPrice(adapter.getAdPrice());
        saveShowPlatParam(adapter.getAdPrice(), adapter.getAdPlatId());
    }

    /**
     * onAdSuccessShow is called before the adapter's view is added and its show starts.
     * onAdFailedToShow receives a message string.
     */
    public interface AdShowCallback {
        void onAdSuccessShow(double adPrice);

        void onAdFailedToShow(String msg);
    }


    public void show(AdShowCallback showCallback) {
        // Fails both when the cache is empty and when selectAdapter skips every entry, for example
        // when all cached ads are offline ones.
        if (cacheAdapters.isEmpty()) {
            showCallback.onAdFailedToShow("视频全部播放完");
            return;
        }
        AdPlatAdapter adapter = selectAdapter();
        if (adapter != null) {
            startShow(adapter, showCallback);
        } else {
            showCallback.onAdFailedToShow("视频全部播放完");
        }
    }

    private void startShow(AdPlatAdapter adapter, AdShowCallback showCallback) {
        // Removed before the loaded check, so the cache counts drop whether or not this adapter
        // can show. The second-price calculation then sees only the other cached ads.
        removeAdapterFromCache(adapter);
        if (adapter.isLoaded()) {
            mShowAdapter = adapter;

            showCallback.onAdSuccessShow(adapter.getAdPrice());
            adapter.addFullScreenView();
            setShowAdapterSecondPrice(adapter);
            adapter.startShowAd();
            if (cacheAdapters.isEmpty()) {
                setVideoStateCallBack();
            }
        } else {
            log("startShow show next ");
            // 缓存起来的实时发起请求，然后展示下一个
            boolean isEnsure = adapter.getAdPlatConfig().ensure == 1;
            if (isEnsure) {
                adapter.handle(0);
            } else if ((!isExplorePlat(adapter)) && !requestPlatIdAdapters.containsKey(adapter.getAdPlatId())) {
                adapter.handle(0);
            }
            if (cacheAdapters.isEmpty()) {
                showCallback.onAdFailedToShow("视频全部播放完");
            } else {
                // Recurses through show; each round removes one entry, and the recursion stops
                // when an ad is shown or the cache runs out.
                show(showCallback);
            }
        }
    }

    private void removeAdapterFromCache(AdPlatAdapter adapter) {
        // WTF entries are cached under the unique key stored in PlatExtraParam by addCacheAdapter,
        // so that key is used when present; otherwise the plat id is used.
        int plateId = adapter.getAdPlatId();
        if (adapter.getPlatExtraParam() != null) {
            plateId = adapter.getPlatExtraParam().getPlatID();
        }
        cacheAdapters.remove(plateId);
        if (!isRepeatPlat(adapter)) {
            return;
        }
        PlatCacheState cacheState = null;
        boolean isExplore = isExplorePlat(adapter);
        if (isExplore) {
            cacheState = mExplorePlatConfigs.get(adapter.getAdPlatId());

        } else {
            cacheState = mFloorPlatConfigs.get(adapter.getAdPlatId());
        }
        if (cacheState != null) {
            countCache(cacheState, false);
        }
        // Undoes the increment made in onAdLoaded for explore repeat platforms.
        if (isExplore) {
            mExploreCacheCount--;
        }
    }

    /**
     * Adds or subtracts one from the platform's current cache count; no lower or upper bound is
     * applied here.
     */
    private void countCache(PlatCacheState cacheState, boolean isAdd) {
        if (isAdd) {
            cacheState.updateCurrentCacheCount(cacheState.getCurrentCacheCount() + 1);
        } else {
            cacheState.updateCurrentCacheCount(cacheState.getCurrentCacheCount() - 1);
        }
    }

    /**
     * True when the plat id has a long-lived adapter in either the online or the offline out map.
     */
    private boolean containsOutPlat(AdPlatAdapter adapter) {
        return outPlatAdapters.containsKey(adapter.getAdPlatId()) || offlineOutPlatAdapters.containsKey(adapter.getAdPlatId());
    }

    /**
     * 选择合适的视频进行展示
     */
    @Override
    public AdPlatAdapter selectAdapter() {
        // Picks the highest price. When the network is up and offline control is on, offline
        // entries are skipped. On a tie, the lower priority value wins. If priorities are equal
        // and neither adapter is bidding, the lower show percentage wins. Example: A at 2.0 with
        // priority 3 and B at 2.0 with priority 1 gives B. A first entry priced 0 is still taken,
        // because resultAdapter is null.
        log("selectAdapter ");
        double maxPrice = 0;
        AdPlatAdapter resultAdapter = null;
        Set<Integer> sets = cacheAdapters.keySet();
        for (Integer item : sets) {
            AdPlatAdapter adapter = cacheAdapters.get(item);
            PlatDistribConfig platConfig = adapter.getAdPlatConfig();
            if (isOfflineAdPlatDistribConfig(platConfig) && TimeTaskManager.getInstance().getNetStatus() && isOfflineControl()) {
                //离线数据广告不展示 如果网络ok且打开离线控制
                continue;
            }
            double price = adapter.getAdPrice();
            log(" selectAdapter adapter " + adapter.getAdPlatId() + " price " + price);
            if (price > maxPrice) {
                maxPrice = price;
                resultAdapter = adapter;
            } else if (price == maxPrice) {
                if (resultAdapter == null || adapter.getAdPriority() < resultAdapter.getAdPriority()) {//判断优先级
                    resultAdapter = adapter;
                } else if (resultAdapter.isBidding() || adapter.isBidding() || !(adapter.getAdPriority() == resultAdapter.getAdPriority())) {
                } else if (adapter.getShowNumPercent() < resultAdapter.getShowNumPercent()) {//判断百分比
                    resultAdapter = adapter;
                }
            }
        }
        return resultAdapter;
    }

    /**
     * setMaxSecondPrice  竞价,原聚合,插屏激励视频聚合
     *
     * @param adapter
     */
    private void setShowAdapterSecondPrice(AdPlatAdapter adapter) {
        // With maxbid_report other than 1, both second prices are zeroed. Otherwise each is the
        // largest of three sources: the adapter's own stored second prices when MaxBidManager
        // marks its plat id, the other cached adapters (folded as in getIntVideoSecondPrice), and
        // the prices reported by the other ad codes that share the cache pool.
        if (adapter == null) {
            return;
        }
        //视频、插屏支持设置
        String maxbid_report = config.customParams.get("maxbid_report");
        long maxbidLong = CommonUtils.toLong(maxbid_report, 1L);
        if (maxbidLong != 1) {
            adapter.setMaxSecondPrice(0);
            adapter.setMaxSecondPriceBackUp(0);
            return;
        }

        double adapterMaxSecondPrice = 0;//竞价的取原生的
        double adapterMaxSecondPriceBackUp = 0;//竞价的取原生的

        int platId = adapter.getAdPlatId();
        int priceAdzPlat = adapter.getPriceAdzPlat();
        // 最大原生价格
        if (MaxBidManager.getInstance().isMaxId(platId)) {
            adapterMaxSecondPrice = adapter.second_max_bid_price;
            adapterMaxSecondPriceBackUp = adapter.second_max_bid_price_backup;
        }
        double additionMaxPrice = 0;// 其他缓存中的最大价格
        double additionMaxBackUpPrice = 0;// 根据不同的组分出最大备用价格

        Collection<AdPlatAdapter> adapterList = cacheAdapters.values();
        for (AdPlatAdapter cacheAdapter : adapterList) {
            if (cacheAdapter == null || adapter == cacheAdapter) {
                continue;
            }
            double price = cacheAdapter.getAdPrice();
            // maxPrice
            additionMaxPrice = Math.max(additionMaxPrice, price);
            // backUP
            if (cacheAdapter.getPriceAdzPlat() != priceAdzPlat) {
                additionMaxBackUpPrice = Math.max(additionMaxBackUpPrice, price);
            } else {
                // 如果为最大值取 backUp
                if (cacheAdapter.isMaxPlat()) {
                    additionMaxBackUpPrice = Math.max(additionMaxBackUpPrice, cacheAdapter.second_max_bid_price_backup);
                }
            }
        }

        // 判断其他场景
        String currentShowAdsCode = AdsSceneManager.getInstance().getCurrentShowAdsCode(config.adzCode);
        HashSet<String> currentAdsCodes = com.jh.sdk.SdkManager.getInstance().getIntVideoSharedCachePoolCode(currentShowAdsCode);
        if (currentAdsCodes != null) {
            boolean isDisableVideo = false;
            // For the interstitial scene, video codes are excluded when
            // currentSceneCanVideoAllToIn1(0) is false. For the video scene, interstitial codes
            // are excluded when currentSceneCanIntAllToVideo1 is false.
            if (TextUtils.equals(currentShowAdsCode, "INTERSTITAL")) {
                isDisableVideo = !com.jh.sdk.SdkManager.getInstance().currentSceneCanVideoAllToIn1(0);
            }
            boolean isDisableInt = false;
            if (TextUtils.equals(currentShowAdsCode, "VIDEO")) {
                isDisableInt = !com.jh.sdk.SdkManager.getInstance().currentSceneCanIntAllToVideo1();
            }
            log(" setShowAdapterSecondPrice isDisableVideo " + isDisableVideo + " isDisableInt " + isDisableInt);
            for (String item : currentAdsCodes) {
                // This slot's own code is skipped, since its cache was already folded in above.
                if (TextUtils.equals(item, config.adzCode)) {
                    continue;
                }
                if (TextUtils.isEmpty(item)) {
                    continue;
                }
                if (isDisableInt && item.contains("INTERSTITAL")) {
                    continue;
                }
                if (isDisableVideo && item.contains("VIDEO")) {
                    continue;
                }

                HashMap<String, Double> otherAdsCode = com.jh.sdk.SdkManager.getInstance().getIntVideoSecondPrice(adapter, item);
                if (otherAdsCode == null || otherAdsCode.isEmpty()) {
                    continue;
                }
                additionMaxPrice = Math.max(additionMaxPrice, CommonUtils.toDouble(otherAdsCode.get("second_price_max"), 0.0));
                additionMaxBackUpPrice = Math.max(additionMaxBackUpPrice, CommonUtils.toDouble(otherAdsCode.get("second_price_backup"), 0.0));
            }

        }
        adapter.setMaxSecondPrice(Math.max(additionMaxPrice, adapterMaxSecondPrice));
        adapter.setMaxSecondPriceBackUp(Math.max(additionMaxBackUpPrice, adapterMaxSecondPriceBackUp));
        log("setShowAdapterSecondPrice maxSecondPrice " + Math.max(additionMaxPrice, adapterMaxSecondPrice) + " maxSecondPriceBackUp " + Math.max(additionMaxBackUpPrice, adapterMaxSecondPriceBackUp));
    }



    /**
     * 是否为需要重复请求的平台
     *
     * @return
     */
    private boolean isRepeatPlat(AdPlatAdapter adapter) {
        // 不是竞价 && 并且没有配置保底才需要间隔请求
        if (!adapter.isBidding() && adapter.getAdPlatConfig().ensure != 1) {
            // Only non-bidding platforms without ensure are repeat platforms. Bidding and ensure
            // adapters are requested through handle or reLoad instead of request chains.
            return true;
        }
        return false;
    }

    /**
     * True once the platform's cached count has reached its own maximum; the count can exceed the
     * maximum and still return true.
     */
    private boolean exceedPlatCache(PlatCacheState cacheState) {
        log(cacheState.getPlatId() + " 缓存数 " + cacheState.getCurrentCacheCount() + " 最大缓存数 " + cacheState.getMaxCacheCount());
        return cacheState.getCurrentCacheCount() >= cacheState.getMaxCacheCount();

    }


    /**
     * Each link of a chain gets a fresh adapter carrying a new PlatExtraParam with the given
     * floor. The adapter replaces any earlier requestingAdapters entry for the same platId and
     * clears the show flag. If there is no adapter class or creation fails, the method returns
     * before anything is registered.
     */
    private void startNewAdapterRequest(PlatCacheState cacheState, double curPrice) {
        PlatDistribConfig config = cacheState.getConfig();
        Class<?> cls = getAdapterClass(config.platId);
        if (cls == null) {
            log("addOutPlatAdapter 无此适配器 : " + config.platId);
            return;
        }
        AdPlatAdapter adPlatAdapter = newDAUAdsdapter(cls, config);
        if (adPlatAdapter == null) {
            return;
        }
        int adPlatId = cacheState.getConfig().platId;
        log("开始请求 " + adPlatId + " 设置底价 " + curPrice);
        cacheState.setHasAdShow(false);
        requestingAdapters.put(adPlatId, adPlatAdapter);
        adPlatAdapter.setReqOutTime(skipOutTime);
        PlatExtraParam platExtraParam = new PlatExtraParam();
        platExtraParam.setMaxFloorPrice(curPrice);
        adPlatAdapter.setPlatExtraParam(platExtraParam);
        adPlatAdapter.handle(0);
    }

    /**
     * Any value other than 1 in floorBidGroup places the platform in the explore group.
     */
    private boolean isExplorePlat(AdPlatAdapter adapter) {
        return !(adapter.getAdPlatConfig().floorBidGroup == 1);
    }

    /**
     * Group-wide limit on cached explore ads, compared with maxCacheCount from cache_number.
     */
    private boolean exceedMaxCache() {
        log("当前探价组缓存 " + mExploreCacheCount + " 最大缓存 " + maxCacheCount);
        return mExploreCacheCount >= maxCacheCount;
    }

    /**
     * Starts at most one chain, on the first explore platform in priority order that has no chain
     * in flight and is below its limit. Type 0 uses mExploratoryPrice times the up rate, -1 uses
     * the given price times the up rate, and any other type uses the configured price and ignores
     * the price argument.
     */
    private void requestNewExplorePlat(int requestType, double price) {
        if (mExplorePlatConfigs != null) {
            for (Map.Entry<Integer, PlatCacheState> entry : mExplorePlatConfigs.entrySet()) {
                if (!requestingAdapters.containsKey(entry.getKey()) && !exceedPlatCache(entry.getValue())) {
                    double upRate;
                    double upPrice;
                    if (requestType == 0) {
                        upRate = entry.getValue().getUpExploreRate();
                        upPrice = mExploratoryPrice * upRate;
                    } else if (requestType == -1) {
                        upRate = entry.getValue().getUpExploreRate();
                        upPrice = price * upRate;
                    } else {
                        upPrice = entry.getValue().getConfig().price;
                    }
                    startNewAdapterRequest(entry.getValue(), upPrice);
                    break;
                }
            }
        }
    }

    /**
     * The price is stored through string concatenation, matching the string parse in initAd.
     */
    private void saveShowPlatParam(double price, int platId) {
        SharedPreferencesUtil.getInstance().setString(AdType + LAST_SHOW_PLAT_PRICE, price + "");
        SharedPreferencesUtil.getInstance().setInt(AdType + LAST_SHOW_PLAT_ID, platId);
    }

    /**
     * Non-positive prices are ignored. Otherwise the price replaces the current value, so a show
     * at 2.0 after a load at 3.0 lowers mExploratoryPrice to 2.0.
     */
    private void saveMaxFloorPrice(double price) {
        if (price > 0) {
            mExploratoryPrice = price;
        }

    }

    private void addCacheAdapter(AdPlatAdapter adapter) {
        // Several ads from one platform can be cached at once, so collisions are stepped by
        // 100000. For example, if plat 7 is taken, the key becomes 100007, then 200007.
        int adapIndex = adapter.getAdPlatId();// 唯一标识
        // 平台添加唯一标识(保证adapIndex 不重复
        while (cacheAdapters.containsKey(adapIndex)) {
            adapIndex += 100000;
        }
        if (adapter.getPlatExtraParam() == null) {
            adapter.setPlatExtraParam(new PlatExtraParam());
        }
        // The chosen key is stored on the adapter so that removeAdapterFromCache removes this
        // exact entry later.
        adapter.getPlatExtraParam().setPlatID(adapIndex);
        cacheAdapters.put(adapIndex, adapter);
    }
}
