/*
 * Coordinates ad loading and showing for one ad slot by combining grouped adapters with the bid
 * adapters handled in BaseBidController. load and requestAdapters build adapters from the current
 * AdzConfig and start offline out-plat adapters at once. On a TimeTaskManager tick they start the
 * out-plat adapters and group 1. Groups are tried in rising group id, and each adapter in a group
 * starts one second after the previous one on the main looper. Load callbacks and a group timeout
 * feed checkRequestComplete, which fills the priority-sorted mLoadAdapters cache and, once the
 * group and the bid have settled, weighs the bid price against the best cached price and signals
 * the end of the exploratory round. show picks the best ready adapter, records second prices for
 * reporting and removes API platforms from the cache.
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
import com.jh.configmanager.ConfigConstants;
import com.jh.utils.MaxBidManager;
import com.jh.utils.TimeTaskManager;
import com.utils.AdsBidType;
import com.utils.ExploratoryPriceMode;
import com.utils.ExploratoryPriceRequestStatus;
import adconfig.AdzConfig;
import adconfig.PlatDistribConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * State is shared across main-looper runnables, a TimeTaskManager callback and adapter callbacks.
 * The flags are volatile and the group and load maps are concurrent. The three plat-id maps are
 * plain HashMaps that change only through setRequestAdAdapter.
 */
public class DAUGroupExploratoryController extends BaseBidController {
    protected final int MAX_RETRY_TIMES = 2;

    /**
     * Adapters keyed by platform id: out-plat adapters started on the timer tick, offline out-plat
     * adapters started immediately, and the grouped adapters requested group by group.
     */
    private HashMap<Integer, AdPlatAdapter> mOutPlatIdAdapters = new HashMap<>();
    private HashMap<Integer, AdPlatAdapter> mOfflineOutPlatIdAdapters = new HashMap<>();
    private HashMap<Integer, AdPlatAdapter> mPlatIdAdapters = new HashMap<>();
    /**
     * Members of the group being requested now, including ones already loading or loaded.
     * isRequestComplete and groupIsLoad read it to decide whether the group is done.
     */
    private Map<Integer, AdPlatAdapter> mRequestGroupAdapters = new ConcurrentHashMap<>();
    /**
     * Loaded grouped adapters keyed by getAdPriorityPercent and iterated in ascending key order.
     * Two adapters with the same key share one slot: onAdLoaded overwrites it, while
     * isRequestComplete fills it only when it is empty.
     */
    private ConcurrentSkipListMap<Double, AdPlatAdapter> mLoadAdapters = new ConcurrentSkipListMap<>();

    /**
     * Every post and timeout in this class goes through this main-looper handler, so group starts,
     * timeouts and end notifications run on the main thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True when no group is in flight; selectSuccessShowAd does nothing while it is false. It
     * starts true so an idle controller counts as complete.
     */
    private volatile boolean isCompleteRequest = true;
    private volatile boolean isRequestAds = false;
    private volatile boolean isMinimumExploratoryPriceGroup = false;
    private volatile boolean isOutAdvanceShowController = false;
    private volatile boolean isStopExploratory = false;
    /**
     * notifyExploratoryPriceRequestEnd acts only while the request status is REQUEST. load sets
     * REQUEST, and the bid and cache checks move REQUEST_SUCCESS back to REQUEST when nothing is
     * loaded.
     */
    private volatile ExploratoryPriceMode exploratoryPriceMode = ExploratoryPriceMode.DEFAULT;
    private volatile ExploratoryPriceRequestStatus exploratoryPriceRequestStatus = ExploratoryPriceRequestStatus.DEFAULT;

    /**
     * Millisecond timings set in initAd: the budget for moving past group 1, the per-adapter
     * request timeout, and a request interval clamped to at least 5000.
     */
    private int iReqOutTime, skipOutTime, reqInterTime;
    protected int SHOW_REQUEST_TIME = 3000;
    /**
     * Group currently being requested. requestAdaptersByGroup advances it, and isRequestComplete
     * reads it to pick the next group.
     */
    private int mGroupId = 1;
    /**
     * Show timeout returned by getShowOutTime when nothing is showing.
     */
    private int SHOW_TIME = 4000;
    private volatile int currentTryTimes = 0;

    /**
     * Start of the current group-1 request. Later groups are abandoned once iReqOutTime has passed
     * since this moment.
     */
    private long mFirstRequestTime = System.currentTimeMillis();
    String tag = "DAUGroupExploratoryController";
    /**
     * Posted skipOutTime + 2000 ms after a group starts, so a group whose adapters do not call
     * back is still evaluated. isRequestComplete removes it once the group has settled.
     */
    private Runnable TimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            checkRequestComplete();
        }
    };
    /**
     * Tells the showing adapter that its show timed out and clears mShowAdapter, so group requests
     * and completion checks stop treating that adapter as the one on screen.
     */
    protected Runnable TimeShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (mShowAdapter != null) {
                mShowAdapter.getAdPlatId();
                mShowAdapter.notifyShowTimeOut();
                mShowAdapter = null;
            }
        }
    };

    /**
     * Runnable for the group started most recently; each requestAdaptersByGroup call replaces it.
     */
    private GroupLoadRunnable groupLoadRunable;
    private volatile boolean canStartRetryRequest = false;

    /**
     * Brings mPlatIdAdapters in line with the grouped configs. An existing adapter for a plat id
     * is kept and reconfigured, a new one is built through newDAUAdsdapter, and plat ids with no
     * adapter class are skipped. If the list repeats a plat id, the later entry reconfigures the
     * same adapter.
     */
    private void addNewPlatAdapter(List<PlatDistribConfig> adPlatDistribConfigs) {
        for (int i = 0; i < adPlatDistribConfigs.size(); i++) {
            PlatDistribConfig adPlatDistribConfig = adPlatDistribConfigs.get(i);
            Class<?> adapterClass = getAdapterClass(adPlatDistribConfig.platId);
            if (null == adapterClass) {
                continue;
            }
            if (mPlatIdAdapters.containsKey(adPlatDistribConfig.platId)) {
                AdPlatAdapter adapter = mPlatIdAdapters.get(adPlatDistribConfig.platId);
                // Without a current config, the existing adapter is left as it is instead of being
                // reconfigured.
                if (config != null && adapter != null) {
                    adapter.reSetConfig(config, adPlatDistribConfig);
                    mPlatIdAdapters.put(adPlatDistribConfig.platId, adapter);
                }
            } else {
                AdPlatAdapter dauAdapter = newDAUAdsdapter(adapterClass, adPlatDistribConfig);
                if (dauAdapter != null) {
                    mPlatIdAdapters.put(adPlatDistribConfig.platId, dauAdapter);
                }
            }
        }
    }

    /**
     * Keeps only the out-plat configs that isOfflineAdPlatDistribConfig marks as offline, reusing
     * or creating one adapter per plat id in mOfflineOutPlatIdAdapters.
     */
    private void addOfflineOutPlatAdapter() {
        // A synchronized snapshot of the config list, so a later config swap does not change this
        // pass. Entries the list no longer holds as offline are stopped and dropped.
        List<PlatDistribConfig> outAdPlatDistribConfigs = new ArrayList<>();
        if (config != null) {
            outAdPlatDistribConfigs = Collections.synchronizedList(new ArrayList<>(config.outAdPlatDistribConfigs));
        }
        // With no out-plat configs at all, the map is emptied directly before the stop pass.
        if (outAdPlatDistribConfigs.size() == 0) {
            mOfflineOutPlatIdAdapters.clear();
        }
        stopOldOutPlatAdapter(mOfflineOutPlatIdAdapters, outAdPlatDistribConfigs, true);
        for (int i = 0; i < outAdPlatDistribConfigs.size(); i++) {
            PlatDistribConfig adPlatDistribConfig = outAdPlatDistribConfigs.get(i);
            Class<?> adapterClass = getAdapterClass(adPlatDistribConfig.platId);
            if (null == adapterClass || !isOfflineAdPlatDistribConfig(adPlatDistribConfig)) {
                continue;
            }
            if (mOfflineOutPlatIdAdapters.containsKey(adPlatDistribConfig.platId)) {
                AdPlatAdapter adapter = mOfflineOutPlatIdAdapters.get(adPlatDistribConfig.platId);
                if (adapter != null && config != null) {
                    adapter.reSetConfig(config, adPlatDistribConfig);
                }
                mOfflineOutPlatIdAdapters.put(adPlatDistribConfig.platId, adapter);
            } else {
                AdPlatAdapter dauAdapter = newDAUAdsdapter(adapterClass, adPlatDistribConfig);
                if (dauAdapter != null) {
                    mOfflineOutPlatIdAdapters.put(adPlatDistribConfig.platId, dauAdapter);
                }
            }
        }
    }

    /**
     * Counterpart of addOfflineOutPlatAdapter for the online side. The same config list is split
     * by isOfflineAdPlatDistribConfig, and this map keeps the entries not marked offline. Working
     * on a copied list keeps this pass unchanged if the config list changes while it runs.
     */
    private void addOutPlatAdapter() {
        List<PlatDistribConfig> outAdPlatDistribConfigs = new ArrayList<>();
        if (config != null) {
            outAdPlatDistribConfigs = Collections.synchronizedList(new ArrayList<>(config.outAdPlatDistribConfigs));
        }
        if (outAdPlatDistribConfigs.isEmpty()) {
            mOutPlatIdAdapters.clear();
        }
        stopOldOutPlatAdapter(mOutPlatIdAdapters, outAdPlatDistribConfigs, false);
        for (int i = 0; i < outAdPlatDistribConfigs.size(); i++) {
            PlatDistribConfig adPlatDistribConfig = outAdPlatDistribConfigs.get(i);
            Class<?> adapterClass = getAdapterClass(adPlatDistribConfig.platId);
            if (null == adapterClass || isOfflineAdPlatDistribConfig(adPlatDistribConfig)) {
                continue;
            }
            if (mOutPlatIdAdapters.containsKey(adPlatDistribConfig.platId)) {
                AdPlatAdapter adapter = mOutPlatIdAdapters.get(adPlatDistribConfig.platId);
                if (adapter != null && config != null) {
                    adapter.reSetConfig(config, adPlatDistribConfig);
                }
                mOutPlatIdAdapters.put(adPlatDistribConfig.platId, adapter);
            } else {
                AdPlatAdapter dauAdapter = newDAUAdsdapter(adapterClass, adPlatDistribConfig);
                if (dauAdapter != null) {
                    mOutPlatIdAdapters.put(adPlatDistribConfig.platId, dauAdapter);
                }
            }
        }
    }

    /**
     * Runs after a bid load result. When the bid ended in load failure and a successful
     * exploratory request has an empty cache, the status is set back to REQUEST before the end
     * notification is posted, because notifyExploratoryPriceRequestEnd acts only in REQUEST.
     */
    private void checkExploratoryPriceBidLoadStatus() {
        if (!isLoadFail()) {
            return;
        }

        if (isExploratoryPriceRequestSuccess() && mLoadAdapters.isEmpty()) {
            setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyExploratoryPriceRequestEnd();
                }
            });
        }
    }

    /**
     * Finds a competing bid-side price among sortedAdapters for second-price reporting. With
     * containsBidLoad, only loaded, priced, isRequestAndLoad adapters count, and the bid winner is
     * skipped during load bid status; without it, only the adapter itself is excluded. In plain
     * mode the first qualifying adapter's price is returned. In backup mode, adapters sharing
     * bidAdzPlatId contribute only their backup second price and only as max platforms, and the
     * first adapter from another price adz plat ends the search.
     */
    private double getLoadC2SBidOrBidSecondPrice(boolean containsBidLoad, boolean isBackUp, int bidAdzPlatId, AdPlatAdapter adapter) {
        double result = 0;
        // 是否同时包含 bid 或者 bid load 成功
        if (containsBidLoad && !isRequestBidStatus() && !isLoadBidStatus() && !isSuccessBidAd()) {
            return 0;
        }

        for (AdPlatAdapter dauAdapter : sortedAdapters) {
            if (dauAdapter == null) {
                continue;
            }

            if (containsBidLoad && !dauAdapter.isLoaded()) {
                continue;
            }

            if (dauAdapter.getAdPrice() <= 0) {
                continue;
            }

            if (!containsBidLoad && adapter == dauAdapter) {
                continue;
            }

            if (containsBidLoad) {
                if (!dauAdapter.isRequestAndLoad()) {
                    continue;
                }

                if (isLoadBidStatus() && (dauAdapter == getBidWinAdapter())) {
                    continue;
                }

            }

            // Backup example with bidAdzPlatId 7: a max adapter on plat 7 with backup 0.9 sets
            // result to 0.9, then an adapter on plat 3 priced 1.1 returns max(0.9, 1.1) = 1.1.
            if (isBackUp) {
                if (dauAdapter.getPriceAdzPlat() == bidAdzPlatId) {
                    if (dauAdapter.isMaxPlat()) {
                        result = Math.max(result, dauAdapter.second_max_bid_price_backup);
                    }
                } else {
                    return Math.max(result, dauAdapter.getAdPrice());
                }
            } else
                return dauAdapter.getAdPrice();
        }
        return result;
    }

    /**
     * Returns the highest price in the cache. In backup mode, an adapter sharing bidAdzPlatId
     * counts only through its backup second price and only if it is a max platform; other adapters
     * count with their own price. Example: entries priced 0.5 and 0.8, where the 0.8 one is on
     * bidAdzPlatId but not max, give 0.8 normally and 0.5 in backup mode.
     */
    private double getLoadWfPrice(boolean isBackUp, int bidAdzPlatId) {
        double wfPrice = 0;
        if (mLoadAdapters.isEmpty()) {
            return wfPrice;
        }
        // Works on a snapshot of the values, so cache changes during the scan do not affect this
        // pass.
        List<AdPlatAdapter> adapters = new ArrayList<>(mLoadAdapters.values());
        if (!isBackUp) {
            for (AdPlatAdapter adapter : adapters) {
                if (adapter == null) {
                    continue;
                }
                wfPrice = Math.max(wfPrice, adapter.getAdPrice());
            }
        } else {
            for (AdPlatAdapter adapter : adapters) {
                if (adapter == null) {
                    continue;
                }
                if (adapter.getPriceAdzPlat() == bidAdzPlatId) {
                    if (adapter.isMaxPlat()) {
                        wfPrice = Math.max(wfPrice, adapter.second_max_bid_price_backup);
                    }
                } else {
                    wfPrice = Math.max(wfPrice, adapter.getAdPrice());
                }
            }
        }
        return wfPrice;
    }

    /**
     * Second price for an adapter: the largest of its own second_max_bid_price (used only when
     * MaxBidManager knows adPlatId as a max id), the cache's top price, and a bid-side price.
     * Example: second 1.2, cache top 0.8 and bid side 1.5 give 1.5.
     */
    private double getMaxSecondPrice(int adPlatId, int bidAdzPlatId, AdPlatAdapter adapter, boolean isLoad) {
        double maxBidPrice = 0;
        if (MaxBidManager.getInstance().isMaxId(adPlatId)) {
            maxBidPrice = adapter.second_max_bid_price;
        }
        double wfPrice = getLoadWfPrice(false, bidAdzPlatId);
        boolean isContainsBidLoad = false;
        //遍历 bid行列
        if (isLoad) {
            if (!isBidFail() && !isBidLoadSuccess()) {
                isContainsBidLoad = true;
            }
        } else {
            if (adapter.isBidding()) {
                isContainsBidLoad = adapter.isOutPlatC2SShowAdapter();
            } else {
                if (!isBidFail()) {
                    isContainsBidLoad = true;
                }
            }

        }
        double bidPrice = getLoadC2SBidOrBidSecondPrice(isContainsBidLoad, false, bidAdzPlatId, adapter);
        maxBidPrice = Math.max(wfPrice, maxBidPrice);
        return Math.max(maxBidPrice, bidPrice);
    }

    /**
     * Same as getMaxSecondPrice but built from backup second prices and the backup modes of
     * getLoadWfPrice and getLoadC2SBidOrBidSecondPrice. isContainsBidLoad is chosen by the same
     * rules.
     */
    private double getMaxSecondPriceBackUp(int adPlatId, int bidAdzPlatId, AdPlatAdapter adapter, boolean isLoad) {
        double maxBidPrice = 0;
        if (MaxBidManager.getInstance().isMaxId(adPlatId)) {
            maxBidPrice = adapter.second_max_bid_price_backup;
        }
        double wfPrice = getLoadWfPrice(true, bidAdzPlatId);

        boolean isContainsBidLoad = false;
        if (isLoad) {
            if (isBidFail() || isBidLoadSuccess()) {
                isContainsBidLoad = false;
            } else {

                isContainsBidLoad = true;
            }
        } else {
            if (adapter.isBidding()) {
                isContainsBidLoad = adapter.isOutPlatC2SShowAdapter();

            } else {
                if (isBidFail()) {
                    isContainsBidLoad = false;
                } else {

                    isContainsBidLoad = true;
                }
            }

        }

        double bidPrice = getLoadC2SBidOrBidSecondPrice(isContainsBidLoad, true, bidAdzPlatId, adapter);
        maxBidPrice = Math.max(wfPrice, maxBidPrice);
        return Math.max(maxBidPrice, bidPrice);
    }

    /**
     * True when a member of the current group has loaded and is not the showing adapter.
     */
    private boolean groupIsLoad() {
        boolean isLoad = false;
        for (Map.Entry<Integer, AdPlatAdapter> entry : mRequestGroupAdapters.entrySet()) {
            AdPlatAdapter dauAdapter = entry.getValue();
            boolean stateSuccess = dauAdapter.getStateSuccess();
            if (stateSuccess && dauAdapter != mShowAdapter) {
                isLoad = true;
            }

        }
        return isLoad;
    }

    /**
     * Converts config seconds to milliseconds and keeps the previous values when there is no
     * config. If the per-adapter timeout is under 30 s or the overall budget is under 100 s, both
     * fall back together to 60 s and 300 s. Example: reqOutTime 120 and skipOutTime 20 give 20000,
     * which is below 30000, so the pair becomes 60000 and 300000; reqInterTime 3 gives 3000,
     * raised to 5000.
     */
    private void initAd(Context context) {
        if (config == null) {
            return;
        }
        iReqOutTime = new Double(this.config.reqOutTime * 1000).intValue();
        skipOutTime = new Double(this.config.skipOutTime * 1000).intValue();
        if (skipOutTime < 30 * 1000 || iReqOutTime < 100 * 1000) {
            skipOutTime = 60 * 1000;
            iReqOutTime = 300 * 1000;
        }
        reqInterTime = new Double(this.config.reqInterTime * 1000).intValue();
        if (reqInterTime < 5000) {
            reqInterTime = 5000;
        }
    }

    private boolean isAdsReady(AdPlatAdapter dauAdapter) {
        if (dauAdapter != null && dauAdapter.isLoaded()) {
            return true;
        }
        return false;
    }

    /**
     * True means exploration should stop. That covers no config, a union type other than the
     * custom one, or a custom config with empty bidPlatVirIds, no grouped configs and no out-plat
     * configs.
     */
    private boolean isCustomNoPlatConfig(AdzConfig adzConfig) {
        if (adzConfig == null) {
            return true;
        } else {
            if (adzConfig.adzUnionType != ConfigConstants.CUSTOM_ADZ_UNION_TYPE) {
                // 不是自定义联盟
                return true;
            } else {
                // 只有bidding 没有任何平台也认为是合法
                boolean hasPlat = !adzConfig.bidPlatVirIds.isEmpty()
                        || !adzConfig.adPlatDistribConfigs.isEmpty()
                        || !adzConfig.outAdPlatDistribConfigs.isEmpty();
                return !hasPlat;
            }
        }
    }

    /**
     * Reads the offline switch from customParams. The key is int_api_offline_control for adzType 1
     * and rv_api_offline_control for adzType 4; other ad types return false. Only the exact value
     * "1" turns the switch on.
     */
    private boolean isOfflineControl() {
        String key = "";
        if (config.adzType == 1) {
            key = "int_api_offline_control";
        } else if (config.adzType == 4) {
            key = "rv_api_offline_control";

        }
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        String offController = config.customParams.get(key);
        return !TextUtils.isEmpty(offController) && offController.equals("1");
    }

    /**
     * Scans the current group. Each loaded member other than the showing one goes into the cache.
     * Any other member still in start or request state keeps the group open. Once the group has
     * settled, the timeout is cancelled, and the code either requests the next group (when nothing
     * loaded) or closes the group.
     */
    private boolean isRequestComplete() {
        if (mRequestGroupAdapters.isEmpty()) {
            isCompleteRequest = true;
            return true;
        }

        boolean isRequestComplete = true;
        boolean mLoadSuccess = false;
        int load = 0;
        for (Map.Entry<Integer, AdPlatAdapter> entry : mRequestGroupAdapters.entrySet()) {
            AdPlatAdapter dauAdapter = entry.getValue();
            if (dauAdapter.getStateSuccess()) {
                mLoadSuccess = true;
            }
            if (dauAdapter != mShowAdapter && dauAdapter.getStateSuccess()) {

                if (!mLoadAdapters.containsKey(dauAdapter.getAdPriorityPercent())) {
                    mLoadAdapters.put(dauAdapter.getAdPriorityPercent(), dauAdapter);
                }
                load++;
            } else if (dauAdapter != mShowAdapter && (dauAdapter.getStateRequest() || dauAdapter.getStateStart())) {
                isRequestComplete = false;
            }
        }

        if (isRequestComplete) {
            mHandler.removeCallbacks(TimeDownRunnable);
            // With nothing loaded, the next group starts without its own completion check.
            // isCompleteRequest is then whatever that call left, so success is reported only if
            // that call closed the round.
            if (load == 0) {
                requestAdaptersByGroup(mGroupId + 1, false);
            } else {
                mRequestGroupAdapters.clear();
                isCompleteRequest = true;
            }
            if (isCompleteRequest) {
                if (!mLoadAdapters.isEmpty()) {
                    reportRotaRequestAdSuccess();
                }
                return true;
            }
        }
        // While the group is still open, a loaded member still makes this return true, so
        // checkRequestComplete goes on; selectSuccessShowAd then stops because isCompleteRequest
        // is false.
        return mLoadSuccess;
    }

    private void log(String s) {
    }

    /**
     * Runs notifyGroupRequestEnd on the main thread, inline when already there, only while the
     * status is REQUEST and exploration has not been stopped.
     */
    private void notifyExploratoryPriceRequestEnd() {
        boolean requesting = isExploratoryPriceRequesting();
        if (requesting && !isStopExploratory) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                notifyGroupRequestEnd();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyGroupRequestEnd();
                    }
                });
            }
        }
    }

    /**
     * Debug-only dump of cached and bid-side prices. Max platforms print their per-source price
     * maps when those are available.
     */
    private void printPriceList() {
        if (!LogUtils.isDebug) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (AdPlatAdapter dauAdapter : mLoadAdapters.values()) {
            if (dauAdapter == null) {
                continue;
            }
            if (dauAdapter.isMaxPlat()) {
                List<HashMap<String, Object>> dates = dauAdapter.getMaxPriceSuccessPlat();
                if (dates == null) {
                    builder.append(dauAdapter.getAdPlatId());
                    builder.append("=");
                    builder.append(dauAdapter.getAdPrice());
                    builder.append(" ");
                    continue;
                }
                StringBuilder refBuilder = new StringBuilder();
                for (HashMap<String, Object> map : dates) {
                    if (map == null) {
                        continue;
                    }
                    refBuilder.append(map);
                    refBuilder.append(" ");
                }
                builder.append("\n");
                builder.append(dauAdapter.getAdPlatId());
                builder.append("==");
                builder.append(refBuilder);
                builder.append("\n");
            } else {
                builder.append(dauAdapter.getAdPlatId());
                builder.append("=");
                builder.append(dauAdapter.getAdPrice());
                builder.append(" ");
            }
        }
        StringBuilder builderBid = new StringBuilder();
        for (AdPlatAdapter dauAdapter : sortedAdapters) {
            if (dauAdapter == null) {
                continue;
            }

            if (dauAdapter.isMaxPlat()) {
                List<HashMap<String, Object>> dates = dauAdapter.getMaxPriceSuccessPlat();
                if (dates == null) {
                    builderBid.append(dauAdapter.getAdPlatId());
                    builderBid.append("=");
                    builderBid.append(dauAdapter.getAdPrice());
                    builderBid.append(" ");
                    continue;
                }
                StringBuilder refBuilder = new StringBuilder();
                for (HashMap<String, Object> map : dates) {
                    if (map == null) {
                        continue;
                    }
                    refBuilder.append(map);
                    refBuilder.append(" ");
                }
                builderBid.append("\n");
                builderBid.append(dauAdapter.getAdPlatId());
                builderBid.append("==");
                builderBid.append(refBuilder);
                builderBid.append("\n");
            } else {
                builderBid.append(dauAdapter.getAdPlatId());
                builderBid.append("=");
                builderBid.append(dauAdapter.getAdPrice());
                builderBid.append(" ");
            }
        }
        log(" 当前 bid 轮转状态：" + status);
        log(" wfPrice " + builder);
        log(" bidPrice " + builderBid);
    }

    /**
     * Drops every cache entry that holds this adapter instance. Bidding adapters are left
     * untouched.
     */
    private void removeLoadAdapters(AdPlatAdapter alreadyShowAdapter) {
        if (alreadyShowAdapter.isBidding()) {
            return;
        }

        Iterator<Map.Entry<Double, AdPlatAdapter>> iterator = mLoadAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Double, AdPlatAdapter> next = iterator.next();
            AdPlatAdapter value = next.getValue();
            if (value == alreadyShowAdapter) {
                iterator.remove();
            }
        }
    }

    /**
     * Starts each idle out-plat adapter with a 90 s timeout. It skips adapters that are
     * requesting, loaded, showing, or refused by canRequestApiAds.
     */
    private void requestAdaptersOutPlat() {
        if (mOutPlatIdAdapters.isEmpty()) {
            return;
        }
        for (Map.Entry<Integer, AdPlatAdapter> entry : mOutPlatIdAdapters.entrySet()) {
            AdPlatAdapter dauAdapter = entry.getValue();
            if (dauAdapter.getStateRequest() || dauAdapter.getStateSuccess() || dauAdapter == mShowAdapter) {
                continue;
            }
            if (!canRequestApiAds(dauAdapter.getAdPlatId(), dauAdapter.getAdzConfig(), dauAdapter)) {
                continue;
            }
            dauAdapter.setReqOutTime(90000);
            dauAdapter.handle(0);
        }

    }

    /**
     * Same as requestAdaptersOutPlat for offline adapters, but without the canRequestApiAds check.
     * requestAdapters calls it directly, not on the timer tick.
     */
    private void requestOfflineOutPlat() {
        if (mOfflineOutPlatIdAdapters.isEmpty()) {
            return;
        }
        for (Map.Entry<Integer, AdPlatAdapter> entry : mOfflineOutPlatIdAdapters.entrySet()) {
            AdPlatAdapter dauAdapter = entry.getValue();
            if (dauAdapter.getStateRequest() || dauAdapter.getStateSuccess() || dauAdapter == mShowAdapter) {
                continue;
            }
            dauAdapter.setReqOutTime(90000);
            dauAdapter.handle(0);
        }

    }

    /**
     * Settles the round once the group is complete and the bid is neither requesting nor loading.
     */
    private void selectSuccessShowAd() {
        if (!isCompleteRequest || isRequestBidStatus() || isLoadBidStatus()) {
            return;
        }
        // If the bid has not reached success, no bid, failure or load failure, the round ends
        // without a price decision.
        if (!isSuccessBidAd() && !isNoBid() && !isBidFail() && !isLoadFail()) {
            notifyExploratoryPriceRequestEnd();
            return;
        }

        boolean isEmpty = mLoadAdapters.isEmpty();
        AdPlatAdapter wfSAdapterReadyBestPrice = null;
        double wfPrice = 0;
        int wfPlatId = -1;
        if (!isEmpty) {
            wfSAdapterReadyBestPrice = getWfReadyBestPriceAdapter();
            if (wfSAdapterReadyBestPrice != null) {
                wfPrice = wfSAdapterReadyBestPrice.getAdPrice();
                wfPlatId = wfSAdapterReadyBestPrice.getAdPlatId();
            }
        }

        AdPlatAdapter bidAdapter = null;
        double bidPrice = 0;
        int bidPlatId = -1;
        if (isSuccessBidAd()) {
            bidAdapter = getBidWinAdapter();
            if (bidAdapter != null) {
                bidPrice = bidAdapter.getAdPrice();
                bidPlatId = bidAdapter.getAdPlatId();
            }
        }

        // The bid wins only when its price is strictly above the cache price, and its lose price
        // rises to the cache price if that is higher. Example: bid 1.5, cache 1.2 and lose price
        // 1.0 give lose price 1.2; a bid of 1.2 against a cache of 1.2 goes to the cache side.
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
            // Otherwise a successful bid is told it lost at the cache price and is cleared. The
            // cache adapter records the bid price and plat id as its loss, which are 0 and -1 when
            // there is no bid.
            if (isSuccessBidAd()) {
                notifyBidResult(false, wfPrice);
                setBidFalse();
            }
            if (wfSAdapterReadyBestPrice != null) {
                wfSAdapterReadyBestPrice.setLosePrice(bidPrice);
                wfSAdapterReadyBestPrice.setLosePlat(bidPlatId);
            }
            if (config != null) {
                AdsManager.getInstance().ecpmCallBack(config.adzType, wfPrice);
            }
        }
        notifyExploratoryPriceRequestEnd();
    }

    /**
     * Rebuilds all adapter maps from the current config in a fixed order: stale grouped adapters
     * are stopped before new ones are added, then the out-plat and offline out-plat maps are
     * rebuilt, then the bid configuration. load and requestAdapters call it right after
     * updateNewConfig so it sees the new config.
     */
    private void setRequestAdAdapter() {
        List<PlatDistribConfig> adPlatDistribConfigs = new ArrayList<>();

        if (config != null) {
            adPlatDistribConfigs = Collections.synchronizedList(new ArrayList<>(config.adPlatDistribConfigs));
        }
        stopOldPlatAdapter(adPlatDistribConfigs);
        addNewPlatAdapter(adPlatDistribConfigs);
        addOutPlatAdapter();
        addOfflineOutPlatAdapter();
        setBidConfig();
    }

    /**
     * Stores second prices on the adapter being shown. maxbid_report defaults to 1, and any other
     * value zeroes both prices. Otherwise the computed prices are raised to the callback's
     * second_price_max and second_price_backup values when those are given. Example: computed 1.0
     * and callback max 1.3 give 1.3.
     */
    private void setShowAdapterSecondPrice(AdPlatAdapter adapter, ShowCallback callback) {
        if (adapter == null) {
            return;
        }

        long isReportBestPrice = CommonUtils.toLong(config.customParams.get("maxbid_report"), 1);
        if (isReportBestPrice != 1) {
            adapter.setMaxSecondPrice(0);
            adapter.setMaxSecondPriceBackUp(0);
            return;
        }
        double secondPrice = getMaxSecondPrice(adapter.getAdPlatId(), adapter.getPriceAdzPlat(), adapter, false);
        double secondPriceBackUp = getMaxSecondPriceBackUp(adapter.getAdPlatId(), adapter.getPriceAdzPlat(), adapter, false);

        HashMap<String, Double> otherMap = callback.getOtherSecondPriceMap(adapter);
        if (otherMap != null && !otherMap.isEmpty()) {
            secondPrice = Math.max(CommonUtils.toDouble(otherMap.get("second_price_max"), 0), secondPrice);
            secondPriceBackUp = Math.max(CommonUtils.toDouble(otherMap.get("second_price_backup"), 0), secondPriceBackUp);
        }
        adapter.setMaxSecondPrice(secondPrice);
        adapter.setMaxSecondPriceBackUp(secondPriceBackUp);
        log("setShowAdapterSecondPrice maxSecondPrice " + secondPrice + " maxSecondPriceBackUp " + secondPriceBackUp);
    }

    /**
     * Order matters here. The adapter leaves the cache before second prices are computed, so its
     * own price does not count as competition. API platforms are removed from the cache only after
     * the second prices are set.
     */
    private void showAdsAdapter(@NonNull AdPlatAdapter dauAdapter, ShowCallback callback) {

        boolean isBidding = dauAdapter.isBidding();
        if (!isBidding) {
            boolean contains = mLoadAdapters.containsValue(dauAdapter);
            if (contains) {
                removeLoadAdapters(dauAdapter);
            }
        }
        mShowAdapter = dauAdapter;
        callback.onAdSuccessShow();
        dauAdapter.addFullScreenView();

        // Only a bid that is not an out-plat C2S show adapter moves the bid state to shown.
        if (isBidding && !dauAdapter.isOutPlatC2SShowAdapter()) {
            setBidShowStatus();
        }
        setShowAdapterSecondPrice(dauAdapter, callback);
        checkApiParameter(dauAdapter);
        dauAdapter.startShowAd();

        // 更新缓存回调
        if (mLoadAdapters.isEmpty()) {
            setVideoStateCallBack();
        }

    }

    /**
     * Ties go to the bid here: a bid priced 1.0 beats a cache adapter at 1.0. A cheaper bid winner
     * is discarded before the cache adapter shows. With no bid winner, the cache adapter still
     * competes with any loaded C2S bid adapter through GetCompareC2SPricePlat.
     */
    private void showBestPriceAdapter(AdPlatAdapter dauAdapter, AdPlatAdapter dauAdapterBid, ShowCallback callback) {

        if (dauAdapter == null && dauAdapterBid == null) {
            tryAdvanceShowBid(callback);
            return;
        }
        if (dauAdapterBid != null && (dauAdapter == null || dauAdapterBid.getAdPrice() >= dauAdapter.getAdPrice())) {
            showAdsAdapter(dauAdapterBid, callback);
        } else {
            if (dauAdapterBid != null) {
                setWinAdapter(null);
                setBidFalse();
                showAdsAdapter(dauAdapter, callback);
            } else {
                dauAdapter = GetCompareC2SPricePlat(GetLoadC2SBidAdapter(), dauAdapter);
                showAdsAdapter(dauAdapter, callback);
            }
        }

    }

    /**
     * Stops and removes grouped adapters whose plat id is absent from the new configs. Removing
     * through the iterator keeps the loop valid while the map shrinks.
     */
    private void stopOldPlatAdapter(List<PlatDistribConfig> adPlatDistribConfigs) {
        Iterator<Map.Entry<Integer, AdPlatAdapter>> iterator = mPlatIdAdapters.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, AdPlatAdapter> entry = iterator.next();
            int platId = entry.getKey();

            boolean isContain = false;
            for (int j = 0; j < adPlatDistribConfigs.size(); j++) {
                if (platId == (adPlatDistribConfigs.get(j).platId)) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                AdPlatAdapter dauAdapter = entry.getValue();
                dauAdapter.stopLoad();
                iterator.remove();
            }
        }
    }

    /**
     * Used when neither the cache nor a bid winner is ready. It shows a C2S bid adapter if
     * GetCompareC2SPricePlat returns one; otherwise it reports failure with the bid status and
     * cache state.
     */
    private void tryAdvanceShowBid(ShowCallback callback) {
        AdPlatAdapter dauAdapterBid = GetLoadC2SBidAdapter();
        dauAdapterBid = GetCompareC2SPricePlat(dauAdapterBid, null);
        if (dauAdapterBid != null) {
            showAdsAdapter(dauAdapterBid, callback);
        } else {
            callback.onAdFailedToShow("show fail " + "wf无缓存 且 bid 无法展示/提前展示 bid status " + status + " mLoadAdapters isEmpty "+ mLoadAdapters.isEmpty());
        }
    }

    /**
     * Swaps in the config staged by reSetConfig and recomputes the timings. It returns false when
     * nothing is staged, which lets callers skip rebuilding adapters.
     */
    private boolean updateNewConfig() {
        if (newConfig != null) {
            config = newConfig;
            newConfig = null;
            initAd(ctx);
            return true;
        }
        return false;
    }

    public void addCurrentTryTimes() {
        currentTryTimes++;
    }

    /**
     * Records the shown price, then decides whether API platforms must leave the cache. For
     * adzType 4, an api_show_delay above zero seconds triggers this; otherwise an
     * api_show_interval or api_show_multiple above zero does. A missing value parses to -1 and
     * stays at or below zero after scaling.
     */
    public void checkApiParameter(@NonNull AdPlatAdapter dauAdapter) {
        showPrice = dauAdapter.getAdPrice();
        boolean isApiDelayShowPlat = false;
        if (config.adzType == 4) {
            double apiShowDelayStr = CommonUtils.toDouble(config.customParams.get("api_show_delay"), -1) * 1000;
            long apiShowDelay = CommonUtils.toLong(apiShowDelayStr, -1);
            isApiDelayShowPlat = apiShowDelay > 0;
        }

        if (!isApiDelayShowPlat) {
            int apiShowInterval = CommonUtils.toInt(config.customParams.get("api_show_interval"), -1);
            double apiShowMultiple = CommonUtils.toDouble(config.customParams.get("api_show_multiple"), -1);
            isApiDelayShowPlat = apiShowInterval > 0 || apiShowMultiple > 0;
        }

        if (!isApiDelayShowPlat) {
            return;
        }
        Iterator<Map.Entry<Double, AdPlatAdapter>> iterator = mLoadAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Double, AdPlatAdapter> next = iterator.next();
            Double apiKey = next.getKey();
            AdPlatAdapter value = next.getValue();
            // Matching API platform entries are removed by key and value, so an entry that has
            // since been replaced is left alone. The removed adapter is marked load-failed.
            if (MaxBidManager.getInstance().isApiAdsPlat(value.getAdPlatId())) {
                if (mLoadAdapters.remove(apiKey, value)) {
                    value.setLoadFail();
                    log(" 移除缓存 ： " + value.getAdPlatId());
                }

            }
        }
    }

    /**
     * Sends the same end-of-round signal as the load-status check, triggered when a successful
     * exploratory request finds nothing loaded according to isLoaded.
     */
    protected void checkExploratoryPriceBidStatus() {
        if (isExploratoryPriceRequestSuccess() && !isLoaded()) {
            setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyExploratoryPriceRequestEnd();
                }
            });
        }
    }

    /**
     * Entry point from load callbacks and the group timeout.
     */
    @Override
    public void checkRequestComplete() {
        if (isRequestComplete()) {
            selectSuccessShowAd();
        }
    }

    @Override
    public void close() {
        super.close();
        // Nothing posted or timed for this controller runs after it is closed.
        mHandler.removeCallbacksAndMessages(null);
        // The time task was registered under toString() in requestAdapters, so the same key
        // removes it.
        TimeTaskManager.getInstance().removeTimeTask(toString());
    }

    /**
     * Returns second prices for the adapter in load mode, under the same keys that
     * setShowAdapterSecondPrice reads from getOtherSecondPriceMap. It returns null when
     * showAdapter is null or when maxbid_report turns reporting off.
     */
    public HashMap<String, Double> getBestPrice(AdPlatAdapter showAdapter) {
        if (showAdapter == null) {
            return null;
        }

        long isReportBestPrice = CommonUtils.toLong(config.customParams.get("maxbid_report"), 1);
        if (isReportBestPrice != 1) {
            return null;
        }
        double secondPrice = getMaxSecondPrice(showAdapter.getAdPlatId(), showAdapter.getPriceAdzPlat(), showAdapter, true);
        double secondPriceBackUp = getMaxSecondPriceBackUp(showAdapter.getAdPlatId(), showAdapter.getPriceAdzPlat(), showAdapter, true);
        HashMap<String, Double> map = new HashMap<>();
        map.put("second_price_max", secondPrice);
        map.put("second_price_backup", secondPriceBackUp);
        printPriceList();
        return map;
    }

    public int getCurrentTryTimes() {
        return currentTryTimes;
    }

    protected ExploratoryPriceMode getExploratoryPriceMode() {
        return exploratoryPriceMode;
    }

    protected ExploratoryPriceRequestStatus getExploratoryPriceRequestStatus() {
        return exploratoryPriceRequestStatus;
    }

    /**
     * 0 stands for nothing showing.
     */
    protected int getShowAdapterPlatId() {
        if (mShowAdapter != null) {
            return mShowAdapter.getAdPlatId();
        }
        return 0;
    }

    protected int getShowOutTime() {
        if (mShowAdapter != null) {
            return mShowAdapter.getShowOutTime();
        }
        return this.SHOW_TIME;
    }

    /**
     * Returns the best cached adapter that is actually loaded. A chosen adapter that is not ready
     * is removed from the cache and asked to load again with handle(0), and the search repeats
     * over what remains.
     */
    @Override
    protected AdPlatAdapter getWfReadyBestPriceAdapter() {
        AdPlatAdapter selectAdapter = selectAdapter();
        if (selectAdapter == null) {
            return null;
        }
        if (isAdsReady(selectAdapter)) {
            return selectAdapter;
        } else {
            // 移除缓存
            if (mLoadAdapters.containsValue(selectAdapter))
                removeLoadAdapters(selectAdapter);
            // 自刷新
            selectAdapter.handle(0);
            return getWfReadyBestPriceAdapter();
        }
    }

    /**
     * A staged config takes precedence over the current one. initAd runs either way, through
     * updateNewConfig or directly.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        if (!updateNewConfig()) {
            initAd(context);
        }
    }

    public boolean isCanStartRetryRequest() {
        return canStartRetryRequest;
    }

    protected boolean isExploratoryPriceRequestDefault() {
        return exploratoryPriceRequestStatus == ExploratoryPriceRequestStatus.DEFAULT;
    }

    protected boolean isExploratoryPriceRequestSuccess() {
        return exploratoryPriceRequestStatus == ExploratoryPriceRequestStatus.REQUEST_SUCCESS;
    }

    protected boolean isExploratoryPriceRequesting() {
        return exploratoryPriceRequestStatus == ExploratoryPriceRequestStatus.REQUEST;
    }

    /**
     * Loaded when the cache has an entry, the bid won a load, or a C2S bid adapter is loaded.
     */
    public boolean isLoaded() {
        return !mLoadAdapters.isEmpty() || isBidLoadSuccess() || GetLoadC2SBidAdapter() != null;
    }

    public boolean isMinimumExploratoryPriceGroup() {
        return isMinimumExploratoryPriceGroup;
    }

    protected boolean isOutAdvanceShowController() {
        return isOutAdvanceShowController;
    }

    public boolean isRequestAds() {
        return isRequestAds;
    }

    /**
     * Starts a round. The status becomes REQUEST first so end notifications can fire; then any
     * staged config is applied, adapters are rebuilt and requests start. requestAdapters then
     * finds no staged config and skips a second rebuild.
     */
    public void load() {
        setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus.REQUEST);
        isRequestAds = true;
        updateNewConfig();
        setRequestAdAdapter();
        requestAdapters();
    }

    /**
     * Returns null here. The adapter-building methods skip null results, so no adapter is added
     * unless an override supplies one.
     */
    @Override
    public AdPlatAdapter newDAUAdsdapter(Class<?> adapterClass, PlatDistribConfig adPlatDistribConfig) {
        return null;
    }

    /**
     * Hook run on the main thread at the end of an exploratory round; it is empty here.
     */
    protected void notifyGroupRequestEnd() {

    }

    public void onAdBidPrice(AdPlatAdapter adapter) {
        super.notifyBidAdapterLoad(adapter);
    }

    /**
     * A bidding adapter either closes the exploratory bid or, as an out-plat C2S show adapter, is
     * finished. The showing slot is cleared in every case.
     */
    public void onAdClosed(AdPlatAdapter adapter) {
        if (adapter != null && adapter.isBidding()) {
            if (!adapter.isOutPlatC2SShowAdapter()) {
                super.closeExploratoryBid();
            } else {
                adapter.finish();
            }
        }
        mShowAdapter = null;
    }

    /**
     * WTF-type adapters belong to groups and re-check group completion. Other types report a bid
     * load failure and may end the round.
     */
    public void onAdFailedToLoad(AdPlatAdapter adapter, String s) {
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            checkRequestComplete();
        } else {
            onBidLoad(adapter, false);
            checkExploratoryPriceBidLoadStatus();
        }
    }

    /**
     * WTF-type adapters enter the cache keyed by priority percent, replacing any adapter with the
     * same key. Out-plat C2S show adapters of other types are ignored here.
     */
    public void onAdLoaded(AdPlatAdapter adapter) {
        if (adapter.getBiddingType() == AdsBidType.WTF) {
            mLoadAdapters.put(adapter.getAdPriorityPercent(), adapter);
            checkRequestComplete();
        } else {
            if (!adapter.isOutPlatC2SShowAdapter()) {
                onBidLoad(adapter, true);
                checkExploratoryPriceBidLoadStatus();
            }
        }
    }

    public void pause() {
        if (this.mShowAdapter != null) {
            mShowAdapter.onPause();
        }
    }

    /**
     * Stages the config for the next updateNewConfig; nothing is rebuilt yet. Exploration stops
     * for non-custom or platform-less configs. This method only sets the flag to true, and
     * setStopExploratory clears it.
     */
    @Override
    public void reSetConfig(AdzConfig adzConfig) {
        this.newConfig = adzConfig;
        if (isCustomNoPlatConfig(adzConfig)) {
            // 非自定义联盟 或 无任何平台时 停止探索
            isStopExploratory = true;
        }
    }

    public void reportExploratoryPlatformRequest() {
        super.reportPlatformRequest();
    }

    /**
     * Offline out-plat adapters start right away. Out-plat adapters and group 1 wait for the
     * TimeTaskManager tick registered under toString(), which close removes.
     */
    public void requestAdapters() {

        if (updateNewConfig()) {
            setRequestAdAdapter();
        }
        requestOfflineOutPlat();
        TimeTaskManager.getInstance().addTimeTask(toString(), new TimeTaskManager.TaskTimeDownListener() {
            @Override
            public void taskTimeDown() {
                requestAdaptersOutPlat();
                requestAdaptersByGroup(1, true);
            }
        });

    }

    /**
     * Starts one group and decides what happens when it has nothing to start. isRequest says
     * whether a settled result should go straight to checkRequestComplete; the retry from
     * isRequestComplete passes false.
     */
    public void requestAdaptersByGroup(int groupId, boolean isRequest) {
        // With no grouped adapters only the bid runs. If the bid is not requesting either, the
        // round ends on the main looper.
        if (mPlatIdAdapters.isEmpty()) {
            setRequestBid();
            if (!isRequestBidStatus()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyExploratoryPriceRequestEnd();
                    }
                });
            }
            return;
        }
        mGroupId = groupId;
        // Group 1 starts the clock and the bid. Later groups give up once iReqOutTime has passed
        // since group 1. Example: with iReqOutTime 300000, reaching group 3 310 s after group 1
        // reports a timeout and closes the round.
        if (mGroupId == 1) {
            mFirstRequestTime = System.currentTimeMillis();
            reportRotaRequestAd();
            setRequestBid();
        } else if (System.currentTimeMillis() - mFirstRequestTime > iReqOutTime) {
            reportReqOutAdFail();
            isCompleteRequest = true;
            return;
        }
        mRequestGroupAdapters.clear();

        Iterator<Map.Entry<Integer, AdPlatAdapter>> iterator = mPlatIdAdapters.entrySet().iterator();

        int totalCount = 0;
        groupLoadRunable = new GroupLoadRunnable();
        int maxGroupId = 1;
        while (iterator.hasNext()) {
            Map.Entry<Integer, AdPlatAdapter> entry = iterator.next();
            Integer adPlatId = entry.getKey();
            AdPlatAdapter dauAdapter = entry.getValue();
            if (dauAdapter.getAdGroupId() > maxGroupId) {
                maxGroupId = dauAdapter.getAdGroupId();
            }
            // Every member enters mRequestGroupAdapters, even busy ones, so isRequestComplete
            // waits for those still requesting.
            if (dauAdapter.getAdGroupId() == mGroupId) {
                totalCount++;
                mRequestGroupAdapters.put(adPlatId, dauAdapter);
                if (dauAdapter.getStateRequest() || dauAdapter.getStateSuccess() || dauAdapter == mShowAdapter) {
                    continue;
                }

                // An adapter whose non-empty adIdVals match an already cached adapter is not
                // requested again.
                boolean isHasEqualAdId = false;
                Iterator<Double> iteratorLoadAdapter = mLoadAdapters.keySet().iterator();
                while (iteratorLoadAdapter.hasNext()) {
                    Double loadKey = iteratorLoadAdapter.next();
                    AdPlatAdapter loadAdapter = mLoadAdapters.get(loadKey);
                    String adIdVals = dauAdapter.getAdPlatConfig().adIdVals;
                    if (!TextUtils.isEmpty(adIdVals) && adIdVals.equals(loadAdapter.getAdPlatConfig().adIdVals)) {
                        isHasEqualAdId = true;
                        break;
                    }
                }
                if (isHasEqualAdId) {
                    continue;
                }
                // setStateStart marks the adapter as pending at once, so isRequestComplete counts
                // it as open before its staggered handle(0) runs.
                dauAdapter.setReqOutTime(skipOutTime);
                dauAdapter.setStateStart();
                groupLoadRunable.addAdapter(dauAdapter);
            }
        }

        // Queued adapters start one per second. The completion check fires 2000 ms after
        // skipOutTime; for example, a skipOutTime of 60000 posts it at 62000 ms.
        if (groupLoadRunable.adapters.size() > 0) {

            isCompleteRequest = false;
            mHandler.post(groupLoadRunable);
            mHandler.postDelayed(TimeDownRunnable, skipOutTime + 2000);
        } else if (totalCount > 0) {
            isCompleteRequest = false;
            if (maxGroupId == mGroupId && (mPlatIdAdapters.size() == 1)) {
                isCompleteRequest = true;
                mRequestGroupAdapters.clear();
                if (isRequest)
                    checkRequestComplete();
                return;
            }
            if (groupIsLoad()) {
                isCompleteRequest = true;
                mRequestGroupAdapters.clear();
                if (isRequest)
                    checkRequestComplete();
                return;
            }
            requestAdaptersByGroup(++mGroupId, isRequest);
        } else {
            // No adapter has this group id. The code moves ahead while higher groups exist;
            // otherwise it reports the round as failed and closes it.
            if (maxGroupId > mGroupId) {
                isCompleteRequest = false;
                requestAdaptersByGroup(++mGroupId, isRequest);
            } else {
                mRequestGroupAdapters.clear();
                isCompleteRequest = true;
                reportRotaRequestAdFail(mFirstRequestTime);
                if (isRequest)
                    checkRequestComplete();
            }
        }
    }

    public void resetCurrentTryTimes() {
        currentTryTimes = 0;
    }

    public void resume() {
        if (this.mShowAdapter != null) {
            mShowAdapter.onResume();
        }
    }

    /**
     * Picks the highest-priced cached adapter, walking the keys in ascending order; priority is
     * the key divided by 100, truncated. A tie on both price and priority goes to the lower
     * getShowNumPercent. Offline adapters are passed over while getNetStatus and isOfflineControl
     * are both true. Example: keys 105.0 and 120.0, both priced 1.0, have priority 1, so the one
     * with the smaller show percentage wins.
     */
    @Override
    protected AdPlatAdapter selectAdapter() {
        List<Double> list = new ArrayList<>(mLoadAdapters.keySet());
        if (list.size() < 1) {
            return null;
        }
        AdPlatAdapter dauAdapter = mLoadAdapters.get(list.get(0));

        AdPlatAdapter returnAdapter = dauAdapter;
        int returnpriority = -1;
        double returnprice = -1;
        // 是否为离线平台
        if (!isOfflineAdPlatDistribConfig(dauAdapter.getAdPlatConfig()) || !TimeTaskManager.getInstance().getNetStatus() || !isOfflineControl()) {
            returnpriority = (int) (list.get(0) / 100);
            returnprice = dauAdapter.getAdPrice();
        }

        for (int j = 1; j < list.size(); j++) {
            dauAdapter = mLoadAdapters.get(list.get(j));
            // 是否为离线平台
            if (isOfflineAdPlatDistribConfig(dauAdapter.getAdPlatConfig()) && TimeTaskManager.getInstance().getNetStatus() && isOfflineControl()) {
                continue;
            }
            int priority = (int) (list.get(j) / 100);
            double ecpm = dauAdapter.getAdPrice();
            if (ecpm > returnprice) {
                returnprice = ecpm;
                returnpriority = priority;
                returnAdapter = dauAdapter;
            } else if (ecpm == returnprice && priority == returnpriority && returnAdapter.getShowNumPercent() > dauAdapter.getShowNumPercent()) {
                returnpriority = priority;
                returnAdapter = dauAdapter;
            }
        }

        if (returnAdapter == null || (isOfflineAdPlatDistribConfig(returnAdapter.getAdPlatConfig()) && TimeTaskManager.getInstance().getNetStatus() && isOfflineControl())) {
            returnAdapter = null;
        }
        return returnAdapter;
    }

    public void setCanStartRetryRequest(boolean canStartRetryRequest) {
        this.canStartRetryRequest = canStartRetryRequest;
    }

    protected void setExploratoryPriceMode(ExploratoryPriceMode exploratoryPriceMode) {
        this.exploratoryPriceMode = exploratoryPriceMode;
    }

    protected void setExploratoryPriceRequestStatus(ExploratoryPriceRequestStatus exploratoryPriceRequestStatus) {
        this.exploratoryPriceRequestStatus = exploratoryPriceRequestStatus;
    }

    public void setMinimumExploratoryPriceGroup(boolean minimumExploratoryPriceGroup) {
        isMinimumExploratoryPriceGroup = minimumExploratoryPriceGroup;
    }

    protected void setOutAdvanceShowController(boolean outAdvanceShowController) {
        isOutAdvanceShowController = outAdvanceShowController;
    }

    public void setStopExploratory(boolean isStopControl) {
        isStopExploratory = isStopControl;
    }

    /**
     * A bid winner that is no longer loaded is dropped before the comparison, so only a ready bid
     * reaches showBestPriceAdapter.
     */
    public void show(ShowCallback callback) {
        printPriceList();
        AdPlatAdapter dauAdapter = getWfReadyBestPriceAdapter();
        // 是否 bid 已经胜出
        AdPlatAdapter dauAdapterBid = null;
        if (isBidLoadSuccess()) {
            dauAdapterBid = getBidWinAdapter();
            if (!isAdsReady(dauAdapterBid)) {
                setWinAdapter(null);
                setBidFalse();
                dauAdapterBid = null;
            }
        }

        showBestPriceAdapter(dauAdapter, dauAdapterBid, callback);
    }

    /**
     * Shows ahead of the normal flow, using selectAdapter directly without the loaded check in
     * getWfReadyBestPriceAdapter. The chosen adapter is removed from mRequestGroupAdapters by plat
     * id, so group completion no longer counts it.
     */
    protected void tryExploratoryAdvanceShow(ShowCallback callback) {
        this.printPriceList();
        AdPlatAdapter dauAdapterBid = this.GetLoadC2SBidAdapter();
        AdPlatAdapter bestPriceAdapter = this.selectAdapter();
        bestPriceAdapter = this.GetCompareC2SPricePlat(dauAdapterBid, bestPriceAdapter);
        if (bestPriceAdapter != null) {
            this.mRequestGroupAdapters.remove(bestPriceAdapter.getAdPlatId());
            showAdsAdapter(bestPriceAdapter, callback);
        } else {
            callback.onAdFailedToShow(" tryExploratoryAdvanceShow dauAdapter null ");
        }

    }

    /**
     * Supplied by the caller of show. It is told of success before the adapter starts showing,
     * told of failure with a reason, and asked for other second prices that
     * setShowAdapterSecondPrice folds in.
     */
    public interface ShowCallback {
        void onAdSuccessShow();

        void onAdFailedToShow(String msg);

        HashMap<String, Double> getOtherSecondPriceMap(AdPlatAdapter adapter);
    }

    /**
     * Starts its adapters in list order, one per run, and reposts itself 1000 ms later; the run
     * after the last adapter finds nothing left and stops. Example: three adapters start at 0,
     * 1000 and 2000 ms.
     */
    private class GroupLoadRunnable implements Runnable {
        private int count = 0;
        List<AdPlatAdapter> adapters = new ArrayList<>();

        public void addAdapter(AdPlatAdapter dauAdapter) {
            adapters.add(dauAdapter);
        }

        @Override
        public void run() {
            if (count < adapters.size()) {
                AdPlatAdapter dauAdapter = adapters.get(count);
                count++;
                if (null != dauAdapter) {
                    dauAdapter.handle(0);
                }
                mHandler.postDelayed(this, 1000);
            }
        }
    }

    /**
     * Returns the highest ready price: the bid winner if the bid loaded, otherwise any loaded C2S
     * bid adapter, compared against the selectAdapter pick. A pick priced 0 counts at
     * config.floorPrice. Example: a bid of 0.6 and a pick priced 0 with a floor of 0.8 give 0.8.
     */
    protected Double getBestPrice() {
        double bidPrice = 0;
        if (isBidLoadSuccess() && getBidWinAdapter() != null) {
            bidPrice = getBidWinAdapter().getAdPrice();
        } else {
            AdPlatAdapter dauAdapterBid = GetLoadC2SBidAdapter();
            if (dauAdapterBid != null) {
                bidPrice = dauAdapterBid.getAdPrice();
            }
        }

        double c2sPrice = 0;
        AdPlatAdapter dauAdapterC2s = selectAdapter();
        if (dauAdapterC2s != null) {
            c2sPrice = dauAdapterC2s.getAdPrice();
            if (c2sPrice == 0) {
                c2sPrice = config.floorPrice;
            }
        }
        return Math.max(bidPrice, c2sPrice);
    }

}
