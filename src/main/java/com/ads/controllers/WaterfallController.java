/*
 * Runs one ad slot's waterfall. It turns the slot's config into per-platform adapter templates,
 * requests the platforms group by group, caches the ones that load, and weighs the best cached ad
 * against the bid state inherited from NativeGroupBidController. A load() or requestAdapters()
 * call queues a TimeTaskManager task whose callback requests the out platforms all at once, starts
 * group 1 and starts bidding. Each load or fail callback frees the adapter's in-flight slot and
 * posts checkRequestComplete, which either moves to the next group or, once the rotation has
 * settled, compares prices and may post a backoff retry. A new config waits in newConfig until the
 * next load() or requestAdapters(), and show() picks an adapter, stamps second prices on it and
 * starts it in rootView.
 */
package com.ads.controllers;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.adv.core.AdsManager;
import com.common.common.utils.CommonUtils;
import com.jh.adapters.AdPlatAdapter;
import com.jh.sdk.SdkManager;
import com.jh.utils.LogUtil;
import com.jh.utils.MaxBidManager;
import com.jh.utils.TimeTaskManager;
import com.jh.view.NatGameAdContainer.AdShowParams;
import com.utils.AdsBidType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import adconfig.AdzConfig;
import adconfig.PlatDistribConfig;

public class WaterfallController extends NativeGroupBidController {
    /**
     * Per-platform request timeout in milliseconds, used for out platforms and as the fallback for
     * skipOutTime.
     */
    private final int REQUEST_TIMEOUT_DEFAULT_VALUE = 9000;
    /**
     * Whole-rotation timeout in milliseconds, used as the fallback for iReqOutTime and also passed
     * into the conversion of the retry delay.
     */
    private final int ALL_ROTA_TIMEOUT_DEFAULT_VALUE = 11000;
    /**
     * Loaded waterfall adapters keyed by getAdPriorityPercent() and kept in ascending key order; a
     * later adapter put under an equal key replaces the earlier entry. onAdLoaded fills it, and
     * removeLoadAdapters drains it when an ad is shown or turns out not to be ready.
     */
    private final ConcurrentSkipListMap<Double, AdPlatAdapter> mCacheWfAdapters;
    /**
     * Grouped waterfall adapters with a request in flight, keyed by platform id;
     * requestAdaptersByGroup adds an entry when it starts one, and the load or fail callback
     * removes it.
     */
    private final ConcurrentSkipListMap<Integer, AdPlatAdapter> requestWfAdapters;
    /**
     * Template adapters per platform id built from adPlatDistribConfigs; they are never loaded
     * themselves but supply the group id and config from which each request gets a fresh adapter.
     */
    private final ConcurrentSkipListMap<Integer, AdPlatAdapter> mPlatIdAdapters;
    /**
     * Templates for the platforms in outAdPlatDistribConfigs, used the same way by
     * requestAdaptersOutPlat.
     */
    private final ConcurrentSkipListMap<Integer, AdPlatAdapter> mOutPlatIdAdapters;
    /**
     * Out-platform adapters with a request in flight, keyed by platform id.
     */
    private final ConcurrentSkipListMap<Integer, AdPlatAdapter> requestOutWfAdapters;

    /**
     * Starts true, so isRequestComplete reports done before any rotation; it is false while a
     * group is pending and turns true when a group caches, the rotation times out or the groups
     * run out.
     */
    private volatile boolean isGroupRequestCompleted = true;
    private boolean isRequestAds = false; //是否已经请求过广告分发下来了 只要调用过load接口就算

    /**
     * Set before a retry is posted and cleared by requestRunnable, so checkRequestComplete posts
     * at most one retry until that retry runs.
     */
    private volatile boolean hasPostAllRotaRequestTask; // 是否投放过全轮转失败任务
    /**
     * Consecutive rotations that ended without a usable cache; any waterfall load resets it to 0,
     * and it is the exponent of the retry delay.
     */
    private long allRotaRequestFailCount;
    /**
     * Reset when group 1 is requested and measured against iReqOutTime before each later group.
     */
    private long rotaRequestStartTime = System.currentTimeMillis();
    private int mGroupId = 1;
    /**
     * Keeps the default unless setRequestTime reads a value above 10000 ms from config.
     */
    private int iReqOutTime = ALL_ROTA_TIMEOUT_DEFAULT_VALUE; //整个分发时间
    private int skipOutTime = REQUEST_TIMEOUT_DEFAULT_VALUE; //跳过一个平台时间
    /**
     * Show time in milliseconds that getShowOutTime returns when no ad is showing.
     */
    private int SHOW_TIME = 4000;
    /**
     * Handed as is to each shown adapter through switchRootView.
     */
    protected RelativeLayout rootView;

    public WaterfallController() {
        mCacheWfAdapters = new ConcurrentSkipListMap<>();
        requestWfAdapters = new ConcurrentSkipListMap<>();
        mPlatIdAdapters = new ConcurrentSkipListMap<>();
        mOutPlatIdAdapters = new ConcurrentSkipListMap<>();
        requestOutWfAdapters = new ConcurrentSkipListMap<>();
    }

    /**
     * When run, tells the adapter now on screen that its show time is up; it does nothing when no
     * ad is showing.
     */
    protected Runnable TimeShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (mShowAdapter != null) {
                int platId = mShowAdapter.getAdPlatId();
                log("TimeShowRunnable platId " + platId);
                mShowAdapter.notifyShowTimeOut();
            }
        }
    };

    /**
     * Syncs mPlatIdAdapters with the new grouped config. A platform that is already present keeps
     * its adapter object and is re-configured through reSetConfig, a new platform gets a fresh
     * adapter, and ids with no adapter class are skipped. Platforms that were dropped are removed
     * earlier, by stopOldPlatAdapter.
     */
    private void addNewPlatAdapter(List<PlatDistribConfig> adPlatDistribConfigs) {
        log(" adPlatDistribConfigs " + adPlatDistribConfigs.size());
        for (int i = 0; i < adPlatDistribConfigs.size(); i++) {
            PlatDistribConfig adPlatDistribConfig = adPlatDistribConfigs.get(i);
            int platId = adPlatDistribConfig.platId;

            Class adapterClass = getAdapterClass(platId);
            if (adapterClass == null) {
                log("addNewPlatAdapter 无此适配器 : " + platId);
                continue;
            }
            if (mPlatIdAdapters.containsKey(platId)) {
                AdPlatAdapter oldDauAdsdapter = mPlatIdAdapters.get(platId);
                if (oldDauAdsdapter != null) {
                    // Re-configuring in place keeps the same object, so references to it held
                    // elsewhere still see the new config.
                    oldDauAdsdapter.reSetConfig(config, adPlatDistribConfig);
                    mPlatIdAdapters.put(platId, oldDauAdsdapter);
                }
            } else {
                // 新适配器： 新建
                AdPlatAdapter dauAdapter = newDAUAdsdapter(adapterClass, adPlatDistribConfig);
                if (dauAdapter != null) {
                    mPlatIdAdapters.put(platId, dauAdapter);
                }
            }
        }
        log("addNewPlatAdapter mPlatIdAdapters : " + mPlatIdAdapters);
    }

    /**
     * Does the same sync for out platforms, reading outAdPlatDistribConfigs from the current
     * config; unlike the grouped list, it removes stale ids itself.
     */
    private void addOutPlatAdapter() {
        // 新请求使用新的配置 更新新适配器的状态和adid;
        List<PlatDistribConfig> ads = Collections.synchronizedList(new ArrayList<>(config.outAdPlatDistribConfigs));
        if (ads.isEmpty()) {
            mOutPlatIdAdapters.clear();
        }
        // Fallback platforms the new config no longer lists are dropped, so they are not asked again.
        mOutPlatIdAdapters.keySet().removeIf(outPlatId -> ads.stream().noneMatch(c -> c.platId == outPlatId));
        for (int i = 0; i < ads.size(); i++) {
            PlatDistribConfig adPlatDistribConfig = ads.get(i);
            int platId = adPlatDistribConfig.platId;
            Class adapterClass = getAdapterClass(platId);
            if (adapterClass == null) {
                log("addOutPlatAdapter 无此适配器 : " + platId);
                continue;
            }
            if (mOutPlatIdAdapters.containsKey(platId)) {
                AdPlatAdapter oldDauAdsdapter = mOutPlatIdAdapters.get(platId);
                if (oldDauAdsdapter != null) {
                    oldDauAdsdapter.reSetConfig(config, adPlatDistribConfig);
                }
                mOutPlatIdAdapters.put(platId, oldDauAdsdapter);
            } else {
                AdPlatAdapter dauAdapter = newDAUAdsdapter(adapterClass, adPlatDistribConfig);
                if (dauAdapter != null) {
                    mOutPlatIdAdapters.put(platId, dauAdapter);
                }
            }
        }
        log("addOutPlatAdapter mOutPlatIdAdapters : " + mOutPlatIdAdapters);
    }

    /**
     * Posts a check to mHandler after checkDelayTime ms. The check first compares prices if the
     * rotation has settled, and then, when onCheckComplete is true, posts a backoff retry if no
     * cached ad has an ensure value other than 1. Every load or fail callback calls this with a
     * delay of 0.
     */
    @Override
    public void checkRequestComplete(long checkDelayTime, final boolean onCheckComplete) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isRequestComplete may itself start the next group, so this call is what advances
                // the rotation.
                if (isRequestComplete()) {
                    log("WF非兜底组存在请求完成，比价");
                    selectSuccessShowAd();
                } else {
                    log("WF非兜底请求未完成，不比价");
                }

                // A retry only follows a settled rotation; if the check just moved to a new group,
                // isGroupRequestCompleted is false and no retry is posted.
                if (!hasPostAllRotaRequestTask && onCheckComplete && isGroupRequestCompleted) {
                    if (!isCachePlatId(-1, true)) {//非兜底分发完成
                        hasPostAllRotaRequestTask = true;
                        postAllRotaRequestFailTask();
                    }
                }
            }
        }, checkDelayTime);
    }

    /**
     * Price of another ad for the second-price report. In C2S mode the scan runs only while the
     * bid is requesting, loading or has succeeded, and each adapter must be loaded and in
     * request-and-load state; otherwise any adapter priced above 0 counts, except showAdapter.
     * Without isBackUp, the first adapter that qualifies gives the result. With isBackUp, the
     * first adapter priced under another adzPlat ends the scan, while max platforms under the same
     * adzPlat add their backup second price and the scan continues. The result is 0 when nothing
     * qualifies.
     */
    private double getLoadC2SBidOrBidSecondPrice(boolean isC2SPrice, boolean isBackUp, int adzPlat, AdPlatAdapter showAdapter) {
        double maxSecondPrice = 0.0;
        if (!isC2SPrice || isRequestBidStatus() || isLoadBidStatus() || isSuccessBidAd()) {
            List<AdPlatAdapter> adapterList;
            synchronized (allAdapters) {
                adapterList = new ArrayList<>(allAdapters); // 如果遍历allAdapters就上锁创建allAdapters 的副本 avoid ConcurrentModificationException
            }
            for (AdPlatAdapter adapter : adapterList) {
                if (null == adapter || (isC2SPrice && !adapter.isLoaded())) {
                    continue;
                }
                if (adapter.getAdPrice() <= 0
                        || (!isC2SPrice && showAdapter == adapter)
                        || (isC2SPrice && (!adapter.isRequestAndLoad() || (isLoadBidStatus() && adapter == getBidWinAdapter())))) {
                    continue;
                }
                if (isBackUp) {
                    if (adapter.getPriceAdzPlat() != adzPlat) {
                        maxSecondPrice = Math.max(maxSecondPrice, adapter.getAdPrice());
                        // Example: with adzPlat 5, a same-plat max adapter with backup 1.2 and
                        // then a plat-7 adapter priced 0.9 return max(1.2, 0.9) = 1.2.
                        return maxSecondPrice;
                    } else {
                        if (adapter.isMaxPlat()) {
                            maxSecondPrice = Math.max(maxSecondPrice, adapter.second_max_bid_price_backup);
                        }
                    }
                } else {
                    maxSecondPrice = adapter.getAdPrice();
                    return maxSecondPrice;
                }
            }
        }
        return maxSecondPrice;
    }


    /**
     * Highest price among cached waterfall ads, or 0 when the cache is empty. In backup mode, an
     * ad priced under another adzPlat counts at its price, a same-adzPlat max platform counts with
     * its second_max_bid_price_backup, and any other same-adzPlat ad is ignored. Example: with
     * adzPlat 3, a plat-4 ad at 1.5 and a plat-3 max ad with backup 2.0 give 2.0.
     */
    private double getLoadWfPrice(boolean isBackup, int adzPlat) {
        if (mCacheWfAdapters.isEmpty()) {
            return 0;
        }
        List<AdPlatAdapter> values = new ArrayList<>(mCacheWfAdapters.values());
        double maxPrice = 0.0;
        if (!isBackup) {
            for (AdPlatAdapter adapter : values) {
                if (adapter == null) {
                    continue;
                }
                maxPrice = Math.max(maxPrice, adapter.getAdPrice());
            }
        } else {
            for (AdPlatAdapter adapter : values) {
                if (adapter == null) {
                    continue;
                }
                if (adapter.getPriceAdzPlat() != adzPlat) {
                    maxPrice = Math.max(maxPrice, adapter.getAdPrice());
                } else {
                    if (adapter.isMaxPlat()) {
                        maxPrice = Math.max(maxPrice, adapter.second_max_bid_price_backup);
                    }
                }
            }
        }
        return maxPrice;
    }

    /**
     * @brief 获取第二价格
     */
    private double getMaxSecondPrice(int platId, int adzPlat, AdPlatAdapter showAdapter, boolean isC2SNext) {
        // Main-channel second price: the largest of showAdapter's second_max_bid_price (only for
        // max ids), the best cached waterfall price and getLoadC2SBidOrBidSecondPrice. With
        // isC2SNext, C2S mode holds only while the bid has neither failed nor load-succeeded.
        // Otherwise, a bidding showAdapter uses C2S mode only if it is an out-platform C2S
        // adapter, and a non-bidding one uses it unless the bid failed. Example: 0, 1.8 and 2.1
        // give 2.1.
        double showPlatJhSecondBidPrice = 0;
        if (MaxBidManager.getInstance().isMaxId(platId)) {
            showPlatJhSecondBidPrice = showAdapter.second_max_bid_price;
        }
        // A non-bidding shown adapter has already been taken out of the cache by showAdsAdapter,
        // so its own price is not part of this figure.
        double secondWfPrice = getLoadWfPrice(false, adzPlat);
        boolean isC2SPrice = true;
        if (isC2SNext) {
            if (isBidFail() || isBidLoadSuccess()) {//bid 回调已回 非竞价组 cache 回来是c2s可比价，否则c2s非可比价
                isC2SPrice = false;
            }
        } else {
            if (showAdapter.isBidding()) {
                //非rtb的普通组竞价广告cache后才比价  ，否则可比价c2s:true
                isC2SPrice = showAdapter.isOutPlatC2SShowAdapter();
            } else {
                if (isBidFail()) {
                    isC2SPrice = false;
                }
            }
        }

        double secondBidPrice = getLoadC2SBidOrBidSecondPrice(isC2SPrice, false, adzPlat, showAdapter);
        log(" getMaxSecondPrice platId " + platId
                + " adzPlat " + adzPlat + " getC2SPrice " + isC2SPrice
                + " showPlatJhSecondBidPrice " + showPlatJhSecondBidPrice
                + " secondWfPrice " + secondWfPrice + " secondBidPrice " + secondBidPrice);
        return Math.max(Math.max(showPlatJhSecondBidPrice, secondWfPrice), secondBidPrice);
    }


    /**
     * @brief 获取第二价格
     */
    private double getMaxSecondPriceBackUp(int platId, int adzPlat, AdPlatAdapter showAdapter, boolean isC2SNext) {
        // Backup-channel counterpart of getMaxSecondPrice. It reads second_max_bid_price_backup,
        // runs both price scans in backup mode, and reaches the same C2S flag starting from a
        // false default.
        double showPlatJhSecondBidPriceBackUp = 0;
        if (MaxBidManager.getInstance().isMaxId(platId)) {
            showPlatJhSecondBidPriceBackUp = showAdapter.second_max_bid_price_backup;
        }
        double secondWfPriceBackUp = getLoadWfPrice(true, adzPlat);
        boolean isC2SPrice = false;
        if (isC2SNext) {
            if (!isBidFail() && !isBidLoadSuccess()) {//bid 回调已回 非竞价组 cache 回来是c2s可比价，否则c2s非可比价
                isC2SPrice = true;
            }
        } else {
            if (showAdapter.isBidding()) {
                //非rtb的普通组竞价广告cache后才比价  ，否则可比价c2s:true
                isC2SPrice = showAdapter.isOutPlatC2SShowAdapter();
            } else {
                if (!isBidFail()) {//可比价
                    isC2SPrice = true;
                }
            }
        }


        double secondBidPriceBackUp = getLoadC2SBidOrBidSecondPrice(isC2SPrice, true, adzPlat, showAdapter);

        log(" getMaxSecondPriceBackUp platId " + platId
                + " adzPlat " + adzPlat + " getC2SPrice " + isC2SPrice
                + " showPlatJhSecondBidPriceBackUp " + showPlatJhSecondBidPriceBackUp
                + " secondWfPriceBackUp " + secondWfPriceBackUp + " secondBidPriceBackUp " + secondBidPriceBackUp);
        return Math.max(Math.max(showPlatJhSecondBidPriceBackUp, secondWfPriceBackUp), secondBidPriceBackUp);
    }


    /**
     * Show time of the adapter on screen, or SHOW_TIME when nothing is showing.
     */
    protected int getShowOutTime() {
        if (mShowAdapter != null) {
            return mShowAdapter.getShowOutTime();
        } else {
            return SHOW_TIME;
        }
    }


    @Override
    public void init(Context activity) {
        super.init(activity);
    }

    /**
     * A null adapter counts as not ready.
     */
    private boolean isAdsReady(AdPlatAdapter newAdapter) {
        return newAdapter != null && newAdapter.isLoaded();
    }

    /**
     * Whether the waterfall cache holds an ad for platId, where -1 matches any platform. With
     * net_filter, only ads whose config ensure is not 1 count, so a cache holding only ensure == 1
     * ads gives false.
     */
    private boolean isCachePlatId(int platId, boolean net_filter) {
        for (Map.Entry<Double, AdPlatAdapter> entry : mCacheWfAdapters.entrySet()) {
            AdPlatAdapter adapter = entry.getValue();
            if (adapter.getAdPlatId() == platId || platId == -1) {
                if (net_filter) {
                    PlatDistribConfig platDistribConfig = adapter.getAdPlatConfig();
                    if (platDistribConfig.ensure != 1) {// 只检测非兜底组
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null config, or one with no bid ids, no grouped platforms and no out platforms, counts as
     * empty.
     */
    private boolean isNoPlatConfig(AdzConfig config) {
        return config == null ||
                (config.bidPlatVirIds.isEmpty()
                        && config.adPlatDistribConfigs.isEmpty()
                        && config.outAdPlatDistribConfigs.isEmpty());
    }

    /**
     * Whether the current rotation has settled, advancing it when needed. Any in-flight adapter of
     * mGroupId gives false. Once none is left, a cached ad of that group with ensure other than 1
     * ends the rotation and reports success; otherwise the next group is requested, and the return
     * value is whatever that call left in isGroupRequestCompleted. Example: group 1 ends with
     * nothing cached and group 2 is started, so the result is false; if no group 2 exists, the
     * rotation ends and the result is true.
     */
    private boolean isRequestComplete() {
        log("isRequestComplete requestWfAdapters : " + requestWfAdapters);
        if (isGroupRequestCompleted) {
            return true;
        }
        boolean isComplete = true;
        for (Map.Entry<Integer, AdPlatAdapter> entry : requestWfAdapters.entrySet()) {
            int platId = entry.getKey();
            AdPlatAdapter platAdapter = entry.getValue();
            // Only the current group counts; an adapter from an earlier group that is still in
            // flight does not hold the rotation back.
            if (mGroupId == platAdapter.getAdGroupId()) {
                log(" 当前组 平台 platId " + platId + " 正在请求中 ");
                isComplete = false;
                break;
            }
        }
        if (isComplete) {
            // 当前组请求结束：有非兜底缓存则完成，否则轮转下一组
            boolean hasGroupCache = false;
            for (Map.Entry<Double, AdPlatAdapter> entry : mCacheWfAdapters.entrySet()) {
                AdPlatAdapter platAdapter = entry.getValue();
                if (platAdapter.getAdPlatConfig().ensure != 1 && mGroupId == platAdapter.getAdGroupId()) {
                    log(" 当前组 平台 platId " + platAdapter.getAdPlatId() + " 已缓存");
                    isGroupRequestCompleted = true;
                    reportRotaRequestAdSuccess();
                    hasGroupCache = true;
                    break;
                }
            }
            if (!hasGroupCache) {
                log("本组请求成功0个，轮转请求下一组");
                requestAdaptersByGroup(mGroupId + 1, false);
            }
        }
        log("isRequestComplete isComplete : " + isComplete + " isGroupRequestCompleted " + isGroupRequestCompleted);
        return isGroupRequestCompleted;
    }

    /**
     * True if any waterfall ad is cached, the bid has load-succeeded, or a loaded C2S bid adapter
     * exists; whether cached ads are ready is only checked at show time.
     */
    public boolean isLoaded() {
        log("isLoaded mLoadAdapters : " + mCacheWfAdapters + " status: " + status);
        return !mCacheWfAdapters.isEmpty() || isBidLoadSuccess() || null != GetLoadC2SBidAdapter();
    }

    public boolean isRequestAds() {
        return isRequestAds;
    }


    /**
     * Pushes the current config into the adapters even when no new config is pending, then
     * requests. The updateNewConfig call inside requestAdapters then finds newConfig already
     * consumed, so the setup does not run twice.
     */
    public void load() {
        log("load 发起请求");
        isRequestAds = true;
        updateNewConfig();
        setRequestAdAdapter();
        setRequestTime();
        requestAdapters();
    }

    private void log(String message) {
        LogUtil.LogDByDebug(TAG + "-" + AdType + "-" + message);
    }

    public void onAdBidPrice(AdPlatAdapter adapter) {
        super.notifyBidAdapterLoad(adapter);
    }

    /**
     * Clears the showing adapter. A bidding adapter then closes the bid through the base class,
     * unless it is an out-platform C2S adapter, which is finished directly.
     */
    public void onAdClosed(AdPlatAdapter adapter) {
        mShowAdapter = null;
        if (adapter != null && adapter.isBidding()) {
            if (!adapter.isOutPlatC2SShowAdapter()) {
                super.closeBid();
            } else {
                adapter.finish();
            }
        }
    }

    /**
     * A waterfall (WTF) failure frees the platform's in-flight slot and re-checks the rotation at
     * once; any other type goes to onBidLoad as a failed load. adapter must not be null.
     */
    public void onAdFailedToLoad(AdPlatAdapter adapter, String s) {
        log("onAdFailedToLoad adapter " + adapter + " error " + s);
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            // Removal is by platform id from both maps; removing an id from a map that lacks it
            // changes nothing.
            requestOutWfAdapters.remove(adapter.getAdPlatId());
            requestWfAdapters.remove(adapter.getAdPlatId());

            checkRequestComplete(0, true);
        } else {
            onBidLoad(adapter, false);
        }
    }

    /**
     * A waterfall load frees the in-flight slot, resets the retry backoff and caches the adapter
     * under its priority percent before re-checking. A bid load goes to onBidLoad unless the
     * adapter is an out-platform C2S adapter, which this method leaves alone.
     */
    public void onAdLoaded(AdPlatAdapter adapter) {
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            // 瀑布流
            requestOutWfAdapters.remove(adapter.getAdPlatId());
            requestWfAdapters.remove(adapter.getAdPlatId());
            allRotaRequestFailCount = 0;
            log(" onAdLoaded adapter " + adapter.getAdPriorityPercent());
            mCacheWfAdapters.put(adapter.getAdPriorityPercent(), adapter);

            checkRequestComplete(0, true);
        } else {
            if (!adapter.isOutPlatC2SShowAdapter()) { //非RTB
                onBidLoad(adapter, true);
            }
        }
    }

    public void pause() {
        if (mShowAdapter != null) {
            mShowAdapter.onPause();
        }
    }

    /**
     * Example: the first failed rotation waits 2^1 * 1000 = 2000 ms, the second 4000 ms and the
     * third 8000 ms, until a waterfall load resets the count.
     */
    private void postAllRotaRequestFailTask() {
        // 失败次数越多，重新请求的延时越长
        allRotaRequestFailCount++;
        long delayTime = CommonUtils.toLong(Math.pow(2.0, allRotaRequestFailCount) * 1000.0, ALL_ROTA_TIMEOUT_DEFAULT_VALUE);
        log(" 投放全轮转失败 延时任务 postAllRotaRequestFailTask " + delayTime);
        postRequestRunnable(delayTime);
    }

    /**
     * Runs requestAdapters again, then clears hasPostAllRotaRequestTask so the next settled
     * rotation may post a new retry.
     */
    protected final Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            requestAdapters();
            hasPostAllRotaRequestTask = false;
        }
    };

    /**
     * Removing the runnable before posting it keeps at most one retry pending on mHandler.
     */
    protected void postRequestRunnable(long delayTime) {
        mHandler.removeCallbacks(requestRunnable);
        mHandler.postDelayed(requestRunnable, delayTime);
    }

    /**
     * Only records the config, which takes effect at the next load() or requestAdapters().
     * Requests start at once only when the slot now has no platforms, the new config has some, and
     * SdkManager reports that requests have begun for this adzCode.
     */
    @Override
    public void reSetConfig(AdzConfig config) {
        log("reSetConfig reSetConfig " + config);
        newConfig = config;

        if (isNoPlatConfig(this.config)
                && !isNoPlatConfig(newConfig)
                && SdkManager.getInstance().isRequestAds(this.config.adzCode)
        ) {//空配置改为非空，优先分发
            requestAdapters();
        }
    }

    /**
     * Applies a pending config, rebuilding adapters and timeouts, then leaves the real requests to
     * a TimeTaskManager task registered under toString(). Out platforms, group 1 and bidding start
     * together in taskTimeDown, and group 1 gets needCheck so that a rotation settling without
     * starting anything still schedules a check.
     */
    public void requestAdapters() {
        //更新配置
        if (updateNewConfig()) {
            setRequestAdAdapter();
            setRequestTime();
        }
        log(" requestAdapters:" + AdType);
        TimeTaskManager.getInstance().addTimeTask(toString(), new TimeTaskManager.TaskTimeDownListener() {
            @Override
            public void taskTimeDown() {
                log(" net controller time down :" + WaterfallController.this);
                requestAdaptersOutPlat();
                requestAdaptersByGroup(1, true);
                setRequestBid();
            }
        });
    }

    /**
     * Requests one group and decides what comes next. If platforms were started or are still in
     * flight, it waits for callbacks. If the group has platforms but none needed starting, the
     * rotation ends when this is the last group or something is cached, and otherwise stays open.
     * If the group is empty but a higher group exists, it recurses into the next one; if none
     * exists, the rotation ends as a failure. mGroupId is set before these checks.
     */
    public void requestAdaptersByGroup(int groupId, boolean needCheck) {
        // With no grouped platforms, the rotation counts as settled at once and mGroupId is left
        // unchanged.
        if (mPlatIdAdapters.isEmpty()) {
            isGroupRequestCompleted = true;
            log("requestAdaptersByGroup 无非兜底平台配置 空 wf 轮转 groupId " + groupId);
            return;
        }
        mGroupId = groupId;
        log("requestAdaptersByGroup groupId: " + groupId);

        if (mGroupId == 1) {
            rotaRequestStartTime = System.currentTimeMillis();
            isGroupRequestCompleted = false;
            reportRotaRequestAd();
        } else {
            // Example: with iReqOutTime 11000, asking for group 3 12000 ms after group 1 began
            // reports a timeout and ends the rotation.
            long hasComsumeRequestTime = System.currentTimeMillis() - rotaRequestStartTime;
            log("requestAdaptersByGroup has consume request time : " + hasComsumeRequestTime + " iReqOutTime " + iReqOutTime);
            // 总轮转超时 不再继续请求
            if (hasComsumeRequestTime > iReqOutTime) {
                log("requestAdaptersByGroup 总轮转总请求超时 ");
                reportReqOutAdFail();
                isGroupRequestCompleted = true;
                return;
            }
        }
        Iterator<Map.Entry<Integer, AdPlatAdapter>> iters = mPlatIdAdapters.entrySet().iterator();
        // maxGroup is taken over every template, not just this group, so the code can tell whether
        // later groups exist.
        int maxGroup = 1;
        int startLoadNum = 0; //装载平台数量
        int groupPlatCounts = 0; //实际存活平台数目
        boolean hasCache = false;
        List<AdPlatAdapter> adapterList = new ArrayList<>();
        while (iters.hasNext()) {
            Map.Entry<Integer, AdPlatAdapter> entry = iters.next();
            Integer platId = entry.getKey();
            AdPlatAdapter platAdapter = entry.getValue();
            if (platAdapter.getAdGroupId() > maxGroup) {
                maxGroup = platAdapter.getAdGroupId();
            }
            if (platAdapter.getAdGroupId() != groupId) {
                continue;
            }
            groupPlatCounts++;
            // A platform already in flight counts toward startLoadNum, so the group waits on it,
            // but it is not restarted.
            if (requestWfAdapters.containsKey(platId)) {
                log(" 当前请求组 " + groupId + " platId " + platId + " 正在请求中");
                startLoadNum++;
                continue;
            }
            boolean needRequest = true;
            Iterator<Double> iteratorCache = mCacheWfAdapters.keySet().iterator();
            while (iteratorCache.hasNext()) {
                Double key = iteratorCache.next();
                AdPlatAdapter cachedAdapter = mCacheWfAdapters.get(key);
                if (null == cachedAdapter) {
                    continue;
                }
                // A platform counts as cached when the cache holds its id, or an ad with the same
                // non-empty adIdVals.
                if (cachedAdapter.getAdPlatId() == platId ||
                        (!TextUtils.isEmpty(platAdapter.getAdPlatConfig().adIdVals) &&
                                platAdapter.getAdPlatConfig().adIdVals.equals(
                                        cachedAdapter.getAdPlatConfig().adIdVals))) {
                    needRequest = false; //缓存的存在正确的广告位 不进行重新请求
                    hasCache = true;
                    break;
                }
            }
            if (needRequest) {
                Class adapterClass = getAdapterClass(platId);
                if (adapterClass == null) {
                    continue;
                }
                // Each request gets a fresh adapter built from the template's config after
                // setNewConfig; the template itself stays unloaded.
                platAdapter.setNewConfig();
                AdPlatAdapter dauAdapter = newDAUAdsdapter(adapterClass, platAdapter.getAdPlatConfig());
                if (dauAdapter != null) {
                    startLoadNum++;
                    adapterList.add(dauAdapter);
                }
            }
        }
        // Because startLoadNum includes in-flight platforms, a group whose platforms are all still
        // loading keeps waiting even when adapterList is empty.
        if (startLoadNum > 0) {
            isGroupRequestCompleted = false;
            log(" requestAdaptersByGroup 开始请求组 : " + mGroupId + " startLoadNum " + startLoadNum);
            for (AdPlatAdapter dauAdapter : adapterList) {
                if (dauAdapter == null) {
                    continue;
                }
                // The adapter is registered before handle(0) starts it, so its load or fail
                // callback finds the entry to remove.
                requestWfAdapters.put(dauAdapter.getAdPlatId(), dauAdapter);
                dauAdapter.setReqOutTime(skipOutTime);
                dauAdapter.setStateStart();
                dauAdapter.handle(0);
            }
        } else if (groupPlatCounts > 0) {
            log(" requestAdaptersByGroup 当前组存在平台配置，但未发起任何平台请求 mGroupId : " + mGroupId + " hasCachePlat " + hasCache);
            isGroupRequestCompleted = false;
            // Example: in group 2 of 3, with every platform already cached, hasCache ends the
            // rotation early.
            if (mGroupId >= maxGroup || hasCache) {//最后一组直接完成请求 或 已存在缓存 完成
                isGroupRequestCompleted = true;
                if (needCheck) checkRequestComplete(100, true);
            }
        } else if (maxGroup > mGroupId) {
            isGroupRequestCompleted = false;
            log("requestAdaptersByGroup adapter无此group的适配器，跳过 ");
            requestAdaptersByGroup(mGroupId + 1, needCheck);
        } else {
            isGroupRequestCompleted = true;
            log("requestAdaptersByGroup 全部轮转完 ");
            reportRotaRequestAdFail(rotaRequestStartTime);
            if (needCheck) checkRequestComplete(100, true);
        }
    }

    public void resume() {
        if (mShowAdapter != null) {
            mShowAdapter.onResume();
        }
    }

    /**
     * Picks the highest-priced cached waterfall ad. Keys are read in ascending order and the
     * earlier key keeps a tie, except that at equal price and the same hundred (key / 100 cast to
     * int) the ad with the lower getShowNumPercent wins. Example: keys 150 and 180 at price 2.0
     * with show percents 30 and 20 give key 180, while keys 150 and 250 at 2.0 give key 150.
     * Readiness is not checked here.
     */
    @Override
    protected AdPlatAdapter selectAdapter() {
        List<Double> sellect = new ArrayList<Double>(mCacheWfAdapters.keySet());
        if (sellect.size() < 1) {
            log("selectAdapter dauAdapter " + null);
            return null;
        }
        AdPlatAdapter dauAdapter = mCacheWfAdapters.get(sellect.get(0));
        int dauPer = (int) (sellect.get(0) / 100);
        double maxPrice = dauAdapter.getAdPrice();
        for (int i = 1; i < sellect.size(); i++) {
            AdPlatAdapter dauCache = mCacheWfAdapters.get(sellect.get(i));
            log("selectAdapter temp adapter " + dauCache.getAdPlatConfig().platId);
            int cachePer = (int) (sellect.get(i) / 100);
            double price = dauCache.getAdPrice();
            if (price > maxPrice
                    || (price == maxPrice
                    && cachePer == dauPer
                    && dauAdapter.getShowNumPercent() > dauCache.getShowNumPercent())) {
                dauAdapter = dauCache;
                dauPer = cachePer;
                maxPrice = price;
            }
        }
        log("selectAdapter dauAdapter plat：" + dauAdapter.getAdPlatId() + " price：" + dauAdapter.getAdPrice());
        return dauAdapter;
    }

    /**
     * Repeats selectAdapter until its pick is ready, dropping each unready pick from the cache so
     * the next pass looks at the rest; the result is null once nothing is left.
     */
    @Override
    protected AdPlatAdapter getWfReadyBestPriceAdapter() {
        AdPlatAdapter dauAdapter = selectAdapter();
        if (null == dauAdapter) {
            return null;
        }
        if (isAdsReady(dauAdapter)) {
            return dauAdapter;
        } else {
            if (mCacheWfAdapters.containsValue(dauAdapter)) {
                removeLoadAdapters(dauAdapter);
            }
            return getWfReadyBestPriceAdapter();
        }

    }

    /**
     * Removes every cache entry holding this exact adapter object; a bidding adapter is left in
     * place.
     */
    private void removeLoadAdapters(AdPlatAdapter newAdapter) {
        if (newAdapter.isBidding()) {
            return;
        }
        Iterator<Map.Entry<Double, AdPlatAdapter>> iters = mCacheWfAdapters.entrySet().iterator();
        while (iters.hasNext()) {
            Map.Entry<Double, AdPlatAdapter> entry = iters.next();
            AdPlatAdapter platAdapter = entry.getValue();
            if (platAdapter == newAdapter) {
                iters.remove();
            }
        }
    }

    /**
     * Requests every out platform that is neither in flight nor cached, whatever its ensure value.
     * Each gets a fresh adapter with the fixed 9000 ms timeout, and all are started at once rather
     * than by group.
     */
    private void requestAdaptersOutPlat() {
        if (mOutPlatIdAdapters.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<Integer, AdPlatAdapter>> iters = mOutPlatIdAdapters.entrySet().iterator();
        while (iters.hasNext()) {
            Map.Entry<Integer, AdPlatAdapter> entry = iters.next();
            Integer platId = entry.getKey();
            AdPlatAdapter platAdapter = entry.getValue();

            if (requestOutWfAdapters.containsKey(platId) || isCachePlatId(platId, false)) {//正在请求中或已缓存
                log(" 兜底平台" + platId + "已经缓存 或者 正在请求中 ");
                continue;
            }
            Class adapterClass = getAdapterClass(platId);
            if (adapterClass == null) {
                log(" adpaterClass null platid " + platId);
                continue;
            }
            platAdapter.setNewConfig();
            AdPlatAdapter newAdapter = newDAUAdsdapter(adapterClass, platAdapter.getAdPlatConfig());
            if (newAdapter == null) {
                log(" newAdapter null platid " + platId);
                continue;
            }
            newAdapter.setReqOutTime(REQUEST_TIMEOUT_DEFAULT_VALUE);
            requestOutWfAdapters.put(platId, newAdapter);
            newAdapter.handle(0);
        }
        log("requestAdaptersOutPlat 开始请求兜底平台 ");

    }

    /**
     * Once the rotation has settled and the bid has reached a final state, compares the best ready
     * waterfall ad with the bid winner and reports the winning eCPM to AdsManager. The bid wins
     * only at a strictly higher price: bid 3.0 against waterfall 2.5 gives the bid, whose lose
     * price becomes 2.5 if that exceeds its current one. At equal prices the waterfall wins and
     * the bid is told it lost.
     */
    private void selectSuccessShowAd() {
        log(" selectSuccessShowAd isGroupRequestCompleted : " + isGroupRequestCompleted
                + " bidStatus " + status);
        if (isGroupRequestCompleted && (isSuccessBidAd() || isNoBid() || isBidFail() || isLoadFail())) {
            AdPlatAdapter wfAdapter = null;
            double wfCurrentPrice = 0;
            int adplatId = -1;
            AdPlatAdapter bidAdapter = null;
            double bidCurrentPrice = 0;
            int bidPlatId = -1;
            boolean isBidWin = false;
            if (!mCacheWfAdapters.isEmpty()) {
                // This call also drops unready ads from the cache on the way.
                wfAdapter = getWfReadyBestPriceAdapter();
                if (wfAdapter != null) {
                    wfCurrentPrice = wfAdapter.getAdPrice();
                    adplatId = wfAdapter.getAdPlatId();
                }
            }
            if (isSuccessBidAd()) {
                bidAdapter = getBidWinAdapter();
                if (bidAdapter != null) {
                    bidCurrentPrice = bidAdapter.getAdPrice();
                    bidPlatId = bidAdapter.getAdPlatId();
                    isBidWin = bidCurrentPrice > wfCurrentPrice;
                }
            }
            if (isBidWin) {
                log(" Bidding win：platId:" + bidPlatId + " price:" + bidCurrentPrice);
                // The recorded lose price is only ever raised here, never lowered.
                if (wfCurrentPrice > bidAdapter.getLosePrice()) {
                    bidAdapter.setLosePrice(wfCurrentPrice);
                    bidAdapter.setLosePlat(adplatId);
                }
                loadRealWinBid(bidAdapter);
                AdsManager.getInstance().ecpmCallBack(config.adzType, bidCurrentPrice);
            } else {
                log(" Waterfall win：platId:" + adplatId + " price:" + wfCurrentPrice);
                if (isSuccessBidAd()) {
                    notifyBidResult(false, wfCurrentPrice);
                    setBidFalse();
                }
                if (wfAdapter != null) {
                    wfAdapter.setLosePrice(bidCurrentPrice);
                    wfAdapter.setLosePlat(bidPlatId);
                }
                AdsManager.getInstance().ecpmCallBack(config.adzType, wfCurrentPrice);
            }
        }
    }

    /**
     * Templates the new config no longer lists are dropped first, then templates are reused or
     * created, out platforms are synced, and bidding is set up.
     */
    private void setRequestAdAdapter() {
        List<PlatDistribConfig> adPlatDistribConfigs = Collections.synchronizedList(new ArrayList<>(config.adPlatDistribConfigs));
        stopOldPlatAdapter(adPlatDistribConfigs);
        addNewPlatAdapter(adPlatDistribConfigs);
        addOutPlatAdapter();
        //----------------竞价----------------
        setBidConfig();
    }


    /**
     * Config times are in seconds. Example: skipOutTime 0.5 gives 500 ms, which is at most 1000
     * and becomes 9000, while 3 gives 3000 and is kept. reqOutTime 10 gives 10000, which becomes
     * 11000, while 15 gives 15000 and is kept.
     */
    private void setRequestTime() {
        skipOutTime = CommonUtils.toInt(config.skipOutTime * 1000.0, REQUEST_TIMEOUT_DEFAULT_VALUE);
        if (skipOutTime <= 1000) {
            skipOutTime = REQUEST_TIMEOUT_DEFAULT_VALUE;
        }
        iReqOutTime = CommonUtils.toInt(config.reqOutTime * 1000.0, ALL_ROTA_TIMEOUT_DEFAULT_VALUE);
        if (iReqOutTime <= 10000) {
            iReqOutTime = ALL_ROTA_TIMEOUT_DEFAULT_VALUE;
        }
        log(" iReqOutTime : " + iReqOutTime + "  skipOutTime : " + skipOutTime);
    }


    /**
     * Stamps the shown adapter with main and backup second prices when the custom param
     * maxbid_report, read as a number with 1 passed as the default, equals 1; otherwise it stamps
     * 0 for both.
     */
    private void setShowAdapterSecondPrice(AdPlatAdapter showAdapter) {
        if (showAdapter == null) {
            return;
        }
        long max_rept = CommonUtils.toLong(config.customParams.get("maxbid_report"), 1L);
        if (max_rept == 1) {
            double maxSecondPrice = getMaxSecondPrice(showAdapter.getAdPlatId(), showAdapter.getPriceAdzPlat(), showAdapter, false);
            double maxSecondPriceBackUp = getMaxSecondPriceBackUp(showAdapter.getAdPlatId(), showAdapter.getPriceAdzPlat(), showAdapter, false);
            showAdapter.setMaxSecondPrice(maxSecondPrice);
            showAdapter.setMaxSecondPriceBackUp(maxSecondPriceBackUp);
            log("setShowAdapterSecondPrice maxSecondPrice " + maxSecondPrice +
                    " maxSecondPriceBackUp " + maxSecondPriceBackUp);

        } else {
            showAdapter.setMaxSecondPrice(0);
            showAdapter.setMaxSecondPriceBackUp(0);
        }
    }


    /**
     * Gathers the candidates: the best ready waterfall ad, and the bid winner if its bid load
     * succeeded and it is ready. A winner that is not ready is treated as having lost, and
     * showBestPriceAdapter makes the final pick.
     */
    public void show(AdShowListener listener, AdShowParams params) {
        AdPlatAdapter wfBestPriceAdapter = getWfReadyBestPriceAdapter();
        AdPlatAdapter bidBestPriceAdapter = null;
        if (isBidLoadSuccess()) {
            AdPlatAdapter bidAdapter = getBidWinAdapter();
            if (!isAdsReady(bidAdapter)) {
                setWinAdapter(null);
                setBidFalse();
                log("比价胜利且缓存完成，但平台isReady返回为假，直接算竞败");
            } else {
                bidBestPriceAdapter = bidAdapter;
            }
        }
        log("wfBestPriceAdapter " + wfBestPriceAdapter +
                " bidBestPriceAdapter " + bidBestPriceAdapter +
                " bidStatus " + status);

        showBestPriceAdapter(wfBestPriceAdapter, bidBestPriceAdapter, listener, params);
    }

    /**
     * show() reports its outcome through this: onAdSuccessShow just before the chosen adapter
     * starts, or onAdFailedToShow with a status text when nothing can be shown.
     */
    public interface AdShowListener {
        void onAdFailedToShow(String errorStr);

        void onAdSuccessShow();

    }


    /**
     * Takes a waterfall ad out of the cache so it cannot be picked again, marks the bid as showing
     * for a non-C2S bid ad, sets second prices and only then starts the ad. The cache removal
     * comes first because getMaxSecondPrice reads the cache for the second price.
     */
    private void showAdsAdapter(AdPlatAdapter chosenBestAdapter, AdShowListener showListener, AdShowParams params) {
        if (!chosenBestAdapter.isBidding() && mCacheWfAdapters.containsValue(chosenBestAdapter)) {
            removeLoadAdapters(chosenBestAdapter);
        }
        mShowAdapter = chosenBestAdapter;
        showListener.onAdSuccessShow();

        //----------竞价--------------------------
        if (mShowAdapter.isBidding() && !mShowAdapter.isOutPlatC2SShowAdapter()) {
            setBidShowStatus();
        }
        //---------------------------------------
        setShowAdapterSecondPrice(mShowAdapter);
        mShowAdapter.switchRootView(rootView);

        mShowAdapter.startShowAd(params);
    }

    /**
     * With neither candidate, it tries a loaded C2S bid on its own. A bid candidate wins at an
     * equal or higher price (3.0 against 3.0 gives the bid); otherwise it is marked lost and the
     * waterfall ad shows. With only a waterfall ad, GetCompareC2SPricePlat chooses between it and
     * any loaded C2S bid adapter.
     */
    private void showBestPriceAdapter(AdPlatAdapter wfBestPriceAdapter, AdPlatAdapter bidBestPriceAdapter, AdShowListener showListener, AdShowParams params) {
        if (wfBestPriceAdapter == null && bidBestPriceAdapter == null) {
            tryAdvanceShowBid(showListener, params);
            return;
        } else if (bidBestPriceAdapter != null &&
                (wfBestPriceAdapter == null || bidBestPriceAdapter.getAdPrice() >= wfBestPriceAdapter.getAdPrice())
        ) {
            showAdsAdapter(bidBestPriceAdapter, showListener, params);
        } else if (bidBestPriceAdapter != null) {
            log("bid 比价失败");
            setWinAdapter(null);
            setBidFalse();
            showAdsAdapter(wfBestPriceAdapter, showListener, params);
        } else {
            AdPlatAdapter showAdapter = GetCompareC2SPricePlat(GetLoadC2SBidAdapter(), wfBestPriceAdapter);
            showAdsAdapter(showAdapter, showListener, params);
        }
    }

    /**
     * Drops grouped templates whose platform id is missing from the new config, so removed
     * platforms are not requested again; out templates are handled in addOutPlatAdapter.
     */
    private void stopOldPlatAdapter(List<PlatDistribConfig> adPlatDistribConfigs) {
        Iterator<Map.Entry<Integer, AdPlatAdapter>> iterator = mPlatIdAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AdPlatAdapter> cacheIt = iterator.next();
            int platId = cacheIt.getKey();
            boolean hasPlat = false;
            for (int i = 0; i < adPlatDistribConfigs.size(); i++) {
                PlatDistribConfig adPlatDistribConfig = adPlatDistribConfigs.get(i);
                if (platId == adPlatDistribConfig.platId) {
                    hasPlat = true;
                    break;
                }
            }
            if (!hasPlat) {
                iterator.remove();
            }
        }
    }

    private void tryAdvanceShowBid(AdShowListener showListener, AdShowParams params) {
        //当wf未成功且bid为准备完成状态，提前返回bid展示
        AdPlatAdapter bidAdapter = GetCompareC2SPricePlat(GetLoadC2SBidAdapter(), null);
        if (bidAdapter != null) {
            showAdsAdapter(bidAdapter, showListener, params);
        } else {
            showListener.onAdFailedToShow("show fail wf无缓存 且 bid 无法展示/提前展示 bid status " + status +
                    " mLoadAdapters isEmpty " + mCacheWfAdapters.isEmpty());
        }
    }

    /**
     * Swaps in a pending config once. It returns true only when a config was waiting, which tells
     * callers to rebuild the adapters and timeouts.
     */
    private boolean updateNewConfig() {
        if (newConfig != null) {
            log("updateNewConfig 配置改变 更新配置");
            config = newConfig;
            newConfig = null;
            return true;
        } else {
            log("updateNewConfig 配置未变 不更新配置");
            return false;
        }
    }

}
