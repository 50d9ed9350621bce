/*
 * Runs one ad slot. It mixes a price-ordered waterfall with bidding adapters. Waterfall adapters
 * are kept by platform id in platAdapters and outPlatAdapters, and are also indexed by configured
 * price in two TreeMaps. Requests walk those prices in groups that are posted on the main-thread
 * Handler. Each fill lands in cacheAdapters, and show picks the highest cached price from there.
 * Every load outcome passes through checkRequestComplete, which uses mRequestType to decide
 * whether to step down to cheaper tiers or restart. Non-waterfall adapters are handed to the
 * parent's bid callbacks. init must run before load, because load needs the Handler and custom
 * params that init sets up.
 */
package com.ads.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.common.utils.CommonUtils;
import com.common.common.utils.LogUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.jh.adapters.AdPlatAdapter;
import com.jh.sdk.AdsSceneManager;
import com.jh.sdk.SdkManager;
import com.jh.utils.LogUtil;
import com.jh.utils.MaxBidManager;
import com.jh.utils.TimeTaskManager;
import com.utils.AdsBidType;
import adconfig.AdzConfig;
import adconfig.PlatDistribConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 混合瀑布流与竞价的广告控制器：按配置价格分组探测请求，缓存填充的广告并选择最高价展示
 */
public class DauMixClusterController extends DAUClusterBidController {

    /**
     * Suffix appended to AdType to form the SharedPreferences key. The highest useful exploratory
     * price is persisted under that key across launches.
     */
    private static final String EXPLORATORY_PRICE_NAME = "new_exploratory_price";
    /**
     * Request timeout in milliseconds, passed to every adapter through setReqOutTime. It is
     * derived from config.skipOutTime, which is given in seconds.
     */
    int requestOutTime;
    /**
     * Waterfall adapters keyed by platform id. setRequestAdAdapter reconciles this map against
     * config.adPlatDistribConfigs.
     */
    HashMap<Integer, AdPlatAdapter> platAdapters = new HashMap<>();
    /**
     * The same adapters keyed by configured price, lowest first. Two adapters with an equal price
     * share one key, so whichever is iterated last stays in the map.
     */
    TreeMap<Double, AdPlatAdapter> priceAdapters = new TreeMap<>();
    //保底平台（floorBidGroup == 1）按价格排序，没有时为全部平台
    TreeMap<Double, AdPlatAdapter> floorAdapters = new TreeMap<>();
    String logTag = "DAUMixClusterController";
    /**
     * Adapters built from outAdPlatDistribConfigs. They are requested directly by
     * requestAdaptersOutPlat and checkRequestApiAdsPlat and never take part in the price walk.
     */
    HashMap<Integer, AdPlatAdapter> outPlatAdapters = new HashMap<>();
    /**
     * Fallback value in milliseconds, returned by getShowOutTime when no adapter is showing.
     */
    int defaultShowOutTime = 4 * 1000;
    /**
     * 开发者自定义参数 explore_X 探测的点位
     */
    private int mExploreX;
    /**
     * 开发者自定义参数 Backup_Req 竞价失败后是否请求其他平台
     */
    private int mRequestMode;// 0：兜底严格计算 1：兜底宽松计算  -1：正常逻辑
    /**
     * Values for mRequestMode. getCustomParam maps any Backup_Req value other than 0 or 1 to
     * REQUEST_MODE_NORMAL.
     */
    private static final int REQUEST_MODE_STRICT = 0;
    private static final int REQUEST_MODE_RELAXED = 1;
    private static final int REQUEST_MODE_NORMAL = -1;
    /**
     * 价格探测时一次性向前多少个广告位发起请求
     */
    private int mReqGroup;
    /**
     * Start price of the latest exploration. In relaxed mode, mRestartRunnable reuses it to
     * restart the floor probe from the same point.
     */
    private double mExploreXPrice;
    /**
     * Price of a newly created adapter whose config has initBidGroup == 1. startDefaultExplore may
     * persist it when nothing better is known.
     */
    private double mDefaultPrice;
    /**
     * Lowest price already placed in the current group. Each conservative step looks strictly
     * below it with lowerKey.
     */
    private double mConservativePrice;
    /**
     * Becomes true once load() has run, and is never reset in this class.
     */
    private boolean isRequestAds;
    /**
     * Request types. They choose the rule checkRequestComplete uses to advance, and whether
     * GroupLoadRunnable spaces its requests 3 s apart.
     */
    private static final int REQUEST_TYPE_HAS_FAIL = 1;
    private static final int REQUEST_TYPE_ALL_FAIL_FIRST = 2;
    private static final int REQUEST_TYPE_ALL_FAIL_RESTART = 3;

    private int mRequestType;//0初始化请求 1：有失败的时候请求  2：全失败时首次要请求 3：全失败时重新开始请求的 优先级：2，3
    /**
     * Once true, canStartExplore and the delayed default explore will not start exploration again.
     * It is set when exploration begins, including when a saved price exists at startup.
     */
    private boolean isCacheExploratoryPrice;

    /**
     * Members of the current group, including adapters that were skipped because they were already
     * loaded or busy. It is cleared whenever a new group starts, and checkRequestComplete counts
     * failures over it.
     */
    Map<Integer, AdPlatAdapter> requestGroupAdapters = new ConcurrentHashMap<>();
    /**
     * Runnable of the current group. It is replaced for each new group, and the old one is only
     * removed from the Handler if it has not run yet.
     */
    private GroupLoadRunnable mGroupLoadRunable;
    public Handler mHandler;
    /**
     * Posted 60 s after a conservative step finds no lower price. It restarts from the top
     * according to the type of the group that ran out, and stopRestartRunnable cancels it on
     * close, start or close-request.
     */
    private Runnable mRestartRunnable = new Runnable() {
        @Override
        public void run() {
            // Type 2 came from the floor probe. Strict mode restarts from the top floor price,
            // while relaxed mode restarts from the recorded mExploreXPrice.
            if (mRequestType == REQUEST_TYPE_ALL_FAIL_FIRST) {
                if (mRequestMode == REQUEST_MODE_STRICT) {
                    simFirstExploreRequest(true);
                } else {
                    simFirstExploreRequest(true, mExploreXPrice);
                }
            } else if (mRequestType == REQUEST_TYPE_ALL_FAIL_RESTART) {
                // Type 3 came from the full price walk, which restarts upward from the persisted
                // exploratory price.
                exploreAdaptersByPrice(true);
            }
        }
    };

    //展示超时：通知当前展示的广告并清除
    protected Runnable TimeShowRunnable = new Runnable() {
        @Override
        public void run() {
            // Null when the ad was already closed, so a late timeout does nothing.
            if (mShowAdapter != null) {
                int adPlatId = mShowAdapter.getAdPlatId();
                log("TimeShowRunnable platId " + adPlatId);
                mShowAdapter.notifyShowTimeOut();
                // Clearing it lets adapterCanRequest and checkRequestComplete treat this adapter
                // like any other again.
                mShowAdapter = null;
            }
        }
    };

    @Override
    public void init(Context context) {
        super.init(context);
        // initAd reads config.skipOutTime and config.customParams.
        initAd();
    }

    private void initAd() {
        // For example, skipOutTime 2.5 becomes 2500 ms, while 0.005 becomes 5 and the next line
        // raises it to 10.
        requestOutTime = (int) (config.skipOutTime * 1000);
        requestOutTime = requestOutTime < 10 ? 10 : requestOutTime;
        log("  skipOutTime : " + requestOutTime);
        // Every group step, delay and restart below is posted here, so they all run on the main
        // thread.
        mHandler = new Handler(Looper.getMainLooper());
        // A missing or unparseable saved value yields 0, which sends requestAdapters down its
        // no-saved-price branch.
        mExploratoryPrice = CommonUtils.toDouble(SharedPreferencesUtil.getInstance().getString(AdType + EXPLORATORY_PRICE_NAME, "0"), 0);
        getCustomParam();
    }

    //获取开发者自定义参数
    private void getCustomParam() {
        // explore_X is how many price steps above the saved price exploration starts. A missing
        // value or one of 0 or below becomes 1.
        Object exploreX = config.customParams.get("explore_X");
        mExploreX = CommonUtils.toInt(exploreX, 1);
        mExploreX = mExploreX <= 0 ? 1 : mExploreX;

        // Backup_Req keeps only 0 (strict) or 1 (relaxed). Anything else, including a missing
        // value, becomes -1 (normal).
        mRequestMode = CommonUtils.toInt(config.customParams.get("Backup_Req"), REQUEST_MODE_NORMAL);
        mRequestMode = (mRequestMode != REQUEST_MODE_RELAXED && mRequestMode != REQUEST_MODE_STRICT) ? REQUEST_MODE_NORMAL : mRequestMode;

        // ReqGroup is how many consecutive descending prices addRequestAdapters puts in one group,
        // with a minimum of 1.
        mReqGroup = CommonUtils.toInt(config.customParams.get("ReqGroup"), 1);
        mReqGroup = mReqGroup >= 1 ? mReqGroup : 1;

        log("explore_X " + mExploreX + " Backup_Req " + mRequestMode + " ReqGroup " + mReqGroup);
    }

    /**
     * 1、接收早期加载或者C2S加载成功的的广告数据 2、将填充对象添加到集合 3、通知bid
     */
    public void onAdLoaded(final AdPlatAdapter adapter) {
        log(" onAdLoaded " + adapter.getAdPlatId() + " price " + adapter.getAdPrice());
        // Keyed by platform id, so a newer fill from the same platform replaces the older cached
        // one.
        cacheAdapters.put(adapter.getAdPlatId(), adapter);
        // Only a higher price is persisted here. onAdStarted, by contrast, may also lower the
        // saved price.
        if (adapter.getAdPrice() > mExploratoryPrice) {
            saveExploratoryPrice(adapter.getAdPrice());
        }

        // Waterfall adapters drive the price walk. Any other bidding type is reported to the
        // parent through notifyBidLoadComplete.
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            // Only members of the current group can advance it. In type 1 a fill still triggers a
            // step down if another member has already failed.
            if (requestGroupAdapters.containsKey(adapter.getAdPlatId())) {
                checkRequestComplete();
            }
            // The first fill from a platform that is both ensure and floor, in normal or relaxed
            // mode, starts exploration exactly once.
            if (canStartExplore(adapter)) {
                startExploreWithPrice();
            }
            // Adapters marked explorable by addAdapterRequest or keepExplore keep climbing: their
            // fill requests the next higher configured price.
            if (adapter.canExplore()) {
                keepExplore(adapter.getAdPlatConfig().price);
            }
        } else {
            notifyBidLoadComplete(adapter, true);
        }
    }

    /**
     * 保存探测价格
     */
    @Override
    public void saveExploratoryPrice(double price) {
        log(" saveExploratoryPrice price " + price);
        // Zero or negative prices are ignored. Any positive value overwrites the saved one, even a
        // lower value.
        if (price > 0) {
            mExploratoryPrice = price;
            SharedPreferencesUtil.getInstance().setString(AdType + EXPLORATORY_PRICE_NAME, "" + mExploratoryPrice);
        }
    }

    //播放完成后重新请求，考虑Backup_Req的处理
    @Override
    public void onAdCloseRequest() {
        // A fresh walk starts below, so a pending 60 s restart would only duplicate it.
        stopRestartRunnable();
        //如果是不用保底开屏，这里请求outApi
        if (mRequestMode != REQUEST_MODE_STRICT) {
            requestAdaptersOutPlat();
        }

        exploreAdaptersByPrice(true);
        // Bidding is skipped while TimeTaskManager reports requests stopped for lack of network.
        if (!TimeTaskManager.getInstance().isStopRequestWithNoNet()) {
            setRequestBid();
        }
    }


    /**
     * True only in normal or relaxed mode, for an adapter that is both ensure and floor, and
     * before any exploration has started.
     */
    private boolean canStartExplore(AdPlatAdapter adapter) {
        return (mRequestMode == REQUEST_MODE_NORMAL || mRequestMode == REQUEST_MODE_RELAXED) //正常逻辑
                && isEnsurePlat(adapter) && isFloorPlat(adapter)//保价和保底广告都需要有
                && !isCacheExploratoryPrice;//没有探测
    }


    /**
     * 是否是保底平台
     */
    private boolean isEnsurePlat(AdPlatAdapter adapter) {
        return adapter.getAdPlatConfig().ensure == 1;
    }

    /**
     * Floor platforms form floorAdapters, which the strict and relaxed probe walks.
     */
    private boolean isFloorPlat(AdPlatAdapter adapter) {
        return adapter.getAdPlatConfig().floorBidGroup == 1;
    }

    private void log(String msg) {
        String log = logTag + "-" + AdType + "-" + msg;
        LogUtil.LogDByDebug(log);
    }

    /**
     * Looks only at whether anything is cached. show still checks each adapter's own isLoaded and
     * drops stale ones.
     */
    public boolean isLoaded() {
        return cacheAdapters.isEmpty() ? false : true;
    }

    public void show(final ShowCallback showCallback) {
        // Reported when the cache is empty or when every cached adapter turns out not to be
        // loaded.
        if (cacheAdapters.isEmpty()) {
            showCallback.onAdFailedToShow("视频全部播放完");
            return;
        }
        printPriceList();
        // Picks the highest cached price. If that adapter is no longer loaded, startShow evicts it
        // and tries again.
        AdPlatAdapter bestAdapter = selectAdapter();
        if (bestAdapter != null) {
            startShow(bestAdapter, showCallback);
        } else {
            showCallback.onAdFailedToShow("视频全部播放完");
        }
    }

    /**
     * Each call removes one cache entry before calling show again, so the retry through show ends
     * once the cache is empty.
     */
    private void showNext(AdPlatAdapter bestAdapter, ShowCallback showCallback) {
        cacheAdapters.remove(bestAdapter.getAdPlatId());
        if (cacheAdapters.isEmpty()) {//没有缓存数据
            showCallback.onAdFailedToShow("视频全部播放完");
        } else {
            show(showCallback);
        }
    }

    /**
     * mShowAdapter is set before startShowAd, so requests started meanwhile skip this adapter and
     * failure counting ignores it.
     */
    private void startShow(AdPlatAdapter bestAdapter, ShowCallback showCallback) {
        if (bestAdapter.isLoaded()) {//已经加载了
            mShowAdapter = bestAdapter;
            showCallback.onAdSuccessShow(bestAdapter.getAdPrice());
            bestAdapter.addFullScreenView();
            // Runs while the shown adapter is still cached; setShowAdapterSecondPrice skips it by
            // identity when comparing prices.
            setShowAdapterSecondPrice(bestAdapter);
            checkApiParameter(bestAdapter);
            bestAdapter.startShowAd();
            // Removed only after the show call, so an adapter can be shown at most once per fill.
            cacheAdapters.remove(bestAdapter.getAdPlatId()); //展示后删除
            // Emptying the cache refreshes the shared-pool video buttons.
            if (cacheAdapters.isEmpty()) {
                setVideoStateCallBack(); //视频全部播放完时回调
            }
        } else {//未加载
            log("startShow show next ");
            showNext(bestAdapter, showCallback);
        }
    }

    @Override
    public AdPlatAdapter selectAdapter() {
        AdPlatAdapter bestAdapter = null;//最高的广告
        double price = 0;
        Set<Integer> keys = cacheAdapters.keySet();
        for (Integer key : keys) {
            AdPlatAdapter adapter = cacheAdapters.get(key);
            double loadPrice = adapter.getAdPrice();//获取广告报价的价格
            log(" selectAdapter adapter " + adapter.getAdPlatId() + " price " + loadPrice);
            if (loadPrice > price || (loadPrice == price && (null == bestAdapter || adapter.getAdPriority() < bestAdapter.getAdPriority()))) {
                bestAdapter = adapter;
                price = loadPrice;
            }
        }
        return bestAdapter;
    }

    public void onAdBidPrice(AdPlatAdapter ms) {
        notifyBidSuccess(ms);
    }

    /**
     * Builds or reconciles adapters from config, then registers the time task that sends the first
     * requests.
     */
    public void load() {
        isRequestAds = true;
        setRequestAdAdapter();
        requestAdapters();
    }

    @Override
    public void reSetConfig(AdzConfig config) {
        log("reSetConfig reSetConfig " + config);
        this.config = config;
        setRequestAdAdapter();
    }

    /**
     * Existing platforms are kept and reconfigured, new ones are constructed, and ids without an
     * adapter class are logged and skipped. mDefaultPrice is set only by newly created adapters;
     * if several have initBidGroup 1, the last in list order wins.
     */
    private void addNewPlatAdapter(List<PlatDistribConfig> configs) {
        for (int i = 0; i < configs.size(); i++) {
            PlatDistribConfig config = configs.get(i);
            if (platAdapters.containsKey(config.platId)) {
                AdPlatAdapter adapter = platAdapters.get(config.platId);
                adapter.reSetConfig(this.config, config);
                platAdapters.put(config.platId, adapter);
            } else {
                Class adapterClass = getAdapterClass(config.platId);
                if (adapterClass == null) {
                    log("addNewPlatAdapter 无此适配器 : " + config.platId);
                } else {
                    AdPlatAdapter mdAdapter = newDAUAdsdapter(adapterClass, config);
                    if (mdAdapter != null) {
                        mdAdapter.setReqOutTime(requestOutTime);
                        if (config.initBidGroup == 1) {
                            mDefaultPrice = config.price;
                            log(" 默认的探价价格 " + mDefaultPrice);
                        }
                        platAdapters.put(config.platId, mdAdapter);
                    }
                }
            }
        }
        // The price indexes are rebuilt after every reconciliation, so they always mirror
        // platAdapters.
        sortAdaptersByPrice(platAdapters);
    }

    /**
     * Floor membership is read from getAdPlatConfig, while the key comes from getConfigPrice. If
     * no adapter is in the floor group, floorAdapters becomes a copy of priceAdapters, so the
     * probe still has prices to walk.
     */
    private void sortAdaptersByPrice(HashMap<Integer, AdPlatAdapter> adapters) {
        priceAdapters.clear();
        floorAdapters.clear();
        Collection<AdPlatAdapter> adps = adapters.values();
        for (AdPlatAdapter ad : adps) {
            double price = getConfigPrice(ad);
            if (ad.getAdPlatConfig().floorBidGroup == 1) {
                floorAdapters.put(price, ad);
            }
            priceAdapters.put(price, ad);
        }
        if (floorAdapters.isEmpty()) {
            floorAdapters.putAll(priceAdapters);
        }
    }

    /**
     * Stops and removes every adapter whose id is absent from configs, so an empty list stops all
     * of them. Removal goes through the iterator to avoid ConcurrentModificationException.
     */
    private void stopOldPlatAdapter(List<PlatDistribConfig> configs) {
        Iterator<Map.Entry<Integer, AdPlatAdapter>> it = platAdapters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, AdPlatAdapter> entry = it.next();
            int key = entry.getKey();
            boolean isCon = false;
            for (int i = 0; i < configs.size(); i++) {
                PlatDistribConfig config = configs.get(i);
                if (key == config.platId) {
                    isCon = true;
                    break;
                }
            }
            if (!isCon) {
                AdPlatAdapter oldmAdapter = entry.getValue();
                oldmAdapter.stopLoad();
                it.remove();
            }
        }
    }

    /**
     * Starts a type 3 group. With isNormal true it starts explore_X steps above the saved price;
     * with false it starts just below mConservativePrice.
     */
    private void exploreAdaptersByPrice(boolean isNormal) {
        if (priceAdapters != null && !priceAdapters.isEmpty()) {
            log(" exploreAdaptersByPrice firstLoad " + isNormal);
            // A group that has begun keeps posting itself until its list is done. Only a group
            // still waiting in the queue is cancelled.
            if (mGroupLoadRunable != null && !mGroupLoadRunable.isStart()) {
                mHandler.removeCallbacks(mGroupLoadRunable);
            }
            // Cleared before the new group is filled, so failures of the previous group no longer
            // count.
            requestGroupAdapters.clear();
            mRequestType = REQUEST_TYPE_ALL_FAIL_RESTART;
            mGroupLoadRunable = new GroupLoadRunnable();
            if (isNormal) {
                strictExploratoryRequest(mExploratoryPrice);
            } else {
                conservativeRequest(mConservativePrice);
            }
            startRequestByRunnable();
        }
    }


    /**
     * 保守请求：从低于当前价格的平台开始分组请求，没有更低价格时稍后重新探测
     */
    private void conservativeRequest(double exPrice) {
        Double price = priceAdapters.lowerKey(exPrice);
        if (price != null) {
            addRequestAdapters(price, mGroupLoadRunable, priceAdapters);
        } else {
            if (mRequestMode == REQUEST_MODE_STRICT) {
                requestAdaptersOutPlat();
            }
            restartExploreRequest();
        }
    }


    /**
     * 展示开始回调，更新探价价格
     */
    public void onAdStarted(AdPlatAdapter adapter) {
        //如果展示成功了，更新探价价格
        saveExploratoryPrice(adapter.getAdPrice());
        stopRestartRunnable();
    }

    /**
     * The adapter joins requestGroupAdapters even when it cannot be requested, so its current
     * state still counts in checkRequestComplete. Only requestable adapters are marked started and
     * queued.
     */
    private void addAdapterRequest(GroupLoadRunnable loadRunnable, Double price, boolean isExplore) {
        AdPlatAdapter loadAdapter = priceAdapters.get(price);
        if (loadAdapter != null) {
            log("addAdapterRequest " + loadAdapter.getAdPlatId());
            setAdapterReqType(loadAdapter, isExplore);
            if (adapterCanRequest(loadAdapter)) {
                loadAdapter.setStateStart();
                loadRunnable.addAdapter(loadAdapter);
            }
            requestGroupAdapters.put(loadAdapter.getAdPlatId(), loadAdapter);
        }
    }


    /**
     * Resetting reLoadTime makes the retry backoff in onAdFailedToLoad start again from 2 s.
     */
    private void setAdapterReqType(AdPlatAdapter loadAdapter, boolean isExplore) {
        loadAdapter.setCanExplore(isExplore);
        loadAdapter.reLoadTime = 0;
    }

    /**
     * Waits 7000 ms (3*1000*2 + 1000). If no fill has started exploration by then, normal mode
     * raises the saved price to mDefaultPrice when that is higher, and exploration then starts.
     */
    private void startDefaultExplore() {
        if (!isCacheExploratoryPrice && mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isCacheExploratoryPrice) {
                        log(" 7s 未返回开始用默认价格请求 ");
                        if (mRequestMode == REQUEST_MODE_NORMAL && mDefaultPrice > mExploratoryPrice) {//存储默认探价价格
                            saveExploratoryPrice(mDefaultPrice);
                        }
                        startExploreWithPrice();
                    }
                }
            }, 3 * 1000 * 2 + 1000);
        }
    }

    private double getConfigPrice(AdPlatAdapter adapter) {
        // A pending new config takes priority, so prices reflect it before the adapter switches.
        PlatDistribConfig config = adapter.getNewAdPlatConfig() != null ? adapter.getNewAdPlatConfig() : adapter.getAdPlatConfig();
        return config.price;
    }

    /**
     * 在存在保底比价的时候，开启价格探测
     */
    private void startExploreWithPrice() {
        isCacheExploratoryPrice = true;
        if (mRequestMode == REQUEST_MODE_NORMAL) {//正常逻辑
            normalFirstExploreRequest(true);
        } else {//0，1
            if (mExploratoryPrice <= 0) {
                Double price = floorAdapters.isEmpty() ? null : floorAdapters.lastKey();
                simFirstExploreRequest(true, price == null ? 0 : price);
            } else {
                double price = calculateExplorePrice(mExploreX, mExploratoryPrice, floorAdapters);
                simFirstExploreRequest(true, price);
            }
        }
    }

    /**
     * 正常逻辑 开启探测价格
     */
    private void normalFirstExploreRequest(boolean isExploratory) {
        // With no waterfall prices there is nothing to walk, and the current group stays as it
        // was.
        if (priceAdapters == null || priceAdapters.isEmpty()) {
            return;
        }
        log(" normalExploreAdaptersByPrice " + mExploratoryPrice + " firstLoad " + isExploratory);
        if (mGroupLoadRunable != null && !mGroupLoadRunable.isStart()) {
            mHandler.removeCallbacks(mGroupLoadRunable);
        }
        // Type 1 makes any single failure in the group step down, and makes GroupLoadRunnable
        // space requests 3 s apart.
        mRequestType = REQUEST_TYPE_HAS_FAIL;
        requestGroupAdapters.clear();
        mGroupLoadRunable = new GroupLoadRunnable();
        if (isExploratory) {
            normalExploratoryRequest(mGroupLoadRunable);
        } else {
            normalConservativeRequest(mGroupLoadRunable);
        }
        startRequestByRunnable();
    }

    /**
     * 正常逻辑 每隔N ms平台探测请求
     */
    private void normalExploratoryRequest(GroupLoadRunnable loadRunnable) {
        Double price;
        boolean isExplore;
        double keyPrice = priceAdapters.firstKey();
        if (mExploratoryPrice < keyPrice) {
            price = priceAdapters.firstKey();
            isExplore = false;
        } else {
            price = priceAdapters.floorKey(mExploratoryPrice);
            isExplore = true;
        }
        log("exploratoryRequest conservativePrice " + price);
        if (price != null) {
            mConservativePrice = price;
            boolean lastFlag;
            double lastKey = priceAdapters.lastKey();
            if (price >= lastKey) {//比较大
                lastFlag = true;
            } else {
                lastFlag = false;
            }
            // The explore flag is inverted, so the lowest price, used only when the saved price is
            // below every key, is the one allowed to climb.
            addAdapterRequest(loadRunnable, price, !isExplore);

            if (isExplore) {
                extraExplore(loadRunnable, price, lastFlag);
            }
        }
    }

    /**
     * 正常逻辑 平台保守请求
     */
    private void normalConservativeRequest(GroupLoadRunnable loadRunnable) {
        Double price = priceAdapters.lowerKey(mConservativePrice);
        if (price != null) {
            mConservativePrice = price;
            addAdapterRequest(loadRunnable, price, false);
        }
    }


    /**
     * Debug builds only. Max platforms list each of their per-source success maps instead of a
     * single price.
     */
    private void printPriceList() {
        if (!LogUtils.isDebug) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (AdPlatAdapter adAdapter : cacheAdapters.values()) {
            if (adAdapter == null) {
                continue;
            }
            if (adAdapter.isMaxPlat()) {
                List<HashMap<String, Object>> listHmAll = adAdapter.getMaxPriceSuccessPlat();
                if (listHmAll == null) {
                    stringBuilder.append(adAdapter.getAdPlatId()).append("=").append(adAdapter.getAdPrice()).append(" ");
                    continue;
                }
                StringBuilder auStringBuilder = new StringBuilder();
                for (HashMap<String, Object> hashMap : listHmAll) {
                    if (hashMap != null) {
                        auStringBuilder.append(hashMap).append(" ");
                    }
                }
                stringBuilder.append("\n").append(adAdapter.getAdPlatId()).append("==").append(auStringBuilder).append("\n");
            } else {
                stringBuilder.append(adAdapter.getAdPlatId()).append("=").append(adAdapter.getAdPrice()).append(" ");
            }
        }
        log(" price " + stringBuilder);
    }

    /**
     * 回调失败
     */
    public void onAdFailedToLoad(AdPlatAdapter adapter) {
        log("onAdFailedToLoad adapter " + adapter.getAdPlatId());
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            if (requestGroupAdapters.containsKey(adapter.getAdPlatId())) {
                checkRequestComplete();
            }
            if (isEnsurePlat(adapter)) {
                long delay = (long) (Math.pow(2, ++adapter.reLoadTime) * 1000);
                adapter.reLoad(delay);
            }
        } else {
            // Bidding adapters report the failure to the parent's bid flow instead.
            notifyBidLoadComplete(adapter, false);
        }
    }

    /**
     * 失败时检测是否完成
     */
    private void checkRequestComplete() {
        log("isRequestComplete mRequestGroupAdapters : " + requestGroupAdapters);
        // An empty group has nothing to judge, for example after the walk has already run out.
        if (requestGroupAdapters != null && requestGroupAdapters.isEmpty()) {
            return;
        }
        int failAdsSize = 0;
        for (Map.Entry<Integer, AdPlatAdapter> entry : requestGroupAdapters.entrySet()) {
            int platId = entry.getKey();
            AdPlatAdapter adPlatAdapter = entry.getValue();
            if (adPlatAdapter.getStateFail() && adPlatAdapter != mShowAdapter) {
                log("getStateFail platid: " + platId);
                failAdsSize++;
            }
        }
        switch (mRequestType) {
            case REQUEST_TYPE_HAS_FAIL:
                if (failAdsSize > 0) {
                    normalFirstExploreRequest(false);
                }
                break;
            case REQUEST_TYPE_ALL_FAIL_FIRST:
                if (failAdsSize == requestGroupAdapters.size()) {//重新开始探测
                    simFirstExploreRequest(false);
                }
                break;
            case REQUEST_TYPE_ALL_FAIL_RESTART:
                if (failAdsSize == requestGroupAdapters.size()) {//重新开始探测
                    exploreAdaptersByPrice(false);
                }
                break;
        }
    }

    /**
     * An adapter is requestable only if it is not loaded, not already requesting and not the one
     * showing.
     */
    private boolean adapterCanRequest(AdPlatAdapter adapter) {
        return !adapter.getStateSuccess() && !adapter.getStateRequest() && adapter != mShowAdapter;
    }

    /**
     * mShowAdapter is cleared first so the closed adapter can be requested again by the walk
     * below. The saved price only rises here.
     */
    public void onAdClosed(AdPlatAdapter adapter) {
        mShowAdapter = null;
        stopRestartRunnable();
        if (adapter.getAdPrice() > mExploratoryPrice) {
            saveExploratoryPrice(adapter.getAdPrice());
        }
        if (mRequestMode != REQUEST_MODE_STRICT) {
            requestAdaptersOutPlat();
        }
        exploreAdaptersByPrice(true);
        super.closeBid(adapter);
        checkRequestApiAdsPlat();
    }

    //广告位类型为4且配置了api_show_delay时，请求空闲的api平台
    private void checkRequestApiAdsPlat() {
        int apiShowDelay = CommonUtils.toInt(config.customParams.get("api_show_delay"), -1);
        if (config.adzType == 4 && !outPlatAdapters.isEmpty() && apiShowDelay > 0) {
            for (Map.Entry<Integer, AdPlatAdapter> entry : outPlatAdapters.entrySet()) {
                AdPlatAdapter adapter = entry.getValue();
                if (MaxBidManager.getInstance().isApiAdsPlat(adapter.getAdPlatId()) && !adapter.getStateRequest()
                        && !adapter.getStateSuccess() && adapter != mShowAdapter && !adapter.reloading
                        && canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter)) {
                    adapter.handle(0);
                }
            }
        }
    }

    private void stopRestartRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRestartRunnable);
        }
    }

    /**
     * Requests one adapter per run and then re-posts itself until its list is exhausted. count
     * only grows, so each adapter is handled at most once. The check for requesting or loaded
     * happens at run time, so adapters that became busy since being queued are skipped.
     */
    private class GroupLoadRunnable implements Runnable {
        List<AdPlatAdapter> adapters = new ArrayList<>();

        private int count = 0;
        private boolean start = false;

        public void addAdapter(AdPlatAdapter adapter) {
            adapters.add(adapter);
        }


        public boolean isStart() {
            return start;
        }

        @Override
        public void run() {
            // Marks the group as begun, so later group starts no longer remove it from the
            // Handler.
            start = true;
            if (count < adapters.size()) {
                AdPlatAdapter adapter = adapters.get(count);
                count++;
                if (adapter != null && !adapter.getStateRequest() && !adapter.getStateSuccess()) {
                    log(" GroupLoadRunable adapter " + adapter.getAdPlatId());
                    adapter.handle(0);
                }
                // mRequestType is read on every run, so a group keeps going with the spacing of
                // whichever type started last.
                if (mRequestType == REQUEST_TYPE_HAS_FAIL) {
                    mHandler.postDelayed(this, 3000);
                } else {
                    mHandler.post(this);
                }
            }
        }
    }

    public void onBackPressed() {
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
     * A single time task keyed by this controller's toString. In normal or relaxed mode, a saved
     * price starts the full walk; otherwise it waits for an ensure-floor fill or the 7 s default.
     * Out platforms and bidding start at once as well. Strict mode walks from the saved price or
     * probes floor prices from the top, and leaves out platforms to the walk's end.
     */
    public void requestAdapters() {
        log(" requestAdapters:" + AdType);
        TimeTaskManager.getInstance().addTimeTask(DauMixClusterController.this.toString(), new TimeTaskManager.TaskTimeDownListener() {
            @Override
            public void taskTimeDown() {
                log(" net controller time down :" + mExploratoryPrice);
                switch (mRequestMode) {
                    case REQUEST_MODE_NORMAL:
                    case REQUEST_MODE_RELAXED:
                        if (mExploratoryPrice > 0) {
                            isCacheExploratoryPrice = true;
                            exploreAdaptersByPrice(true);
                        } else {
                            startDefaultExplore();
                        }
                        requestAdaptersOutPlat();
                        setRequestBid();
                        break;
                    case REQUEST_MODE_STRICT:
                        if (mExploratoryPrice > 0) {
                            isCacheExploratoryPrice = true;
                            exploreAdaptersByPrice(true);
                            setRequestBid();
                        } else {
                            simFirstExploreRequest(true);
                            setRequestBid();
                        }
                        break;
                    default:
                        setRequestBid();
                        break;
                }
            }
        });
    }

    /**
     * Each idle out adapter that passes canRequestApiAds is requested immediately, after its retry
     * count is reset and any pending reload is stopped.
     */
    private void requestAdaptersOutPlat() {
        if (outPlatAdapters.isEmpty()) {
            return;
        }
        log("requestAdaptersOutPlat ");
        Iterator<Map.Entry<Integer, AdPlatAdapter>> reentries = outPlatAdapters.entrySet().iterator();
        while (reentries.hasNext()) {
            AdPlatAdapter adapter = reentries.next().getValue();
            if (!adapter.getStateRequest() && !adapter.getStateSuccess() && adapter != mShowAdapter) {
                if (canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter)) {//满足条件（没开屏，过了api 时间点）才能请求
                    log("requestAdaptersOutPlat platId " + adapter.getAdPlatId());
                    adapter.reLoadTime = 0;
                    adapter.stopReload();
                    adapter.handle(0);
                }
            }
        }
    }

    /**
     * No restart is scheduled while an ad is showing. onAdClosed starts a new walk anyway.
     */
    private void restartExploreRequest() {
        if (mHandler != null && mShowAdapter == null) {
            mHandler.postDelayed(mRestartRunnable, 60000L);
        }
    }

    /**
     * A price of 0 matters only in relaxed mode. Strict mode uses the top floor price regardless.
     */
    private void simFirstExploreRequest(boolean isExploratory) {
        simFirstExploreRequest(isExploratory, 0);
    }

    /**
     * Type 2 probe over floorAdapters. Exploratory starts at the given or top floor price, while
     * conservative continues below mConservativePrice.
     */
    private void simFirstExploreRequest(boolean isExploratory, double mExploreXPrice) {
        if (floorAdapters == null || floorAdapters.isEmpty()) {
            return;
        }
        log(" requestWfAdapters firstLoad " + isExploratory);
        if (mGroupLoadRunable != null && !mGroupLoadRunable.isStart()) {
            mHandler.removeCallbacks(mGroupLoadRunable);
        }
        requestGroupAdapters.clear();
        mRequestType = REQUEST_TYPE_ALL_FAIL_FIRST;
        mGroupLoadRunable = new GroupLoadRunnable();
        if (isExploratory) {
            simExploreRequest(mExploreXPrice);
        } else {
            simConservativeRequest();
        }
        startRequestByRunnable();
    }

    /**
     * 等于0时为严格模式
     */
    private void simExploreRequest(double mExploreXPrice) {
        Double exPrice;
        if (mRequestMode == REQUEST_MODE_STRICT) {
            exPrice = floorAdapters.lastKey();
        } else {
            exPrice = mExploreXPrice;
            this.mExploreXPrice = mExploreXPrice;//记录
        }
        if (exPrice != null) {
            addRequestAdapters(exPrice, mGroupLoadRunable, floorAdapters);
        }
    }

    /**
     * Used by exploreAdaptersByPrice in every mode. It starts explore_X steps above exPrice over
     * all waterfall prices.
     */
    private void strictExploratoryRequest(double exPrice) {
        mExploreXPrice = calculateExplorePrice(mExploreX, exPrice, priceAdapters);
        addRequestAdapters(mExploreXPrice, mGroupLoadRunable, priceAdapters);
    }


    /**
     * Like conservativeRequest but over floor prices only. Strict mode adds out platforms when the
     * floor list runs out.
     */
    private void simConservativeRequest() {
        Double price = floorAdapters.lowerKey(mConservativePrice);
        if (price != null) {
            addRequestAdapters(price, mGroupLoadRunable, floorAdapters);
        } else {
            if (mRequestMode == REQUEST_MODE_STRICT) {
                requestAdaptersOutPlat();
            }
            restartExploreRequest();
        }
    }

    /**
     * Steps num keys above exPrice, stopping at the highest key. For example, keys {1, 2, 3, 4}
     * with exPrice 1.5 and num 2 give 2 then 3, so the result is 3. exPrice at or above the top
     * returns the top key, and an empty map returns 0.
     */
    private double calculateExplorePrice(int num, double exPrice, TreeMap<Double, AdPlatAdapter> adapters) {
        if (adapters != null && !adapters.isEmpty()) {
            double highestKey = adapters.lastKey();
            if (exPrice >= highestKey) {
                return adapters.lastKey();
            }
            Double endPrice = exPrice;
            while (num > 0) {
                Double nextPrice = adapters.higherKey(endPrice);
                if (nextPrice == null) {
                    break;
                }
                num--;
                endPrice = nextPrice;
            }
            return endPrice;
        }
        return 0;
    }

    /**
     * Does nothing unless the start price is an exact key. Otherwise it queues up to mReqGroup
     * consecutive descending prices, none of them explorable. For example, ReqGroup 2 over {1, 2,
     * 3} from 3 queues 3 and 2 and leaves mConservativePrice at 2.
     */
    private void addRequestAdapters(double mExploreXPrice, GroupLoadRunnable loadRunnable, TreeMap<Double, AdPlatAdapter> adapters) {
        if (adapters != null && adapters.containsKey(mExploreXPrice)) {
            Double startPrice = mExploreXPrice;
            int groupIndex = 0;
            while ((startPrice != null) && groupIndex < mReqGroup) {
                addAdapterRequest(loadRunnable, startPrice, false);
                groupIndex++;
                mConservativePrice = startPrice;
                startPrice = adapters.lowerKey(startPrice);
            }
        }
    }

    /**
     * Climbs past already-loaded adapters to the first unloaded higher price. If that adapter is
     * busy or showing, the climb stops. The request goes out immediately, outside any group and
     * outside requestGroupAdapters, and the adapter is marked explorable so its own fill climbs
     * further.
     */
    private void keepExplore(double mExploratoryPrice) {
        Double price = priceAdapters.higherKey(mExploratoryPrice);
        if (price != null) {
            AdPlatAdapter loadAdapter = priceAdapters.get(price);
            if (loadAdapter.getStateSuccess()) {
                keepExplore(price);
            } else if (adapterCanRequest(loadAdapter)) {
                log(" keepExplore " + loadAdapter.getAdPlatId());
                setAdapterReqType(loadAdapter, true);
                loadAdapter.handle(0);
            }
        }
    }

    /**
     * Below the top price, the next higher price is added as explorable. At the top, the next
     * lower price is added plainly and becomes the conservative floor.
     */
    private void extraExplore(GroupLoadRunnable loadRunnable, double price, boolean lastFlag) {
        if (!lastFlag) {
            Double want = priceAdapters.higherKey(price);
            if (want != null) {
                addAdapterRequest(loadRunnable, want, true);
            }
        } else {
            Double want = priceAdapters.lowerKey(price);
            if (want != null) {
                mConservativePrice = want;
                addAdapterRequest(loadRunnable, want, false);
            }
        }
    }

    /**
     * An empty group posts nothing, even though mRequestType and requestGroupAdapters were already
     * reset.
     */
    private void startRequestByRunnable() {
        if (mHandler != null && !mGroupLoadRunable.adapters.isEmpty()) {
            mHandler.post(mGroupLoadRunable);
        }
    }


    /**
     * The config lists are copied before use. A null config gives empty lists, which stop and
     * remove every adapter. Old adapters are stopped before new ones are added, and bid config is
     * refreshed last.
     */
    private void setRequestAdAdapter() {
        List<PlatDistribConfig> configs = new ArrayList<>();
        List<PlatDistribConfig> outConfigs = new ArrayList<>();
        if (config != null) {
            configs = Collections.synchronizedList(new ArrayList<>(config.adPlatDistribConfigs));
            outConfigs = Collections.synchronizedList(new ArrayList<>(config.outAdPlatDistribConfigs));
        }
        stopOldPlatAdapter(configs);
        addNewPlatAdapter(configs);
        stopOldOutPlatAdapter(outConfigs);
        addOutPlatAdapter(outConfigs);
        setBidConfig();
    }

    private void addOutPlatAdapter(List<PlatDistribConfig> configs) {
        // Mirrors addNewPlatAdapter, but out platforms are not price-indexed and do not set
        // mDefaultPrice.
        if (configs.size() == 0) {
            outPlatAdapters.clear();
        }
        for (int i = 0; i < configs.size(); i++) {
            PlatDistribConfig config = configs.get(i);
            if (outPlatAdapters.containsKey(config.platId)) {
                AdPlatAdapter adapter = outPlatAdapters.get(config.platId);
                adapter.reSetConfig(this.config, config);
                outPlatAdapters.put(config.platId, adapter);
            } else {
                Class adapterClass = getAdapterClass(config.platId);
                if (adapterClass == null) {
                    log("addOutPlatAdapter 无此适配器 : " + config.platId);
                } else {
                    AdPlatAdapter mdAdapter = newDAUAdsdapter(adapterClass, config);
                    if (mdAdapter != null) {
                        mdAdapter.setReqOutTime(requestOutTime);
                        outPlatAdapters.put(config.platId, mdAdapter);
                    }
                }
            }
        }
    }

    /**
     * Same reconciliation as stopOldPlatAdapter, applied to out platforms.
     */
    private void stopOldOutPlatAdapter(List<PlatDistribConfig> configs) {
        Iterator<Map.Entry<Integer, AdPlatAdapter>> it = outPlatAdapters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, AdPlatAdapter> entry = it.next();
            int key = entry.getKey();
            boolean isCon = false;
            for (int i = 0; i < configs.size(); i++) {
                PlatDistribConfig config = configs.get(i);
                if (key == config.platId) {
                    isCon = true;
                    break;
                }
            }
            if (!isCon) {
                AdPlatAdapter oldmAdapter = entry.getValue();
                oldmAdapter.stopLoad();
                it.remove();
            }
        }
    }

    /**
     * 缓存全部用完时，刷新共享缓存池对应的视频按钮状态
     */
    protected void setVideoStateCallBack() {
        for (String sharedPoolCode : config.sharedCachePoolCode) {
            switch (sharedPoolCode) {
                case "VIDEO":
                    SdkManager.getInstance().checkVideo1ButtonStatus();
                    break;
                case "VIDEO3":
                    SdkManager.getInstance().checkVideo3ButtonStatus();
                    break;
            }
        }
    }

    /**
     * Uses the showing adapter's own timeout when there is one.
     */
    protected int getShowOutTime() {
        if (mShowAdapter != null) {
            return mShowAdapter.getShowOutTime();
        } else {
            return defaultShowOutTime;
        }
    }

    @Override
    public HashMap<String, Double> getIntVideoSecondPrice(AdPlatAdapter adapter) {
        if (adapter == null || CommonUtils.toLong(config.customParams.get("maxbid_report"), 1) != 1) {
            return null;
        }
        int adzPlatId = adapter.getPriceAdzPlat();
        double maxPrice = 0;//最大值
        double maxPriceBackUp = 0;//非该是非平台的最大值
        Set<Integer> keys = cacheAdapters.keySet();
        for (Integer key : keys) {
            AdPlatAdapter ms = cacheAdapters.get(key);
            if (ms == null) {
                continue;
            }
            double price = ms.getAdPrice();
            maxPrice = Math.max(maxPrice, price);
            if (ms.getPriceAdzPlat() != adzPlatId) {//其他平台
                maxPriceBackUp = Math.max(maxPriceBackUp, price);
            } else if (ms.isMaxPlat()) {//max平台
                maxPriceBackUp = Math.max(maxPriceBackUp, ms.second_max_bid_price_backup);
            }
        }
        HashMap<String, Double> secondPrices = new HashMap<>();
        secondPrices.put("second_price_max", maxPrice);
        secondPrices.put("second_price_backup", maxPriceBackUp);
        printPriceList();
        return secondPrices;
    }

    /**
     * 判断是否有广告请求
     */
    public boolean isRequestAds() {
        return isRequestAds;
    }

    /**
     * Computes the runner-up prices for the ad about to show: other cached ads, other shared-pool
     * slots, and the adapter's own max-bid values if it is a max id. With maxbid_report other than
     * 1, both are set to 0.
     */
    private void setShowAdapterSecondPrice(AdPlatAdapter ms) {
        if (ms == null) {
            return;
        }
        if (CommonUtils.toLong(config.customParams.get("maxbid_report"), 1) != 1) {//非maxbid 上报，默认为0
            ms.setMaxSecondPrice(0);
            ms.setMaxSecondPriceBackUp(0);
            return;
        }
        int adzPlatId = ms.getAdPlatId();
        int priceAdzPlat = ms.getPriceAdzPlat();
        double maxPrice = 0;//最大值
        double maxPriceBackUp = 0;//非该是非平台的最大值

        double maxSecondPrice = 0; //该平台的second_max_bid_price
        double maxSecondPriceBackUp = 0;//该平台的second_max_bid_price_backup

        // The max-id check uses the platform id, while the backup comparison below uses the price
        // source id.
        if (MaxBidManager.getInstance().isMaxId(adzPlatId)) {
            maxSecondPrice = ms.second_max_bid_price;
            maxSecondPriceBackUp = ms.second_max_bid_price_backup;
        }

        Set<Integer> keys = cacheAdapters.keySet();
        for (Integer key : keys) {
            AdPlatAdapter adPlatAdapter = cacheAdapters.get(key);
            if (adPlatAdapter == null) {
                continue;
            }
            // The shown ad is compared only against the others, so its own price never becomes its
            // second price.
            if (ms == adPlatAdapter) {
                continue;
            }
            double price = adPlatAdapter.getAdPrice();
            maxPrice = Math.max(maxPrice, price);

            if (adPlatAdapter.getPriceAdzPlat() != priceAdzPlat) {//非该平台
                maxPriceBackUp = Math.max(maxPriceBackUp, price);
            } else if (adPlatAdapter.isMaxPlat()) {//该平台为非该id平台且为maxbid 平台
                maxPriceBackUp = Math.max(maxPriceBackUp, adPlatAdapter.second_max_bid_price_backup);
            }
        }

        // Adds second prices reported by the other slots in the shared cache pool. It skips this
        // slot and empty codes, and skips interstitial or video codes when the current scene
        // disallows crossing between them.
        String adsCode = AdsSceneManager.getInstance().getCurrentShowAdsCode(config.adzCode);
        HashSet<String> adsCodes = SdkManager.getInstance().getIntVideoSharedCachePoolCode(adsCode);
        if (adsCodes != null) {
            boolean isDisableVideo = TextUtils.equals(adsCode, "INTERSTITAL") && !SdkManager.getInstance().currentSceneCanVideoAllToIn1(0);
            boolean isDisableInt = TextUtils.equals(adsCode, "VIDEO") && !SdkManager.getInstance().currentSceneCanIntAllToVideo1();
            log(" setShowAdapterSecondPrice isDisableVideo " + isDisableVideo + " isDisableInt " + isDisableInt);
            for (String code : adsCodes) {
                if (TextUtils.equals(code, config.adzCode)) {
                    continue;
                }
                if (TextUtils.isEmpty(code) || (isDisableInt && code.contains("INTERSTITAL")) || (isDisableVideo && code.contains("VIDEO"))) {
                    continue;
                }
                HashMap<String, Double> secondPrices = SdkManager.getInstance().getIntVideoSecondPrice(ms, code);//c2s展示时取本地缓存的价格
                if (secondPrices != null && !secondPrices.isEmpty()) {
                    maxPrice = Math.max(CommonUtils.toDouble(secondPrices.get("second_price_max"), 0), maxPrice);
                    maxPriceBackUp = Math.max(CommonUtils.toDouble(secondPrices.get("second_price_backup"), 0), maxPriceBackUp);
                }
            }
        }

        // Each result is the larger of the cache-derived value and the adapter's own max-bid
        // value.
        ms.setMaxSecondPrice(Math.max(maxPrice, maxSecondPrice));
        ms.setMaxSecondPriceBackUp(Math.max(maxPriceBackUp, maxSecondPriceBackUp));
        log("setShowAdapterSecondPrice maxSecondPrice " + Math.max(maxPrice, maxSecondPrice)
                + " maxSecondPriceBackUp " + Math.max(maxPriceBackUp, maxSecondPriceBackUp));
    }

    @Override
    public int getRequestAdsCount() {
        int count = 0;
        ArrayList<AdPlatAdapter> adapters_platAdapters = new ArrayList<>(platAdapters.values());
        for (AdPlatAdapter ms : adapters_platAdapters) {
            if (ms != null && ms.getStateRequest()) {//正在处理中
                count++;
            }
        }

        ArrayList<AdPlatAdapter> adapters_outPlatAdapters = new ArrayList<>(outPlatAdapters.values());
        for (AdPlatAdapter ms : adapters_outPlatAdapters) {
            if (ms != null && ms.getStateRequest()) {//正在处理中
                count++;
            }
        }
        count += requestPlatIdAdapters.size();
        return count;
    }

    /**
     * Evicts top-priced entries that no longer report loaded and recurses until a loaded one is
     * found. An empty cache returns 0, and refreshes the video buttons the moment eviction empties
     * it.
     */
    public double getBestCachePrice() {
        printPriceList();
        AdPlatAdapter bestAdapter = selectAdapter();
        if (bestAdapter == null) {
            return 0;
        }
        if (bestAdapter.isLoaded()) {//已经加载了
            return bestAdapter.getAdPrice();
        } else {//未加载
            cacheAdapters.remove(bestAdapter.getAdPlatId());
            if (cacheAdapters.isEmpty()) {//没有缓存数据
                setVideoStateCallBack(); //视频全部播放完时回调
            }
            return getBestCachePrice();
        }
    }

    /**
     * Passed to show: exactly one of the two methods is called per show attempt.
     */
    public interface ShowCallback {
        public void onAdSuccessShow(double price);

        public void onAdFailedToShow(String error);
    }
}
