/*
 * Runs one ad slot's waterfall loading. Platform adapters are built from the slot config and
 * requested one group at a time on a main-thread handler. Loaded adapters are cached in a map
 * sorted by priority key. When a group ends, or its timer fires, the best ready waterfall ad is
 * priced against the bid winner held by the base controller. show() picks between the cached
 * waterfall and bid ads, then sets second prices on the chosen one, including prices from other
 * slots that share its cache pool. A new config waits in newConfig until load(), requestAdapters()
 * or init() swaps it in. mHandler exists only after initAd has run with a non-null config.
 */
package com.ads.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.common.common.utils.CommonUtils;
import com.common.common.utils.LogUtils;
import com.jh.adapters.AdPlatAdapter;
import com.jh.sdk.AdsSceneManager;
import com.jh.sdk.SdkManager;
import com.jh.utils.MaxBidManager;
import com.jh.utils.TimeTaskManager;
import com.utils.AdsBidType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import adconfig.AdzConfig;
import adconfig.PlatDistribConfig;

public class DauGroupController extends BaseBidController {
    String tag = "DAUGroupController";
    // 瀑布流缓存
    ConcurrentSkipListMap<Double, AdPlatAdapter> loadedByPrice = new ConcurrentSkipListMap<>();
    // 所有的 adapter
    HashMap<Integer, AdPlatAdapter> platAdapters = new HashMap<>();

    /**
     * Adapters of the group now being requested, keyed by platform id. requestAdaptersByGroup
     * rebuilds it, and it is cleared when a group or round ends. isRequestComplete treats an empty
     * map as "no group in flight" and returns true at once.
     */
    Map<Integer, AdPlatAdapter> groupAdapters = new ConcurrentHashMap<>();
    /**
     * A new task is made on every group call. A task posted earlier keeps walking its own list
     * until that list runs out.
     */
    AdapterRequestTask requestTask;
    /**
     * Total time budget for one round, in ms, counted from the start of group 1. A later group
     * that would start after this budget is refused. initAd sets it.
     */
    int requestTimeoutMs;
    /**
     * Milliseconds between the end of a round and the next retry of DelayRequestAdRunnable. initAd
     * never lets it go below 5000.
     */
    int requestIntervalMs;//定时拉取时间
    public Handler mHandler;
    /**
     * False while a group is in flight, true once a group or round has ended.
     * DelayRequestAdRunnable, selectSuccessShowAd and reportPlatformRequest all act only when it
     * is true.
     */
    boolean readyToRequest = true;
    /**
     * Start time of group 1 in the current round. It is checked against requestTimeoutMs for later
     * groups and is passed to the round-failure report.
     */
    long lastRequestTime = System.currentTimeMillis();
    int defaultShowDelayMs = 3000;

    /**
     * Group number now being requested. Rounds start at 1, and each move to the next group adds 1.
     */
    int currentGroup = 1;
    /**
     * Request timeout in ms given to each grouped adapter through setReqOutTime. The group's
     * safety timer fires 2000 ms after it.
     */
    int showTimeoutMs;
    /**
     * Returned by getShowOutTime when no adapter is showing.
     */
    int defaultShowOutTime = 4000;
    // 外部 api 平台
    HashMap<Integer, AdPlatAdapter> outPlatAdapters = new HashMap<>();
    // 外部 离线 平台
    HashMap<Integer, AdPlatAdapter> offlineOutPlatAdapters = new HashMap<>();

    /**
     * 是否可以开始拉 广告
     */
    private volatile boolean isRequestAds = false;

    /**
     * Each show() call ends in one of these two. A success is reported with the chosen adapter's
     * price, before that adapter starts showing.
     */
    public interface ShowCallback {
        void onAdFailedToShow(String msg);

        void onAdSuccessShow(double price);
    }


    /**
     * Removes any pending delayed retry first, so a direct request is not followed by a second
     * round from the retry timer.
     */
    public Runnable RequestAdRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(DelayRequestAdRunnable);
            requestAdapters();
        }
    };


    /**
     * Retries a round only when the cache holds no ordinary waterfall ad (external ones do not
     * count) and no group is in flight.
     */
    public Runnable DelayRequestAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isWaterfallLoaded() && readyToRequest) {
                requestAdapters();
            }
        }
    };

    /**
     * Removing before posting leaves at most one pending DelayRequestAdRunnable in the handler
     * queue.
     */
    private void DelayRequest() {
        mHandler.removeCallbacks(DelayRequestAdRunnable);
        mHandler.postDelayed(DelayRequestAdRunnable, requestIntervalMs);
    }

    /**
     * Safety timer for each group, posted showTimeoutMs + 2000 ms after the group starts. It
     * forces a completion check even if some adapters never report back. isRequestComplete removes
     * it once every member has returned.
     */
    private Runnable TimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            checkRequestComplete();
        }
    };

    // 展示超时
    protected Runnable TimeShowRunnable = new Runnable() {
        // Fires when a show runs too long. It tells the showing adapter, closes it for the
        // NATIVE_OVER slot, and clears mShowAdapter. Clearing it lets group requests and
        // completion checks treat that adapter like any other again.
        @Override
        public void run() {
            if (mShowAdapter != null) {
                mShowAdapter.getAdPlatId();
                mShowAdapter.notifyShowTimeOut();
                if (config != null && TextUtils.equals("NATIVE_OVER", config.adzCode)) {
                    mShowAdapter.notifyCloseAd();
                }
                mShowAdapter = null;
            }
        }
    };

    // ID 轮询，依次去请求 ，防止并发请求
    private class AdapterRequestTask implements Runnable {
        /**
         * Filled in platAdapters iteration order, which for a HashMap does not follow group or
         * price order.
         */
        List<AdPlatAdapter> pendingAdapters = new ArrayList<>();
        /**
         * Index of the next adapter to start. Each run starts one adapter and reposts itself 1000
         * ms later. Example with three adapters: they start at 0 s, 1 s and 2 s, and the run at 3
         * s finds count equal to the size and stops.
         */
        private int count = 0;

        public void addAdapter(AdPlatAdapter adapterReq) {
            pendingAdapters.add(adapterReq);
        }

        @Override
        public void run() {
            if (count < pendingAdapters.size()) {
                AdPlatAdapter adapter = pendingAdapters.get(count);
                count += 1;
                if (adapter != null) {
                    // A null entry starts nothing but still uses up a one-second slot.
                    adapter.handle(0);
                }
                mHandler.postDelayed(this, 1000);
            }
        }
    }

    /**
     * Keeps existing adapters by platform id and reconfigures them. Ids whose adapter class cannot
     * be found are skipped. If the list has the same platId twice, the later entry reconfigures
     * the same adapter again. newDAUAdsdapter returns null in this class, so a platform id not
     * already present is added only when that method is overridden.
     */
    private void addNewPlatAdapter(List<PlatDistribConfig> adPlatDistribConfigs) {
        for (int i = 0; i < adPlatDistribConfigs.size(); i++) {
            PlatDistribConfig adcfg = adPlatDistribConfigs.get(i);
            Class<?> cs = getAdapterClass(adcfg.platId);
            if (cs == null) {
                continue;
            }
            if (platAdapters.containsKey(adcfg.platId)) {
                AdPlatAdapter adsAdapter = platAdapters.get(adcfg.platId);
                if (config != null && adsAdapter != null) {
                    // If config is null, the adapter is left with its previous settings.
                    adsAdapter.reSetConfig(config, adcfg);
                    platAdapters.put(adcfg.platId, adsAdapter);
                }
            } else {
                AdPlatAdapter adsAdapter = newDAUAdsdapter(cs, adcfg);
                if (adsAdapter != null) {
                    platAdapters.put(adcfg.platId, adsAdapter);
                }
            }
        }
    }


    /**
     * 外部 离线
     */
    private void addOfflineOutPlatAdapter() {
        // Snapshots the slot's external configs and keeps only those that count as offline.
        // addOutPlatAdapter takes the rest, so each external config goes into only one of the two
        // maps.
        List<PlatDistribConfig> adPlatDistribConfigs = new ArrayList<>();
        if (config != null) {
            adPlatDistribConfigs = Collections.synchronizedList(
                    new ArrayList<PlatDistribConfig>(config.outAdPlatDistribConfigs));
        }
        // An empty external list clears the whole offline map before stopOldOutPlatAdapter is
        // called with that empty map.
        if (adPlatDistribConfigs.size() == 0) {
            offlineOutPlatAdapters.clear();
        }
        stopOldOutPlatAdapter(offlineOutPlatAdapters, adPlatDistribConfigs, true);
        for (int i = 0; i < adPlatDistribConfigs.size(); i++) {
            PlatDistribConfig adcfg = adPlatDistribConfigs.get(i);
            Class<?> cs = getAdapterClass(adcfg.platId);
            // Online external configs are skipped here; they belong to outPlatAdapters.
            if (cs == null || !isOfflineAdPlatDistribConfig(adcfg)) {
                continue;
            }
            if (offlineOutPlatAdapters.containsKey(adcfg.platId)) {
                AdPlatAdapter adsAdapter = offlineOutPlatAdapters.get(adcfg.platId);
                if (adsAdapter != null && config != null) {
                    adsAdapter.reSetConfig(config, adcfg);
                }
                offlineOutPlatAdapters.put(adcfg.platId, adsAdapter);
            } else {
                AdPlatAdapter adsAdapter = newDAUAdsdapter(cs, adcfg);
                if (adsAdapter != null) {
                    offlineOutPlatAdapters.put(adcfg.platId, adsAdapter);
                }
            }

        }
    }


    /**
     * 外部平台添加
     */
    private void addOutPlatAdapter() {
        // Mirror of addOfflineOutPlatAdapter for online external platforms. It reads the same
        // outAdPlatDistribConfigs snapshot but skips the offline ones.
        List<PlatDistribConfig> adPlatDistribConfigs = new ArrayList<>();
        if (config != null) {
            adPlatDistribConfigs = Collections.synchronizedList(
                    new ArrayList<PlatDistribConfig>(config.outAdPlatDistribConfigs));
        }
        if (adPlatDistribConfigs.size() == 0) {
            outPlatAdapters.clear();
        }
        stopOldOutPlatAdapter(outPlatAdapters, adPlatDistribConfigs, false);
        for (int i = 0; i < adPlatDistribConfigs.size(); i++) {
            PlatDistribConfig adcfg = adPlatDistribConfigs.get(i);
            Class<?> cs = getAdapterClass(adcfg.platId);
            if (cs == null || isOfflineAdPlatDistribConfig(adcfg)) {
                continue;
            }
            if (outPlatAdapters.containsKey(adcfg.platId)) {
                AdPlatAdapter adsAdapter = outPlatAdapters.get(adcfg.platId);
                if (adsAdapter != null && config != null) {
                    adsAdapter.reSetConfig(config, adcfg);
                }
                outPlatAdapters.put(adcfg.platId, adsAdapter);
            } else {
                AdPlatAdapter adsAdapter = newDAUAdsdapter(cs, adcfg);
                if (adsAdapter != null) {
                    outPlatAdapters.put(adcfg.platId, adsAdapter);
                }
            }
        }
    }

    /**
     * Returns true only for slot type 1 or 4 whose matching custom param equals exactly "1". Every
     * other slot type returns false. config is dereferenced without a null check, so it must
     * already be set.
     */
    private boolean isOfflineControl() {
        String controlCode = "";
        if (config.adzType == 1) {
            controlCode = "int_api_offline_control";
        } else if (config.adzType == 4) {
            controlCode = "rv_api_offline_control";
        }
        if (TextUtils.isEmpty(controlCode)) {
            return false;
        }
        String controlValue = config.customParams.get(controlCode);
        if (TextUtils.isEmpty(controlValue)) {
            return false;
        }
        if (controlValue.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Order matters. Platforms dropped from the config are stopped and removed before the
     * remaining ones are added or reconfigured. The external and offline maps come next, and
     * setBidConfig runs last.
     */
    private void setRequestAdAdapter() {
        List<PlatDistribConfig> adPlatDistribConfigs = new ArrayList<>();
        if (config != null) {
            adPlatDistribConfigs = Collections.synchronizedList(
                    new ArrayList<PlatDistribConfig>(config.adPlatDistribConfigs));
        }
        stopOldPlatAdapter(adPlatDistribConfigs);
        addNewPlatAdapter(adPlatDistribConfigs);
        addOutPlatAdapter();
        addOfflineOutPlatAdapter();
        setBidConfig();
    }

    /**
     * Unlike requestAdapters, this rebuilds the adapter maps even when no new config was pending,
     * then starts a round. It also marks the slot as allowed to request, which
     * reportPlatformRequest checks for type 1 slots.
     */
    public void load() {
        isRequestAds = true;
        updateNewConfig();
        setRequestAdAdapter();
        requestAdapters();
    }

    public boolean isRequestAds() {
        return isRequestAds;
    }


    /**
     * 停止平台id 去除请求
     */
    private void stopOldPlatAdapter(List<PlatDistribConfig> adPlatDistribConfigs) {
        // Removal goes through the iterator so the map can shrink while it is being walked. An
        // empty config list stops and removes every waterfall adapter.
        Iterator<Map.Entry<Integer, AdPlatAdapter>> iterator = platAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AdPlatAdapter> entry = iterator.next();
            int key = entry.getKey();
            boolean isAdd = false;
            for (int j = 0; j < adPlatDistribConfigs.size(); j++) {
                PlatDistribConfig distribConfig = adPlatDistribConfigs.get(j);
                if (key == distribConfig.platId) {
                    isAdd = true;
                    break;
                }
            }
            if (!isAdd) {
                entry.getValue().stopLoad();
                iterator.remove();
            }
        }
    }


    /**
     * Returns null here, so none of the add methods can create a new adapter unless this method is
     * overridden.
     */
    @Override
    public AdPlatAdapter newDAUAdsdapter(Class<?> cs, PlatDistribConfig adcfg) {
        return null;
    }

    /**
     * Swaps in the pending config once, with the times it sets; the result is true only when a
     * swap happened.
     */
    private boolean updateNewConfig() {
        if (newConfig != null) {
            config = newConfig;
            newConfig = null;
            // Recomputes timeouts and the interval from the new config. The existing handler is
            // kept.
            initAd(ctx);
            return true;
        }
        return false;
    }

    /**
     * Offline external adapters are requested at once. Online external adapters and group 1 wait
     * until the TimeTaskManager callback registered under this controller's toString() key fires;
     * close() removes that key.
     */
    public void requestAdapters() {
        if (updateNewConfig()) {
            setRequestAdAdapter();
        }
        requestOfflineOutPlat();
        TimeTaskManager.getInstance().addTimeTask(this.toString(), new TimeTaskManager.TaskTimeDownListener() {
            @Override
            public void taskTimeDown() {
                requestAdaptersOutPlat();
                // isPostShow is true, so a group that needs no new request still runs the
                // completion check.
                requestAdaptersByGroup(1, true);
            }
        });
    }

    /**
     * Starts each idle external adapter that is not showing and passes canRequestApiAds, with a
     * fixed 90000 ms timeout. These adapters are not in groupAdapters, so group completion does
     * not wait for them.
     */
    private void requestAdaptersOutPlat() {
        if (outPlatAdapters.size() < 1) {
            return;
        }
        for (Map.Entry<Integer, AdPlatAdapter> entry : outPlatAdapters.entrySet()) {
            AdPlatAdapter adPlatAdapter = entry.getValue();
            if (!adPlatAdapter.getStateRequest()
                    && !adPlatAdapter.getStateSuccess()
                    && adPlatAdapter != this.mShowAdapter) {
                if (canRequestApiAds(adPlatAdapter.getAdPlatId(), adPlatAdapter.getAdzConfig(), adPlatAdapter)) {
                    adPlatAdapter.setReqOutTime(90000);
                    adPlatAdapter.handle(0);
                }
            }
        }
    }

    /**
     * Same as requestAdaptersOutPlat but without the canRequestApiAds gate.
     */
    private void requestOfflineOutPlat() {
        if (offlineOutPlatAdapters.size() < 1) {
            return;
        }
        for (Map.Entry<Integer, AdPlatAdapter> entry : offlineOutPlatAdapters.entrySet()) {
            AdPlatAdapter adPlatAdapter = entry.getValue();
            if (!adPlatAdapter.getStateRequest()
                    && !adPlatAdapter.getStateSuccess()
                    && adPlatAdapter != this.mShowAdapter) {
                adPlatAdapter.setReqOutTime(90000);
                adPlatAdapter.handle(0);
            }
        }
    }


    /**
     * 是否有组 正在加载，否则 就进行下一组 加载
     */
    private boolean groupIsLoad() {
        // True if any adapter of the current group has loaded and is not the one showing.
        boolean isLoad = false;
        for (Map.Entry<Integer, AdPlatAdapter> adsAdapterEntry : groupAdapters.entrySet()) {
            AdPlatAdapter mAdapter = adsAdapterEntry.getValue();
            if (mAdapter.getStateSuccess() && mAdapter != this.mShowAdapter) {
                isLoad = true;
            }
        }
        return isLoad;
    }

    /**
     * 按照组去 进行加载
     *
     * @param groupId    要请求的组
     * @param isPostShow 结束时是否检测请求完成
     */
    public void requestAdaptersByGroup(int groupId, boolean isPostShow) {
        // With no waterfall adapters at all, only bidding is started. groupAdapters and
        // readyToRequest are left as they were.
        if (platAdapters.size() < 1) {
            // 如果没有配置 也通知竞价开始拉 广告
            setRequestBid();
            return;
        }

        currentGroup = groupId;
        // 第一组 需要 计算请求 时间
        if (currentGroup == 1) {
            // 记录请求开始时间
            lastRequestTime = System.currentTimeMillis();
            // Group 1 opens the round: it stamps the start time, reports the round request and
            // starts bidding once for the round.
            reportRotaRequestAd();
            setRequestBid();
        } else {
            // 其他组 如果超过 总时长 直接拦截请求
            if (System.currentTimeMillis() - lastRequestTime > requestTimeoutMs) {
                // 上报 请求超时
                reportReqOutAdFail();
                // The round ends here. Example: reqOutTime 300 gives 300000 ms, so a group reached
                // 301 s after group 1 is refused, and a retry is set for requestIntervalMs later.
                readyToRequest = true;
                DelayRequest();
                return;
            }
        }
        // Rebuilt from scratch so that isRequestComplete only ever looks at this group's members.
        groupAdapters.clear();
        // Highest group id over all adapters, found during the same scan and never below 1. It
        // decides whether a higher group is still left to try.
        int maxRequestGroup = 1;
        Iterator<Map.Entry<Integer, AdPlatAdapter>> iterator = platAdapters.entrySet().iterator();
        int currentRequestCount = 0;
        int currentCountCount = 0;
        requestTask = new AdapterRequestTask();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AdPlatAdapter> entry = iterator.next();
            int mapKey = entry.getKey();
            AdPlatAdapter adsAdapter = entry.getValue();
            if (adsAdapter.getAdGroupId() > maxRequestGroup) {
                maxRequestGroup = adsAdapter.getAdGroupId();
            }
            if (adsAdapter.getAdGroupId() == groupId) {
                currentCountCount += 1;
                groupAdapters.put(mapKey, adsAdapter);
                // A member that is skipped here still stays in groupAdapters. Completion then
                // waits for members already in flight and counts members already loaded.
                if (adsAdapter.getStateRequest()
                        || adsAdapter.getStateSuccess()
                        || adsAdapter == this.mShowAdapter
                        || !canRequestApiAds(adsAdapter.getAdPlatId(), adsAdapter.getAdzConfig(), adsAdapter)
                ) {
                    continue;
                }
                // Skips the candidate when an ad already cached has the same non-empty adIdVals,
                // so one ad unit is not loaded twice.
                boolean isSame = false;
                for (Double priceTag : loadedByPrice.keySet()) {
                    AdPlatAdapter mAdapter = loadedByPrice.get(priceTag);
                    if (mAdapter != null && mAdapter.getAdPlatConfig() != null) {
                        String adIdVals = adsAdapter.getAdPlatConfig().adIdVals;
                        if (!TextUtils.isEmpty(adIdVals)) {
                            if (adIdVals.equals(mAdapter.getAdPlatConfig().adIdVals)) {
                                isSame = true;
                                break;
                            }
                        }
                    }
                }
                if (isSame) {
                    continue;
                }

                //拉取一个广告
                currentRequestCount++;
                // Marking the adapter started now makes isRequestComplete count it as pending,
                // even before the staggered task gets to it.
                adsAdapter.setReqOutTime(showTimeoutMs);
                adsAdapter.setStateStart();
                requestTask.addAdapter(adsAdapter);
            }
        }
        // The first adapter starts right away. The safety timer fires at showTimeoutMs + 2000, for
        // example 62000 ms when the timeout is 60000.
        if (currentRequestCount > 0) {
            readyToRequest = false;
            mHandler.post(requestTask);
            mHandler.postDelayed(TimeDownRunnable, showTimeoutMs + 2000);
        } else {
            // 该组有平台 但都不需要请求
            if (currentCountCount > 0) {
                readyToRequest = false;
                // With only one waterfall adapter overall, and this being the highest group, the
                // round ends now instead of moving on.
                if (maxRequestGroup == currentGroup && platAdapters.size() == 1) {
                    // 如果没有找到要请求的adapter ，并且当前组为最大组，则修改拉取广告状态
                    readyToRequest = true;
                    groupAdapters.clear();
                    if (isPostShow) {
                        checkRequestComplete();
                    }
                } else if (groupIsLoad()) {
                    readyToRequest = true;
                    groupAdapters.clear();
                    if (isPostShow) {
                        checkRequestComplete();
                    }
                } else {
                    // 该组 没有找到 开始请求 下一组
                    requestAdaptersByGroup(currentGroup + 1, isPostShow);
                }
            } else {
                // 当前组没有平台 还有更高的组 就开始下一组
                if (maxRequestGroup > currentGroup) {
                    readyToRequest = false;
                    requestAdaptersByGroup(currentGroup + 1, isPostShow);
                } else {
                    // Every group has been tried and none needed a request. The round is reported
                    // as failed and a retry is scheduled.
                    groupAdapters.clear();
                    readyToRequest = true;
                    // 拉取完成 没有找到可以拉取的广告
                    reportRotaRequestAdFail(lastRequestTime);
                    DelayRequest();
                    if (isPostShow) {
                        checkRequestComplete();
                    }
                }
            }
        }
    }

    /**
     * 检测 是否完成拉取广告
     */
    @Override
    public void checkRequestComplete() {
        // Reached from the group timer, from every waterfall load result, and from the group paths
        // that need no request.
        if (isRequestComplete()) {
            selectSuccessShowAd();
        }
    }

    /**
     * 瀑布流 与 竞价 比价，上报结果
     */
    private void selectSuccessShowAd() {
        // Runs only once no group is in flight and bidding has an outcome. Example: waterfall best
        // 1.2 and bid 1.5 make the bid win; its lose price becomes 1.2 if that is higher, and 1.5
        // is reported. A bid of 1.0 loses to 1.2 instead. Equal prices go to the waterfall,
        // because the bid must be strictly higher.
        if (readyToRequest && (isSuccessBidAd() || isNoBid() || isBidFail() || isLoadFail())) {
            int bidPlatId = -1;
            double bidPrice = 0;
            AdPlatAdapter bidAdapter = null;
            AdPlatAdapter wfAdapter;
            double wfPrice;
            int wfPlatId;
            if (!loadedByPrice.isEmpty()) {
                wfAdapter = getWfReadyBestPriceAdapter();
                if (wfAdapter != null) {
                    wfPrice = wfAdapter.getAdPrice();
                    wfPlatId = wfAdapter.getAdPlatId();
                } else {
                    // The cache had entries, but none was still ready once stale ones were pruned.
                    setVideoStateCallBack();
                    wfPlatId = -1;
                    wfPrice = 0;
                }
            } else {
                wfPlatId = -1;
                wfPrice = 0;
                wfAdapter = null;
            }
            if (isSuccessBidAd()) {
                bidAdapter = getBidWinAdapter();
                if (bidAdapter != null) {
                    bidPrice = bidAdapter.getAdPrice();
                    bidPlatId = bidAdapter.getAdPlatId();
                }
            }
            if (bidAdapter != null && bidPrice > wfPrice) {
                if (wfPrice > bidAdapter.getLosePrice()) {
                    bidAdapter.setLosePrice(wfPrice);
                    bidAdapter.setLosePlat(wfPlatId);
                }
                loadRealWinBid(bidAdapter);
                if (config != null) {
                    AdsManager.getInstance().ecpmCallBack(config.adzType, bidPrice);
                }
            } else {
                if (isSuccessBidAd()) {
                    notifyBidResult(false, wfPrice);
                    setBidFalse();
                }
                if (wfAdapter != null) {
                    wfAdapter.setLosePrice(bidPrice);
                    wfAdapter.setLosePlat(bidPlatId);
                }
                if (config != null) {
                    AdsManager.getInstance().ecpmCallBack(config.adzType, wfPrice);
                }
            }
        }
    }

    /**
     * Second price is the maximum of three sources. Example: 0, waterfall 1.2 and bid 0.8 give
     * 1.2. secondMaxBidPrice is nonzero only for platforms MaxBidManager reports as max ids. isIntAll switches
     * from the showing adapter's own bid state to the controller's bid state.
     */
    private double getMaxSecondPrice(int platId, int platAdzType, AdPlatAdapter adsAdapter, boolean isIntAll) {
        double secondMaxBidPrice = 0;
        if (MaxBidManager.getInstance().isMaxId(platId)) {
            secondMaxBidPrice = adsAdapter.second_max_bid_price;
        }
        double secondWfPrice = getLoadWfPrice(false, platAdzType);
        boolean isBidding;
        // With isIntAll set, load mode is used only while bidding has neither failed nor loaded.
        // For a showing bid adapter, load mode is used only when it is an external C2S show
        // adapter.
        if (isIntAll) {
            isBidding = !isBidFail() && !isBidLoadSuccess();
        } else {
            if (adsAdapter.isBidding()) {
                isBidding = adsAdapter.isOutPlatC2SShowAdapter();
            } else {
                isBidding = !isBidFail();
            }
        }
        double secondBidPrice = getLoadC2SBidOrBidSecondPrice(isBidding, false, platAdzType, adsAdapter);
        log(" getMaxSecondPrice platId " + platId +
                " adzPlat " + platAdzType + " getC2SPrice " + isBidding +
                " showPlatJhSecondBidPrice " + secondMaxBidPrice + " secondWfPrice " + secondWfPrice + " secondBidPrice " + secondBidPrice);
        return Math.max(Math.max(secondMaxBidPrice, secondWfPrice), secondBidPrice);
    }

    /**
     * Same as getMaxSecondPrice, but it reads the backup fields. In backup mode, ads priced under
     * the same slot type add only their backup second price.
     */
    private double getMaxSecondPriceBackUp(int platId, int platAdzType, AdPlatAdapter adsAdapter, boolean isIntAll) {
        double secondMaxBidPrice = 0;
        if (MaxBidManager.getInstance().isMaxId(platId)) {
            secondMaxBidPrice = adsAdapter.second_max_bid_price_backup;
        }
        double secondWfPrice = getLoadWfPrice(true, platAdzType);
        boolean isBidding;
        if (isIntAll) {
            isBidding = !isBidFail() && !isBidLoadSuccess();
        } else {
            if (adsAdapter.isBidding()) {
                isBidding = adsAdapter.isOutPlatC2SShowAdapter();
            } else {
                isBidding = !isBidFail();
            }
        }
        double secondBidPrice = getLoadC2SBidOrBidSecondPrice(isBidding, true, platAdzType, adsAdapter);
        log(" getMaxSecondPriceBackUp platId " + platId +
                " adzPlat " + platAdzType + " getC2SPrice " + isBidding +
                " showPlatJhSecondBidPriceBackUp " + secondMaxBidPrice + " secondWfPriceBackUp " + secondWfPrice + " secondBidPriceBackUp " + secondBidPrice);
        return Math.max(Math.max(secondMaxBidPrice, secondWfPrice), secondBidPrice);
    }


    /**
     * 瀑布流 最高价格 或者 备用价格
     */
    private double getLoadWfPrice(boolean isBackUp, int adzPlatTag) {
        // Normal mode: the highest price in the cache. Backup mode: ads from another price slot
        // add their price, and ads from the same slot add only a max platform's backup price.
        // Example: A (other slot, 1.0), B (same slot, max platform, backup 0.7) and C (same slot,
        // not max, 2.0) give 1.0.
        if (loadedByPrice.isEmpty()) {
            return 0;
        }
        double secondPrice = 0;
        List<AdPlatAdapter> loadAdapters = new ArrayList<>(loadedByPrice.values());
        if (isBackUp) {
            for (AdPlatAdapter adplat : loadAdapters) {
                if (adplat == null) {
                    continue;
                }
                if (adplat.getPriceAdzPlat() != adzPlatTag) {
                    secondPrice = Math.max(secondPrice, adplat.getAdPrice());
                } else {
                    if (adplat.isMaxPlat()) {
                        secondPrice = Math.max(secondPrice, adplat.second_max_bid_price_backup);
                    }
                }
            }
        } else {
            for (AdPlatAdapter adplat : loadAdapters) {
                if (adplat == null) {
                    continue;
                }
                secondPrice = Math.max(secondPrice, adplat.getAdPrice());
            }
        }
        return secondPrice;
    }


    /**
     * 竞价 最高价格 或者 备用价格
     */
    private double getLoadC2SBidOrBidSecondPrice(boolean isLoad, boolean isBackUp, int adzPlat, AdPlatAdapter currentShowAdapter) {
        // In load mode this returns 0 when no bid is requesting, loading or won. Adapters are
        // scanned in sortedAdapters order from a copy taken under its lock. Normal mode takes the
        // first qualifying entry's price and stops.
        double secondPrice = 0;
        if ((isLoad && !isRequestBidStatus() && !isLoadBidStatus() && !isSuccessBidAd())) {
            return secondPrice;
        }
        List<AdPlatAdapter> loadAdapters;
        synchronized (sortedAdapters) {
            loadAdapters = new ArrayList<>(sortedAdapters);
        }
        for (AdPlatAdapter adplat : loadAdapters) {
            if (adplat == null) {
                continue;
            }
            if (isLoad && !adplat.isLoaded()) {
                continue;
            }
            double c2sPrice = adplat.getAdPrice();
            if (c2sPrice <= 0) {
                continue;
            }
            // In show mode the showing adapter is left out, so its own price never becomes its
            // second price.
            if (!isLoad && currentShowAdapter == adplat) {
                continue;
            }
            // In load mode, adapters that were not requested and loaded are left out. So is the
            // current bid winner while bid load is in progress.
            if (isLoad && (!adplat.isRequestAndLoad() || (isLoadBidStatus() && adplat == getBidWinAdapter()))) {
                continue;
            }

            // In backup mode, the first entry from another price slot sets the result and ends the
            // scan. Same-slot max platforms met before it add their backup price.
            if (isBackUp) {
                if (adplat.getPriceAdzPlat() != adzPlat) {
                    secondPrice = Math.max(secondPrice, adplat.getAdPrice());
                    break;
                }
                if (adplat.isMaxPlat()) {
                    secondPrice = Math.max(secondPrice, adplat.second_max_bid_price_backup);
                }
            } else {
                secondPrice = adplat.getAdPrice();
                break;
            }
        }
        return secondPrice;
    }

    /**
     * Returns true when no group is in flight, or when every member has returned and the round has
     * ended. Otherwise it returns true if any member has loaded, the showing one included. As side
     * effects it moves loaded members into the cache and may move on to the next group.
     */
    private boolean isRequestComplete() {
        boolean isAllNoReturn = false;
        int priceTag = 0;
        boolean isWfLoad = false;
        if (groupAdapters.isEmpty()) {
            readyToRequest = true;
            // Nothing showing and nothing cached, so the next round is scheduled after the
            // interval.
            if (mShowAdapter == null && !isLoaded() && readyToRequest) {
                // 如果没有找到广告 直接进行下一轮广告拉取（一轮广告拉取完成 - 停留一段时间再拉取）
                mHandler.removeCallbacks(DelayRequestAdRunnable);
                mHandler.postDelayed(DelayRequestAdRunnable, requestIntervalMs);
            }
            return true;
        }
        isAllNoReturn = true;
        for (Map.Entry<Integer, AdPlatAdapter> adsAdapterEntry : groupAdapters.entrySet()) {
            AdPlatAdapter mAdapter = adsAdapterEntry.getValue();
            if (mAdapter.getStateSuccess()) {
                isWfLoad = true;
            }
            if (mAdapter != this.mShowAdapter && mAdapter.getStateSuccess()) {
                // Keyed by priority percent. An adapter already holding that key is not replaced
                // here.
                if (!loadedByPrice.containsKey(mAdapter.getAdPriorityPercent())) {
                    loadedByPrice.put(mAdapter.getAdPriorityPercent(), mAdapter);
                }
                priceTag += 1;
            } else if (mAdapter != this.mShowAdapter && (mAdapter.getStateRequest() || mAdapter.getStateStart())) {
                isAllNoReturn = false;
            }
        }
        if (isAllNoReturn) {
            mHandler.removeCallbacks(TimeDownRunnable);
            if (priceTag == 0) {
                // Every member returned and none loaded, so the next group starts with isPostShow
                // false. If that group is requested, readyToRequest turns false and the method
                // falls through to return false.
                requestAdaptersByGroup(currentGroup + 1, false);
            } else {
                groupAdapters.clear();
                readyToRequest = true;
            }

            if (readyToRequest) {
                if (!loadedByPrice.isEmpty()) {
                    // 有广告 上报成功
                    reportRotaRequestAdSuccess();
                }
                return true;
            }
        }
        // A loaded member makes this true even mid-group. selectSuccessShowAd still compares
        // prices only once readyToRequest is true.
        return isWfLoad;
    }


    protected int getShowOutTime() {
        if (mShowAdapter != null) {
            return mShowAdapter.getShowOutTime();
        }
        return defaultShowOutTime;
    }

    /**
     * 返回瀑布流已加载的最高价 adapter
     */
    @Override
    protected AdPlatAdapter getWfReadyBestPriceAdapter() {

        // If the best cached adapter is no longer loaded, a non-bidding one is dropped from the
        // cache and asked to load again, and the search repeats on what is left.
        AdPlatAdapter wfBestAdapter = selectAdapter();
        if (wfBestAdapter == null) {
            return null;
        }
        if (isAdsReady(wfBestAdapter)) {
            return wfBestAdapter;
        }
        // 移除 缓存数据
        if (loadedByPrice.containsValue(wfBestAdapter)) {
            removeLoadAdapters(wfBestAdapter);
        }
        wfBestAdapter.handle(0);
        return getWfReadyBestPriceAdapter();
    }


    /**
     * 选择最高 缓存的平台
     */
    @Override
    protected AdPlatAdapter selectAdapter() {
        // Picks the highest getAdPrice. On a tie, the entry with the same key/100 level and the
        // lower show-count percent wins. Example: keys 150.0 and 180.0 (both level 1), prices both
        // 2.0, percents 0.6 and 0.3: the second wins. Key 250.0 at the same price is level 2, so
        // the first is kept.
        List<Double> loadTags = new ArrayList<>(loadedByPrice.keySet());
        if (loadTags.size() < 1) {
            return null;
        }
        int selectPrice = -1;
        double maxPrice = -1;
        AdPlatAdapter adapter = loadedByPrice.get(loadTags.get(0));
        // If the first entry is offline and excluded, maxPrice stays at -1 so any eligible later
        // entry wins. Offline entries are excluded only while the network is up and offline
        // control is on.
        if (!(isOfflineAdPlatDistribConfig(adapter.getAdPlatConfig())
                && TimeTaskManager.getInstance().getNetStatus() && isOfflineControl())) {
            // 本地缓存第0个元素
            selectPrice = (int) (loadTags.get(0) / 100);

            maxPrice = adapter.getAdPrice();
        }

        //遍历所有缓存元素 比较价格
        for (int i = 1; i < loadTags.size(); i++) {
            AdPlatAdapter adPlatAdapter = loadedByPrice.get(loadTags.get(i));

            if (isOfflineAdPlatDistribConfig(adPlatAdapter.getAdPlatConfig())
                    && TimeTaskManager.getInstance().getNetStatus() && isOfflineControl()) {
                continue;
            }

            int localPrice = (int) (loadTags.get(i) / 100);
            double chargePrice = adPlatAdapter.getAdPrice();

            if (chargePrice > maxPrice) {
                maxPrice = chargePrice;
                selectPrice = localPrice;
                adapter = adPlatAdapter;
            } else if (chargePrice == maxPrice) {
                if (localPrice == selectPrice) {//相同策略
                    if (adapter.getShowNumPercent() > adPlatAdapter.getShowNumPercent()) {// 相同优先级，展示次数少的 优先
                        maxPrice = chargePrice;
                        selectPrice = localPrice;
                        adapter = adPlatAdapter;
                    }
                }
            }
        }
        // If no eligible entry replaced an excluded first entry, null is returned.
        if (isOfflineAdPlatDistribConfig(adapter.getAdPlatConfig()) && TimeTaskManager.getInstance().getNetStatus() && isOfflineControl()) {
            adapter = null;
        }
        return adapter;
    }

    /**
     * 移除缓存数据
     */
    private void removeLoadAdapters(AdPlatAdapter loadAdapter) {
        // Bidding adapters are left alone. For others, every entry holding this adapter is
        // removed, whatever its key.
        if (loadAdapter.isBidding()) {
            return;
        }
        Iterator<Map.Entry<Double, AdPlatAdapter>> iterator = loadedByPrice.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Double, AdPlatAdapter> item = iterator.next();
            AdPlatAdapter adapter = item.getValue();
            if (adapter == loadAdapter) {
                iterator.remove();
            }
        }
    }


    /**
     * 广告是否 已加载
     */
    private boolean isAdsReady(AdPlatAdapter adapter) {
        if (adapter != null && adapter.isLoaded()) {
            return true;
        }
        return false;
    }

    /**
     * 配置中 是否没有任何平台
     */
    private boolean isNoPlatConfig(AdzConfig config) {
        // A null config counts as having no platforms. Bid, waterfall and external lists must all
        // be empty.
        if (config == null) {
            return true;
        }
        return config.bidPlatVirIds.isEmpty() && config.adPlatDistribConfigs.isEmpty() && config.outAdPlatDistribConfigs.isEmpty();
    }

    @Override
    public void init(Context context) {
        // A pending config takes priority; otherwise the current config sets the timers.
        super.init(context);
        if (!updateNewConfig()) {
            initAd(context);
        }
    }

    private void initAd(Context context) {
        if (config == null) {
            return;
        }
        // Seconds become ms. Example: reqOutTime 120 and skipOutTime 20 give 120000 and 20000;
        // 20000 is below 30000, so both are replaced by 60000 and 300000. Both values are reset
        // together, even when only one is too small.
        requestTimeoutMs = new Double(config.reqOutTime * 1000.0).intValue();
        showTimeoutMs = new Double(config.skipOutTime * 1000.0).intValue() ;
        if (showTimeoutMs < 30000 || requestTimeoutMs < 100000) {
            showTimeoutMs = 60000;
            requestTimeoutMs = 300000;
        }
        requestIntervalMs = new Double(config.reqInterTime * 1000.0).intValue() ;
        // Example: reqInterTime 2 gives 2000 ms, which is raised to 5000.
        if (requestIntervalMs < 5000) {
            requestIntervalMs = 5000;
        }
        // All runnables and the request task run on the main thread. The handler is kept when a
        // new config comes, so the runnables it holds can still be removed.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * True if the waterfall cache is non-empty, a bid has loaded, or a loaded C2S adapter exists.
     */
    public boolean isLoaded() {
        return !loadedByPrice.isEmpty() || isBidLoadSuccess() || GetLoadC2SBidAdapter() != null;
    }

    @Override
    public HashMap<String, Double> getIntVideoSecondPrice(AdPlatAdapter currentShowAdapter) {
        if (currentShowAdapter == null) {
            return null;
        }
        if (CommonUtils.toLong(config.customParams.get("maxbid_report"), 1L) != 1L) {
            return null;
        }
        double second_price_max = getMaxSecondPrice(currentShowAdapter.getAdPlatId(), currentShowAdapter.getPriceAdzPlat(),
                currentShowAdapter, true);
        double second_price_max_back = getMaxSecondPriceBackUp(currentShowAdapter.getAdPlatId(), currentShowAdapter.getPriceAdzPlat(),
                currentShowAdapter, true);
        HashMap<String, Double> map = new HashMap<>();
        map.put("second_price_max", second_price_max);
        map.put("second_price_backup", second_price_max_back);
        printPriceList();
        return map;
    }


    /**
     * Same computation and result as getIntVideoSecondPrice.
     */
    public HashMap<String, Double> getIntToVideoPrice(AdPlatAdapter currentShowAdapter) {
        if (currentShowAdapter == null) {
            return null;
        }
        if (CommonUtils.toLong(config.customParams.get("maxbid_report"), 1L) != 1L) {
            return null;
        }
        double second_price_max = getMaxSecondPrice(currentShowAdapter.getAdPlatId(), currentShowAdapter.getPriceAdzPlat(),
                currentShowAdapter, true);
        double second_price_max_back = getMaxSecondPriceBackUp(currentShowAdapter.getAdPlatId(), currentShowAdapter.getPriceAdzPlat(),
                currentShowAdapter, true);
        HashMap<String, Double> map = new HashMap<>();
        map.put("second_price_max", second_price_max);
        map.put("second_price_backup", second_price_max_back);
        printPriceList();
        return map;
    }


    /**
     * A bid winner that is no longer loaded is dropped, and bid state is reset, before the prices
     * are compared.
     */
    public void show(@NonNull ShowCallback loadCallback) {
        printPriceList();
        AdPlatAdapter currentWfAdapter = getWfReadyBestPriceAdapter();
        AdPlatAdapter currentBidAdapter = null;
        if (isBidLoadSuccess()) {
            AdPlatAdapter currentWinAdapter = getBidWinAdapter();
            if (!isAdsReady(currentWinAdapter)) {
                setWinAdapter(null);
                setBidFalse();
            } else {
                currentBidAdapter = currentWinAdapter;
            }
        }
        showBestPriceAdapter(currentWfAdapter, currentBidAdapter, loadCallback);
    }


    /**
     * 呈现最好的平台 数据
     */
    private void showBestPriceAdapter(AdPlatAdapter currentWfAdapter, AdPlatAdapter currentBidAdapter, @NonNull ShowCallback loadCallback) {
        // A bid adapter wins ties here (>=), unlike selectSuccessShowAd. Example: waterfall 1.0
        // and bid 1.0 show the bid.
        if (currentWfAdapter == null && currentBidAdapter == null) {
            tryAdvanceShowBid(loadCallback);
        } else if (currentBidAdapter != null && (currentWfAdapter == null || (currentBidAdapter.getAdPrice() >= currentWfAdapter.getAdPrice()))) {
            showAdsAdapter(currentBidAdapter, loadCallback);
        } else if (currentBidAdapter != null) {
            setWinAdapter(null);
            setBidFalse();
            showAdsAdapter(currentWfAdapter, loadCallback);
        } else {
            // 与已加载的竞价广告比价 选择最高价格
            AdPlatAdapter bidAdapter = GetLoadC2SBidAdapter();
            AdPlatAdapter bidWin = GetCompareC2SPricePlat(bidAdapter, currentWfAdapter);
            showAdsAdapter(bidWin, loadCallback);
        }
    }

    private void showAdsAdapter(AdPlatAdapter currentShowAdapter, @NonNull ShowCallback loadCallback) {
        // A waterfall ad leaves the cache before it shows, so it cannot be picked a second time.
        if (!currentShowAdapter.isBidding()) {
            if (loadedByPrice.containsValue(currentShowAdapter)) {
                removeLoadAdapters(currentShowAdapter);
            }
        }
        this.mShowAdapter = currentShowAdapter;
        loadCallback.onAdSuccessShow(currentShowAdapter.getAdPrice());
        currentShowAdapter.addFullScreenView();
        if (currentShowAdapter.isBidding()) {
            if (!currentShowAdapter.isOutPlatC2SShowAdapter()) {
                setBidShowStatus();
            }
        }
        // Second prices are set before startShowAd, so the adapter has them when the show begins.
        setShowAdapterSecondPrice(currentShowAdapter);
        // May remove API platforms from the cache, which the emptiness check below then sees.
        checkApiParameter(currentShowAdapter);
        currentShowAdapter.startShowAd();
        if (loadedByPrice.isEmpty()) {
            setVideoStateCallBack();
        }
    }

    /**
     * When reporting is off, both second prices are set to 0. Otherwise this slot's own values
     * (isIntAll false) are raised to the maximum over the other slot codes in the shared cache
     * pool.
     */
    private void setShowAdapterSecondPrice(AdPlatAdapter mShowAdapter) {
        if (mShowAdapter == null) {
            return;
        }
        if (CommonUtils.toLong(config.customParams.get("maxbid_report"), 1L) != 1L) {
            mShowAdapter.setMaxSecondPrice(0);
            mShowAdapter.setMaxSecondPriceBackUp(0);
            return;
        }
        double second_price_max = getMaxSecondPrice(mShowAdapter.getAdPlatId(), mShowAdapter.getPriceAdzPlat(), mShowAdapter, false);

        double second_price_max_back = getMaxSecondPriceBackUp(mShowAdapter.getAdPlatId(), mShowAdapter.getPriceAdzPlat(), mShowAdapter, false);

        String currentTag = AdsSceneManager.getInstance().getCurrentShowAdsCode(config.adzCode);
        HashSet<String> codeSet = SdkManager.getInstance().getIntVideoSharedCachePoolCode(currentTag);
        if (codeSet != null) {
            double secondPrice = 0;
            // Only an interstitial slot passes its own price to the video check; every other slot
            // passes 0.
            if (TextUtils.equals(config.adzCode, "INTERSTITAL")) {
                secondPrice = mShowAdapter.getAdPrice();
            }
            boolean isDisableVideo = false;
            boolean isDisableInt = false;
            if (TextUtils.equals(currentTag, "INTERSTITAL") &&
                    !SdkManager.getInstance().currentSceneCanVideoAllToIn1(secondPrice)) {
                isDisableVideo = true;
            }
            if (TextUtils.equals(currentTag, "VIDEO") && !SdkManager.getInstance().currentSceneCanIntAllToVideo1()) {
                isDisableInt = true;
            }
            log(" setShowAdapterSecondPrice isDisableVideo " + isDisableVideo + " isDisableInt " + isDisableInt);
            for (String code : codeSet) {
                // Skips this slot's own code and empty codes. Interstitial or video codes are
                // skipped while the scene forbids them.
                if (TextUtils.equals(code, config.adzCode) || TextUtils.isEmpty(code)) {
                    continue;
                }
                if (isDisableInt && code.contains("INTERSTITAL")) {
                    continue;
                }
                if (isDisableVideo && code.contains("VIDEO")) {
                    continue;
                }
                HashMap<String, Double> map = SdkManager.getInstance().getIntVideoSecondPrice(mShowAdapter, code);
                if (map != null && !map.isEmpty()) {
                    // Example: own second price 1.2 and a pool code reporting 1.5 give 1.5.
                    second_price_max = Math.max(CommonUtils.toDouble(map.get("second_price_max"), 0), second_price_max);
                    second_price_max_back = Math.max(CommonUtils.toDouble(map.get("second_price_backup"), 0), second_price_max_back);
                }
            }
        }
        mShowAdapter.setMaxSecondPrice(second_price_max);
        mShowAdapter.setMaxSecondPriceBackUp(second_price_max_back);
        log("setShowAdapterSecondPrice maxSecondPrice " + second_price_max + " maxSecondPriceBackUp " + second_price_max_back);
    }

    /**
     * 瀑布流 无缓存时 尝试展示竞价广告
     */
    private void tryAdvanceShowBid(@NonNull ShowCallback loadCallback) {
        // Runs when there is no waterfall ad and no loaded bid winner. A compared C2S adapter is
        // shown if one is found; otherwise the failure message names the bid status and whether
        // the cache is empty.
        AdPlatAdapter bidAdapter = GetLoadC2SBidAdapter();
        bidAdapter = GetCompareC2SPricePlat(bidAdapter, null);
        if (bidAdapter != null) {
            showAdsAdapter(bidAdapter, loadCallback);
        } else {
            loadCallback.onAdFailedToShow("show fail wf无缓存 且 bid 无法展示/提前展示 bid status " + status + " mLoadAdapters isEmpty " + loadedByPrice.isEmpty());
        }
    }

    /**
     * Calling this can change state. It can drop a stale bid winner, prune and reload stale
     * waterfall entries, and fire setVideoStateCallBack when nothing is ready.
     */
    public double getBestCachePrice() {
        printPriceList();
        if (isBidLoadSuccess()) {
            AdPlatAdapter bidWin = getBidWinAdapter();
            AdPlatAdapter wfAdapter = getWfReadyBestPriceAdapter();
            if (isAdsReady(bidWin)) {
                if (wfAdapter == null) {
                    return bidWin.getAdPrice();
                }
                return Math.max(wfAdapter.getAdPrice(), bidWin.getAdPrice());
            } else {
                setWinAdapter(null);
                setBidFalse();
                if (wfAdapter == null) {
                    setVideoStateCallBack();
                    return 0;
                }
                return wfAdapter.getAdPrice();
            }
        }
        AdPlatAdapter bidAdapter = GetLoadC2SBidAdapter();
        AdPlatAdapter wfAdapter = getWfReadyBestPriceAdapter();
        if (bidAdapter == null && wfAdapter == null) {
            setVideoStateCallBack();
            return 0;
        }
        if (bidAdapter == null) {
            return wfAdapter.getAdPrice();
        }
        if (wfAdapter == null) {
            return bidAdapter.getAdPrice();
        }
        return Math.max(wfAdapter.getAdPrice(), bidAdapter.getAdPrice());
    }

    /**
     * 保存新配置，如果当前配置没有平台 而新配置有 就立即请求
     */
    @Override
    public void reSetConfig(AdzConfig adzConfig) {
        // The config is only stored here; it is applied on the next load, requestAdapters or init.
        // A request starts at once only when the current config has no platforms, the new one has
        // some, and SdkManager reports the slot as requesting.
        newConfig = adzConfig;
        if (isNoPlatConfig(this.config)) {
            if (!isNoPlatConfig(newConfig)) {
                if (SdkManager.getInstance().isRequestAds(adzConfig.adzCode)) {
                    requestAdapters();
                }
            }
        }
    }

    @Override
    public void reportPlatformRequest() {
        // For type 1 slots this acts only after load() has run. A retry is posted with zero delay
        // when nothing is cached and no group is in flight.
        super.reportPlatformRequest();
        boolean isReport = true;
        if (config != null && config.adzType == 1) {
            isReport = isRequestAds;
        }
        if (isReport && !isLoaded() && readyToRequest) {
            mHandler.removeCallbacks(DelayRequestAdRunnable);
            mHandler.postDelayed(DelayRequestAdRunnable, 0);
        }
    }


    /**
     * Cached external and offline ads are ignored, so only ordinary waterfall ads make this true.
     */
    public boolean isWaterfallLoaded() {
        if (this.loadedByPrice != null && this.loadedByPrice.size() > 0) {
            Iterator<Map.Entry<Double, AdPlatAdapter>> iterator = this.loadedByPrice.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Double, AdPlatAdapter> item = iterator.next();
                AdPlatAdapter adapter = item.getValue();
                if (!this.outPlatAdapters.containsKey(adapter.getAdPlatId())
                        && !this.offlineOutPlatAdapters.containsKey(adapter.getAdPlatId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A waterfall ad goes into the cache under its priority key, replacing any entry there, and
     * then completion is checked. Other types go to bid handling, except external C2S show
     * adapters.
     */
    public void onAdLoaded(AdPlatAdapter adapter) {
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            this.loadedByPrice.put(adapter.getAdPriorityPercent(), adapter);
            this.checkRequestComplete();
        } else if (!adapter.isOutPlatC2SShowAdapter()) {
            this.onBidLoad(adapter, true);
        }
    }

    public void onAdFailedToLoad(AdPlatAdapter adapter, String error) {
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            this.checkRequestComplete();
        } else {
            this.onBidLoad(adapter, false);
        }
    }

    /**
     * Clearing the showing adapter lets group requests pick it again. A bidding adapter either
     * closes the bid state or, when it is an external C2S one, finishes itself.
     */
    public void onAdClosed(AdPlatAdapter adapter) {
        this.mShowAdapter = null;
        if (adapter != null && adapter.isBidding()) {
            if (!adapter.isOutPlatC2SShowAdapter()) {
                super.closeBid();
            } else {
                adapter.finish();
            }
        }

    }

    public void onAdBidPrice(AdPlatAdapter adapter) {
        super.notifyBidAdapterLoad(adapter);
    }


    /**
     * Records the show price. nonApiShowCount counts non-API shows in a row and resets to 0 on an
     * API show; a negative value is left as it is. For slot types 1, 2 and 4 with any positive
     * throttle param, every cached API-platform ad is evicted and marked failed.
     */
    public void checkApiParameter(@NonNull AdPlatAdapter adapter) {
        this.showPrice = adapter.getAdPrice();
        this.videoApiRequestEnabled = false;
        if (!MaxBidManager.getInstance().isApiAdsPlat(adapter.getAdPlatId())) {
            if (this.nonApiShowCount >= 0) {
                ++this.nonApiShowCount;
            }
        } else {
            this.nonApiShowCount = 0;
        }

        if (this.config.adzType == 4 || this.config.adzType == 2 || this.config.adzType == 1) {
            long videoConfigTime = 0L;
            if (this.config.adzType == 4) {
                // Only video slots (type 4) read a delay. Seconds become ms, for example 1.5 gives
                // 1500. The interval and multiple params are read only when there is no positive
                // delay.
                videoConfigTime = CommonUtils.toLong(CommonUtils.toDouble(this.config.customParams.get("api_show_delay"), -1.0D) * 1000.0D, -1L);
            }

            int videoConfigCount = 0;
            double videoConfigPercent = 0.0D;
            if (videoConfigTime <= 0L) {
                videoConfigCount = CommonUtils.toInt(this.config.customParams.get("api_show_interval"), -1);
                videoConfigPercent = CommonUtils.toDouble(this.config.customParams.get("api_show_multiple"), -1.0D);
            }

            if (videoConfigTime > 0L || videoConfigCount > 0 || videoConfigPercent > 0.0D) {
                Iterator<Map.Entry<Double, AdPlatAdapter>> iterator = this.loadedByPrice.entrySet().iterator();

                while (true) {
                    while (iterator.hasNext()) {
                        Map.Entry<Double, AdPlatAdapter> item = iterator.next();
                        Double key = item.getKey();
                        AdPlatAdapter loadAdapter = item.getValue();
                        if (MaxBidManager.getInstance().isApiAdsPlat(loadAdapter.getAdPlatId())) {
                            // Conditional removal, so an entry replaced in the meantime is neither
                            // evicted nor marked failed.
                            if (this.loadedByPrice.remove(key, loadAdapter)) {
                                loadAdapter.setLoadFail();
                                this.log(" 移除缓存 ： " + loadAdapter.getAdPlatId());
                            }
                        }
                    }

                    return;
                }
            }
        }

    }


    /**
     * Debug builds only. A max platform with a success list prints that list instead of a single
     * price.
     */
    private void printPriceList() {
        if (!LogUtils.isDebug) {
            return;
        }
        StringBuilder wfList = new StringBuilder();
        for (AdPlatAdapter mload : loadedByPrice.values()) {
            if (mload == null) {
                continue;
            }
            log(" mLoadAdapters adsAdapter.isMaxPlat() " + mload.isMaxPlat() + " getMaxPriceSuccessPlat " + (mload.getMaxPriceSuccessPlat() == null ? 0 : mload.getMaxPriceSuccessPlat().size()));
            if (mload.isMaxPlat()) {
                List<HashMap<String, Object>> list = mload.getMaxPriceSuccessPlat();
                if (list == null) {
                    wfList.append(mload.getAdPlatId())
                            .append("=")
                            .append(mload.getAdPrice())
                            .append(" ");
                    continue;
                }
                StringBuilder s = new StringBuilder();
                for (HashMap<String, Object> t : list) {
                    if (t == null) {
                        continue;
                    }
                    s.append(t).append(" ");
                }
                wfList.append("\n")
                        .append(mload.getAdPlatId())
                        .append("==")
                        .append(s)
                        .append("\n");
            } else {
                wfList.append(mload.getAdPlatId())
                        .append("=")
                        .append(mload.getAdPrice())
                        .append(" ");
            }
        }
        log(" printPriceList mLoadAdapters size " + loadedByPrice.size() + " mBidLoadAdapters size " + sortedAdapters.size());
        StringBuilder bidList = new StringBuilder();
        for (AdPlatAdapter mbid : sortedAdapters) {
            if (mbid == null) {
                continue;
            }
            log(" mLoadAdapters adsAdapter.isMaxPlat() " + mbid.isMaxPlat() + " getMaxPriceSuccessPlat " + (mbid.getMaxPriceSuccessPlat() == null ? 0 : mbid.getMaxPriceSuccessPlat().size()));
            if (mbid.isMaxPlat()) {
                List<HashMap<String, Object>> list = mbid.getMaxPriceSuccessPlat();
                if (list == null) {
                    bidList.append(mbid.getAdPlatId()).append("=").append(mbid.getAdPrice()).append(" ");
                    continue;
                }
                StringBuilder s = new StringBuilder();
                for (HashMap<String, Object> t : list) {
                    if (t == null) {
                        continue;
                    }
                    s.append(t).append(" ");
                }
                bidList.append("\n")
                        .append(mbid.getAdPlatId())
                        .append("==")
                        .append(s)
                        .append("\n");
            } else {
                bidList.append(mbid.getAdPlatId())
                        .append("=")
                        .append(mbid.getAdPrice())
                        .append(" ");
            }
        }

        log(" 当前 bid 轮转状态：" + status);

        log(" wfPrice " + wfList);
        log(" bidPrice " + bidList);
    }

    /**
     * 查看当前请求的 平台数量
     */
    @Override
    public int getRequestAdsCount() {
        // Counts adapters in the request state across the waterfall, online external, and the base
        // bk, s2s and c2s maps. Offline external adapters are not counted.
        int reqCount = 0;
        List<AdPlatAdapter> platList = new ArrayList<>(platAdapters.values());//遍历所有元素
        for (AdPlatAdapter adapter : platList) {
            if (adapter == null) {
                continue;
            }
            if (adapter.getStateRequest()) {
                reqCount++;
            }
        }

        List<AdPlatAdapter> kList = new ArrayList<>(outPlatAdapters.values());//遍历所有元素
        for (AdPlatAdapter adapter : kList) {
            if (adapter == null) {
                continue;
            }
            if (adapter.getStateRequest()) {
                reqCount++;
            }
        }

        for (AdPlatAdapter adapter : bkAdapters.values()) {
            if (adapter == null) {
                continue;
            }
            if (adapter.getStateRequest()) {
                reqCount++;
            }
        }

        for (AdPlatAdapter adapter : s2sAdapters.values()) {//遍历所有元素
            if (adapter == null) {
                continue;
            }
            if (adapter.getStateRequest()) {
                reqCount++;
            }
        }
        for (AdPlatAdapter adapter : c2sAdapters.values()) {//遍历所有元素
            if (adapter == null) {
                continue;
            }
            if (adapter.getStateRequest()) {
                reqCount++;
            }
        }
        return reqCount;
    }


    /**
     * 暂停
     */
    public void pause() {
        // Only the adapter now showing is paused; cached ads are not affected.
        if (this.mShowAdapter != null) {
            this.mShowAdapter.onPause();
        }
    }

    /**
     * 重启
     */
    public void resume() {
        if (this.mShowAdapter != null) {
            this.mShowAdapter.onResume();
        }
    }

    @Override
    public void close() {
        super.close();
        // Nothing posted or timed for this controller runs after it is closed.
        if (mHandler != null) {
            // Also clears the group timer, retries and the staggered request task.
            mHandler.removeCallbacksAndMessages(null);
        }
        TimeTaskManager.getInstance().removeTimeTask(toString());
    }


    private void log(String str) {
    }
}
