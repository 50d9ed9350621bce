/*
 * Requests, caches and shows ads for one ad slot by moving up and down a ladder of configured
 * platform reference prices. setRequestAdAdapter builds three maps from config: configured
 * adapters (platAdapters, indexed by price in the priceAdapters TreeMap), online external adapters
 * and offline external adapters. It has to run before any request. load then starts a timed task
 * that requests the tier at or below the persisted exploratory price. The adapter callbacks
 * (onAdLoaded, onAdFailedToLoad, onAdClosed) step the search to higher or lower tiers, save higher
 * prices to SharedPreferences and keep cacheAdapters and mExploreCacheCount in step. show picks
 * the best cached adapter, sets its second prices from other cached adapters and shared pools, and
 * removes it from the cache.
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

public class AdsRequestController extends DAUClusterBidController {
    
    /**
     * When run, it tells the adapter that is showing that its show timed out and clears
     * mShowAdapter, so later show, pause and resume calls no longer reach it. If nothing is
     * showing, it does nothing.
     */
    protected Runnable TimeShowRunnable = new Runnable() {
        public void run() {
            if (null != mShowAdapter) {
                mShowAdapter.getAdPlatId();
                mShowAdapter.notifyShowTimeOut();
                mShowAdapter = null;
            }
        }
    };
    /**
     * This main-looper handler is created in initAd and stays null until init has run. Group loads
     * and the delayed default explore are posted on it, so they run on the UI thread.
     */
    public Handler mHandler;
    String logTag = "DAUClusterController";
    //价格探测本地name
    private String EXPLORATORY_PRICE_NAME = "new_exploratory_price";
    /**
     * This is true only when RelaunchReq is "1" and a positive price was already stored. While it
     * is set, external platforms are not requested at load time and are requested instead when the
     * conservative search runs out of lower tiers.
     */
    private boolean mRelaunchReq;//外部控制单次请求
    /**
     * This is true unless ReqAfterFail is "1". It decides whether adapters added by
     * addAdapterRequest may retry after a failure.
     */
    private boolean mReqAfterFail;//请求失败后重新请求
    // 保守竞争价格
    private double mConservativePrice;
    /**
     * This is the price of the last configured platform whose initBidGroup is 1.
     * startDefaultExplore uses it as a starting price when none is stored.
     */
    private double mDefaultPrice;
    /**
     * This is the newest group runnable. A new round cancels it only if it has not started yet.
     */
    private GroupLoadRunnable mGroupLoadRunable;
    /**
     * This counts cached adapters that are explorable (not bidding and ensure not 1). onAdLoaded
     * raises it and every removal from the cache lowers it, and requests stop once it reaches
     * maxCacheCount.
     */
    private int mExploreCacheCount;//探测缓存数量
    /**
     * It is read from cache_number. A non-numeric, zero or negative value becomes 999.
     */
    private int maxCacheCount;
    /**
     * This is set once load has run. reSetConfig re-requests external platforms only after that.
     */
    private boolean isRequestAds;
    /**
     * When load_group_num is "1", each round requests one tier and lets that tier continue upward,
     * instead of adding a neighbour tier to the group.
     */
    private boolean mSingleExplore;//单条探测
    /**
     * This is true from the moment rotaRequest opens a report round until the first qualifying
     * success. While it is true, the tiers requested are recorded in rotaPlatIds.
     */
    private boolean rotaReporting;
    /**
     * When SkipReq is "1", exploration continues from the tier at or below the adapter's actual
     * loaded price rather than from its configured price.
     */
    private boolean mSkipReq;//跳过不满足的参考价请求
    /**
     * The value is 1 after the timed start. It is 2 when the stored price is below every tier and
     * 3 otherwise. It decides which kind of success closes a round and which id list
     * checkPlatSuccess checks.
     */
    private int rotaReportType = 0;
    /**
     * Once this is true, the price-ordered search has been started, so the default explore and the
     * floor-bid load path do not start it again.
     */
    private boolean isCacheExploratoryPrice;
    
    /**
     * 按价格请求的平台
     */
    HashMap<Integer, AdPlatAdapter> platAdapters = new HashMap<Integer, AdPlatAdapter>();
    
    
    /**
     * 请求了的广告
     */
    Map<Integer, AdPlatAdapter> requestedAdapters = new ConcurrentHashMap<Integer, AdPlatAdapter>();
    
    /**
     * 按参考价排序的平台
     */
    TreeMap<Double, AdPlatAdapter> priceAdapters = new TreeMap<Double, AdPlatAdapter>();


    /**
     * These are platform ids requested while a report round is open. A load from one of them
     * counts as a tier-price success.
     */
    List<Integer>rotaPlatIds=new ArrayList<Integer>();
    /**
     * These are external platform ids whose config has floorBidGroup 1. addOutPlatAdapter rebuilds
     * the list, and checkPlatSuccess uses it for report types 1 and 2.
     */
    List<Integer>floorBidPlatIds=new ArrayList<Integer>();
    
    /**
     * This is the request timeout in milliseconds, handed to every adapter when it is created.
     */
    int requestOutTime;
    /**
     * getShowOutTime returns this value when no adapter is showing.
     */
    int defaultShowOutTime = 4000;  // 单位是毫秒
    
    /**
     * 外部平台
     */
    HashMap<Integer, AdPlatAdapter> outPlatAdapters = new HashMap<Integer, AdPlatAdapter>();
    /**
     * These are external platforms that isOfflineAdPlatDistribConfig marks as offline. They are
     * requested without the canRequestApiAds check.
     */
    HashMap<Integer, AdPlatAdapter> offlineOutPlatAdapters = new HashMap<Integer, AdPlatAdapter>();
   
    public AdsRequestController() {
    
    }
    
    @Override
    public void init(Context context) {
        // initAd runs after super.init, and it dereferences config.
        super.init(context);
        initAd(context);
    }
    
    private void initAd(Context context) {
        requestOutTime = new Double(config.skipOutTime * 1000).intValue();
        // skipOutTime is in seconds. For example, 20 gives 20000, which is under 30000 and so
        // becomes 60000; 45 stays 45000.
        if (requestOutTime < 30000) {
            requestOutTime = 60000;
        }
        // The handler is bound to the main looper, so delayed group loads run on the UI thread
        // even if init is called elsewhere.
        mHandler = new Handler(Looper.getMainLooper());
        //价格探测缓存
        mExploratoryPrice = CommonUtils.toDouble(SharedPreferencesUtil.getInstance().getString(AdType + EXPLORATORY_PRICE_NAME, "0"), 0);
    }
    
    private void log(String msg) {
    }
    
    /**
     * This returns true only for adzType 1 or 4, and only when the matching offline-control param
     * equals "1". Every other adzType yields false. selectAdapter uses it to skip offline
     * platforms while the network is up.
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
        String offlineControl = config.customParams.get(key);
        if (!TextUtils.isEmpty(offlineControl) && offlineControl.equals("1")) {
            return true;
        }
        return false;
    }
    
    /**
     * The order matters. Adapters and custom params must be ready before requestAdapters, because
     * its timed task reads priceAdapters, mRelaunchReq and the stored price.
     */
    public void load() {
        isRequestAds = true;
        setRequestAdAdapter();
        getCustomParam();
        requestAdapters();
    }
    
    public boolean isRequestAds() {
        return isRequestAds;
    }
    
    private void getCustomParam() {
        if (null != config) {
            maxCacheCount = CommonUtils.toInt(config.customParams.get("cache_number"), 999);
            maxCacheCount = maxCacheCount > 0 ? maxCacheCount : 999;
            mSingleExplore = "1".equals(config.customParams.get("load_group_num"));
            // This depends on the price loaded in initAd. With no stored price, relaunch mode
            // stays off whatever the param says.
            mRelaunchReq = "1".equals(config.customParams.get("RelaunchReq")) && mExploratoryPrice > 0;
            // The sense is inverted: a missing param, or any value except "1", enables retry after
            // failure.
            mReqAfterFail = !"1".equals(config.customParams.get("ReqAfterFail"));
            mSkipReq = "1".equals(config.customParams.get("SkipReq"));
        }
    }
    
    /**
     * This works on synchronized copies of the config lists. Stale adapters are stopped before new
     * ones are added, and setBidConfig runs after every map is current. A null config gives empty
     * lists, which stops all configured adapters and clears both external maps.
     */
    private void setRequestAdAdapter() {
        List<PlatDistribConfig> adPlatDistribConfigs = new ArrayList<PlatDistribConfig>();
        List<PlatDistribConfig> outADPlatDistribConfigs = new ArrayList<PlatDistribConfig>();
        if (null != config) {
            adPlatDistribConfigs = Collections.synchronizedList(new ArrayList(config.adPlatDistribConfigs));
            outADPlatDistribConfigs = Collections.synchronizedList(new ArrayList(config.outAdPlatDistribConfigs));
        }
        stopOldPlatAdapter(adPlatDistribConfigs);
        addNewPlatAdapter(adPlatDistribConfigs);

        stopOldOutPlatAdapter(outPlatAdapters, outADPlatDistribConfigs, false);
        stopOldOutPlatAdapter(offlineOutPlatAdapters, outADPlatDistribConfigs, true);
        addOutPlatAdapter(outADPlatDistribConfigs);
        addOfflineOutPlatAdapter(outADPlatDistribConfigs);
        setBidConfig();
    }
    
    /**
     * This stops and removes each adapter whose platform id is absent from the new list. Removal
     * goes through the iterator, so the map can shrink while it is walked.
     */
    private void stopOldPlatAdapter(List<PlatDistribConfig> adPlatDistribConfigs) {
        Iterator<Map.Entry<Integer, AdPlatAdapter>> iterator = platAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, AdPlatAdapter> entry = iterator.next();
            int key = entry.getKey();
            boolean isOld = true;
            for (int i = 0; i < adPlatDistribConfigs.size(); i++) {
                int platId = adPlatDistribConfigs.get(i).platId;
                if (key == platId) {
                    isOld = false;
                    break;
                }
            }
            if (isOld) {
                entry.getValue().stopLoad();
                iterator.remove();
            }
        }
    }
    
    /**
     * New platform ids get a fresh adapter. Ids already known keep the same adapter object, which
     * receives the new config. Ids with no adapter class are skipped, and the price index is
     * rebuilt at the end.
     */
    private void addNewPlatAdapter(List<PlatDistribConfig> adPlatDistribConfigs) {
        for (int i = 0; i < adPlatDistribConfigs.size(); i++) {
            PlatDistribConfig platDistribConfig = adPlatDistribConfigs.get(i);
            Class<AdPlatAdapter> clazz = getAdapterClass(platDistribConfig.platId);
            if (null != clazz) {
                if (!platAdapters.containsKey(platDistribConfig.platId)) {
                    AdPlatAdapter adpter = newDAUAdsdapter(clazz, platDistribConfig);
                    if (null != adpter) {
                        adpter.setReqOutTime(requestOutTime);
                        // If several configs have initBidGroup 1, the price of the last one in the
                        // list wins.
                        if (platDistribConfig.initBidGroup == 1) {
                            mDefaultPrice = platDistribConfig.price;
                        }
                        platAdapters.put(platDistribConfig.platId, adpter);
                    }
                } else {
                    AdPlatAdapter adapter = platAdapters.get(platDistribConfig.platId);
                    adapter.reSetConfig(config, platDistribConfig);
                    platAdapters.put(platDistribConfig.platId, adapter);
                }
            }
        }
        //按价格排序
        sortAdaptersByPrice(platAdapters);
    }
    
    /**
     * The price is the TreeMap key. Two adapters with the same reference price collide, and only
     * the one iterated last from the HashMap stays indexed.
     */
    private void sortAdaptersByPrice(HashMap<Integer, AdPlatAdapter> adapters) {
        priceAdapters.clear();
        for (AdPlatAdapter adapter : adapters.values()) {
            double configPrice = getConfigPrice(adapter); //已配置参考价
            priceAdapters.put(configPrice, adapter);
        }
    }
    
    /**
     * The adapter's new config is preferred when it exists; otherwise its current config gives the
     * price.
     */
    private double getConfigPrice(AdPlatAdapter adapter) {
        PlatDistribConfig platConfig = adapter.getNewAdPlatConfig() != null ? adapter.getNewAdPlatConfig() : adapter.getAdPlatConfig(); //新广告配置
        return platConfig.price;
    }
    
    /**
     * floorBidPlatIds is rebuilt on every call, and offline configs are left to
     * addOfflineOutPlatAdapter. An empty list clears the map; a non-empty list only adds or
     * updates entries.
     */
    private void addOutPlatAdapter(List<PlatDistribConfig> adPlatDistribConfigs) {
        if (adPlatDistribConfigs.size() == 0) {
            outPlatAdapters.clear();
        }
        floorBidPlatIds.clear();
        for (int i = 0; i < adPlatDistribConfigs.size(); i++) {
            PlatDistribConfig platDistribConfig = adPlatDistribConfigs.get(i);
            Class<AdPlatAdapter> clazz = getAdapterClass(platDistribConfig.platId);
            if (null != clazz && !isOfflineAdPlatDistribConfig(platDistribConfig)) {
                if (!outPlatAdapters.containsKey(platDistribConfig.platId)) {
                    AdPlatAdapter adpter = newDAUAdsdapter(clazz, platDistribConfig);
                    if (null != adpter) {
                        adpter.setReqOutTime(requestOutTime);
                        putOutPlat(platDistribConfig, adpter);
                    }
                } else {
                    AdPlatAdapter adapter = outPlatAdapters.get(platDistribConfig.platId);
                    adapter.reSetConfig(config, platDistribConfig);
                    putOutPlat(platDistribConfig, adapter);
                }
            }
        }
    }
    
    /**
     * This mirrors addOutPlatAdapter for offline configs. These ids never enter floorBidPlatIds.
     */
    private void addOfflineOutPlatAdapter(List<PlatDistribConfig> adPlatDistribConfigs) {
        if (adPlatDistribConfigs.size() == 0) {
            offlineOutPlatAdapters.clear();
        }
        for (int i = 0; i < adPlatDistribConfigs.size(); i++) {
            PlatDistribConfig platDistribConfig = adPlatDistribConfigs.get(i);
            Class<AdPlatAdapter> clazz = getAdapterClass(platDistribConfig.platId);
            if (null != clazz && isOfflineAdPlatDistribConfig(platDistribConfig)) {
                if (!offlineOutPlatAdapters.containsKey(platDistribConfig.platId)) {
                    AdPlatAdapter adpter = newDAUAdsdapter(clazz, platDistribConfig);
                    if (null != adpter) {
                        adpter.setReqOutTime(requestOutTime);
                        offlineOutPlatAdapters.put(platDistribConfig.platId, adpter);
                    }
                } else {
                    AdPlatAdapter adapter = offlineOutPlatAdapters.get(platDistribConfig.platId);
                    adapter.reSetConfig(config, platDistribConfig);
                    offlineOutPlatAdapters.put(platDistribConfig.platId, adapter);
                }
            }
        }
    }
    
    /**
     * 请求所有没有请求过的广告
     */
    public void requestAdapters() {
        // Offline external platforms start at once, before the timed task, unless relaunch mode
        // defers them to conservativeRequest.
        if (!mRelaunchReq) {
            requestOfflineAdaptersOutPlat();
        }
        // The task is keyed by this controller's toString. When it fires, it opens a type-1 report
        // round and starts the upward search if a price is stored. It then requests online
        // external platforms, schedules the default explore and starts bidding.
        TimeTaskManager.getInstance().addTimeTask(this.toString(), new TimeTaskManager.TaskTimeDownListener() {
            @Override
            public void taskTimeDown() {
                rotaRequest(true);
                if (mExploratoryPrice > 0) {
                    isCacheExploratoryPrice = true;
                    startFirstRequest();
                }
                if (!mRelaunchReq) {
                    requestAdaptersOutPlat();
                }
                startDefaultExplore();//7秒后按默认价格开始探测
                setRequestBid();
            }
        });
    }
    
    //——————————————————————价格探测控制
    
    /**
     * 按探测价格请求
     *
     * @param price 探测价格
     */
    private void exploratoryRequest(GroupLoadRunnable groupRunnable, double price) {
        // floorKey picks the highest tier not above the price. For example, with tiers 1.0, 2.0
        // and 5.0 and price 3.0, it gives 2.0. A price below every tier gives null, and nothing is
        // requested.
        Double higherKey = priceAdapters.floorKey(price);
        if (higherKey != null) {
            mConservativePrice = higherKey;
            // With tiers 1.0, 2.0 and 5.0, single or skip mode lets tier 2.0 keep climbing, but
            // the top tier 5.0 cannot.
            boolean canExplore = (mSingleExplore || mSkipReq) && (higherKey.doubleValue() < priceAdapters.lastKey().doubleValue());
            addAdapterRequest(groupRunnable, higherKey, true, canExplore);
            // Otherwise one neighbouring tier joins the same group.
            if (!mSingleExplore) {
                extraExplore(groupRunnable, higherKey);//额外探测
            }
        }
    }
    
    /**
     * 有探测价格时重新开始探测请求
     */
    @Override
    public void onAdCloseRequest() {
        // A restart happens only when a price is stored; with none, closing starts nothing here.
        if (mExploratoryPrice > 0) {
            isCacheExploratoryPrice = true;
            rotaRequest(false);
            startFirstRequest();
            // Bidding is skipped while TimeTaskManager reports that requests are stopped for lack
            // of network.
            if (!TimeTaskManager.getInstance().isStopRequestWithNoNet()) {
                setRequestBid();
            }
        }
    }
    
    /**
     * 按已有缓存价格正常请求（包括价格探测）
     *
     * @param exploratory 价格探测正向探测
     */
    private void requestAdaptersByPrice(boolean exploratory) {
        // With no tiers there is nothing to order, so the round is skipped and the previous
        // requestedAdapters are kept.
        if (priceAdapters == null || priceAdapters.isEmpty()) {
            return;
        }
        // A group that has already begun keeps running; only a pending group is cancelled.
        if (null != mGroupLoadRunable && !mGroupLoadRunable.isStart()) {
            mHandler.removeCallbacks(mGroupLoadRunable);
        }
        // The new round replaces the old set, so isRequestComplete only watches this round's
        // adapters.
        requestedAdapters.clear();
        // 超出缓存限制
        if (exceedMaxCache()) {
            // At the cap, no tier is chosen and requestedAdapters stays empty until a cached ad is
            // removed.
            return;
        }
        // Only the lowest-tier fallback in conservativeRequest sets a delay, of 30 seconds.
        long time = 0;//延时
        GroupLoadRunnable groupLoadRunnable = new GroupLoadRunnable();
        mGroupLoadRunable = groupLoadRunnable;
        if (exploratory) { //高探测价格请求
            exploratoryRequest(groupLoadRunnable, mExploratoryPrice);
        } else { //低探测价格请求
            time = conservativeRequest(groupLoadRunnable, mConservativePrice);
        }
        // This runs after the tiers are picked, so a listed platform that is already cached can
        // close the report round without a new load.
        checkPlatSuccess();
        if (null != mHandler) {
            // Nothing is posted when every chosen adapter was already requesting, cached or
            // showing, because the group is then empty.
            if (!requestedAdapters.isEmpty()) {
                if (!this.mGroupLoadRunable.adapters.isEmpty()) {
                    mHandler.postDelayed(this.mGroupLoadRunable, time);
                }
            }
        }
    }
    
    //按缓存的价格保守探测，返回请求延时
    private long conservativeRequest(GroupLoadRunnable groupRunnable, double price) {
        long time = 0;
        // lowerKey is strictly below the price. For example, with tiers 1.0, 2.0 and 5.0 and
        // conservative price 2.0, it picks 1.0; from 1.0 it finds nothing.
        Double lowerKey = priceAdapters.lowerKey(price);
        if (lowerKey != null) {
            mConservativePrice = lowerKey;
            addAdapterRequest(groupRunnable, lowerKey, false, false);
        } else {
            if (mRelaunchReq) {
                //重新拼价开关打开了，不参与按价格请求
                requestAdaptersOutPlat();
                requestOfflineAdaptersOutPlat();
            }else {
                // Below the lowest tier, the lowest tier is retried after 30 seconds instead of
                // the search stopping. priceAdapters is non-empty here because the caller checked
                // it.
                addAdapterRequest(groupRunnable, priceAdapters.firstKey().doubleValue(), false, false);
                time = 30 * 1000;
            }
        }
        return time;
    }
    
    //向更高一级参考价探测，已是最高时向更低一级探测
    private void extraExplore(GroupLoadRunnable groupRunnable, double price) {
        // For example, with tiers 1.0, 2.0 and 5.0, starting from 2.0 adds 5.0, which may keep
        // exploring. Starting from the top tier 5.0 adds 2.0 and moves the conservative price down
        // to it.
        if (price < priceAdapters.lastKey().doubleValue()) {
            Double higherKey = priceAdapters.higherKey(price);
            if (higherKey != null) {
                addAdapterRequest(groupRunnable, higherKey.doubleValue(), true, true);
            }
        } else {
            Double lowerKey = priceAdapters.lowerKey(price);
            if (lowerKey != null) {
                mConservativePrice = lowerKey;
                addAdapterRequest(groupRunnable, lowerKey, true, false);
            }
        }
    }
    
    /**
     * 添加请求对象
     *
     * @param price       平台参考价
     * @param canReload   是否可重试
     * @param canContinue 是否可探测
     */
    private void addAdapterRequest(GroupLoadRunnable groupRunnable, double price, boolean canReload, boolean canContinue) {
        // The price must be an exact tier key; any other value finds no adapter and adds nothing.
        AdPlatAdapter adapter = priceAdapters.get(price);
        if (adapter != null) {
            adapter.reLoadTime = 0;//连续失败次数重新计算
            // Retry is allowed only when both the caller and the ReqAfterFail setting permit it.
            setAdapterReqType(adapter, canReload && mReqAfterFail, canContinue);
            // Only idle adapters join the group. Adapters that are requesting, cached or on screen
            // are still recorded below, so reports and isRequestComplete see them.
            if (!adapter.getStateRequest() && !adapter.getStateSuccess() && adapter != mShowAdapter) {
                adapter.setStateStart();
                groupRunnable.addAdapter(adapter);
            }
            //已缓存的平台继续探测
            if (canContinue && adapter.getStateSuccess()) {
                if (mSkipReq) {
                    keepExplore(adapter.getAdPrice().doubleValue(), false);
                } else {
                    keepExplore(adapter.getAdPlatConfig().price);
                }
            }
            if (rotaReporting){
                rotaPlatIds.add(adapter.getAdPlatId());
            }
            requestedAdapters.put(adapter.getAdPlatId(), adapter);
        }
    }
    
    private void setAdapterReqType(AdPlatAdapter adapter, boolean canReload, boolean canContinue) {
        adapter.setCanReload(canReload);
        adapter.setCanExplore(canContinue);
    }
    
    /**
     * onAdClosed uses this to reload ensure-1 external platforms directly.
     */
    private boolean containsOutPlat(AdPlatAdapter adapter) {
        return outPlatAdapters.containsKey(adapter.getAdPlatId()) || offlineOutPlatAdapters.containsKey(adapter.getAdPlatId());
    }
    
    /**
     * 是否超出最大探测缓存数
     *
     * @return true 缓存超出。
     */
    private boolean exceedMaxCache() {
        // For example, with a cap of 2 and two explorable adapters cached, this returns true.
        return mExploreCacheCount >= maxCacheCount;
    }

    /**
     * This closes any open round as failed and opens a new one. The type is 1 for the timed start;
     * otherwise it is 2 or 3, depending on the stored price. With no tiers, the previous type is
     * kept.
     */
    private void rotaRequest(boolean havTimeDown){
        rotaRequestFail();
        rotaReporting=true;
        rotaPlatIds.clear();
        reportRotaRequestAd();
        if(!havTimeDown){
            if(priceAdapters!=null&&!priceAdapters.isEmpty()) {
                // For example, with a lowest tier of 1.0, a stored price of 0.5 gives type 2, and
                // 1.0 or more gives type 3.
                if (mExploratoryPrice < priceAdapters.firstKey().doubleValue()) {
                    setRotaReportType(2);
                } else {
                    setRotaReportType(3);
                }
            }
        }else {
            setRotaReportType(1);
        }
    }
    
    /**
     * Type 1 accepts either kind of success. Type 3 accepts only tier-price successes, and type 2
     * only floor-bid ones.
     */
    private boolean needReportRotaSuccess(boolean isHigh){
        if(isHigh){
            if(rotaReportType==3|| rotaReportType ==1){
                return true;
            }
        }else {
            if(rotaReportType==2|| rotaReportType ==1){
                return true;
            }
        }
        return false;
    }

    private void setRotaReportType(int type){
        rotaReportType=type;
    }

    /**
     * The flag is cleared before reporting, so a round reports success at most once.
     */
    private void rotaRequestSuccess(boolean isAdapterPrice){
        if(rotaReporting&&needReportRotaSuccess(isAdapterPrice)){
            rotaReporting=false;
            reportRotaRequestAdSuccess();
            rotaPlatIds.clear();
        }
    }


    /**
     * A round already closed by a success is not reported again as failed.
     */
    private void rotaRequestFail(){
        if(rotaReporting){
            reportRotaRequestAdFail(startRotaTime);
        }
    }

    /**
     * This returns true when any given id is cached now. An empty cache or an empty list gives
     * false.
     */
    private boolean loadPlatSuccess(List<Integer>list){
        Set<Integer> keys = cacheAdapters.keySet();
        if(!keys.isEmpty()){
            for (Integer plat:list){
                if(keys.contains(plat)){
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Type 3 rounds look at the tiers requested in this round; other types look at the floor-bid
     * external ids.
     */
    private void checkPlatSuccess(){
        if(!rotaReporting){
            return;
        }
        List<Integer> platids;
        if(rotaReportType==3){
            platids=rotaPlatIds;
        }else {
            platids=floorBidPlatIds;
        }
        boolean isloadSuccess=loadPlatSuccess(platids);
        if(isloadSuccess){
            rotaRequestSuccess(rotaReportType ==3);
        }
    }

    /**
     * 没有缓存探测价格时，延时7秒按默认价格开始探测请求
     */
    private void startDefaultExplore(){
        // A search that has already started needs no fallback.
        if(isCacheExploratoryPrice){
            return ;
        }
        if(mHandler!=null&& this.mDefaultPrice>0){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This is checked again after 7 seconds, because a floor-bid load or another
                    // path may have started the search meanwhile.
                    if (!isCacheExploratoryPrice) {
                        isCacheExploratoryPrice = true;
                        // The default only replaces a lower stored price. For example, a default
                        // of 2.0 replaces a stored 0, but not a stored 3.0.
                        if(mDefaultPrice>mExploratoryPrice){
                            saveExploratoryPrice(mDefaultPrice);
                        }
                        startFirstRequest();
                    }
                }
            },7*1000);
        }

    }

    /**
     * This starts the upward price search and bid exploration together.
     */
    private void startFirstRequest(){
        requestAdaptersByPrice(true);
        startBidExplore();
    }
    
    //————————————————缓存策略——————————————
    
    /**
     * 保存探测价格
     *
     * @param price 探测价格
     */
    @Override
    public void saveExploratoryPrice(double price) {
        // A zero or negative price never overwrites the stored one.
        if (price <= 0) {
            return;
        }
        mExploratoryPrice = price;
        // The price is saved as a string that initAd parses back, with 0 as the fallback.
        SharedPreferencesUtil.getInstance().setString(AdType + EXPLORATORY_PRICE_NAME, mExploratoryPrice + "");
    }

    /**
     * 缓存计数
     *
     * @param adapter  加载成功的渠道
     * @param isAddNum true 加数 false 减数
     */
    private void countCache(AdPlatAdapter adapter, boolean isAddNum) {
        //只统计可探测的平台
        if (isExplorePlat(adapter)) {
            // Increments and decrements must pair. onAdLoaded adds one, and each removal from
            // cacheAdapters here subtracts one; otherwise exceedMaxCache drifts.
            if (isAddNum) {
                mExploreCacheCount++;
            } else {
                mExploreCacheCount--;
            }
        }
    }


    private void startAdapterReq(AdPlatAdapter platAdapter, boolean canReload, boolean canExplore) {
        // Adapters with ensure 1 bypass the cache cap; others are silently skipped once it is
        // reached.
        if (exceedMaxCache() && platAdapter.getAdPlatConfig().ensure != 1) {
            return;
        }
        // The retry and explore flags are set before handle, so the load callbacks read the values
        // for this request.
        setAdapterReqType(platAdapter, canReload, canExplore);
        platAdapter.handle(0);
    }
    
    /**
     * 是否可探测对象
     * 1.不是竞价对象
     * 2.ensure 不为 1
     *
     * @param adapter 厂商对象
     * @return true 可以探测 false 不可探测
     */
    private boolean isExplorePlat(AdPlatAdapter adapter) {
        boolean isCanExplore = false;
        if (!adapter.isBidding() && adapter.getAdPlatConfig().ensure != 1) {
            isCanExplore = true;
        }
        return isCanExplore;
    }
    
    /**
     * 竞价出价回调
     *
     * @param adapter 厂商对象
     */
    public void onAdBidPrice(AdPlatAdapter adapter) {
        notifyBidSuccess(adapter);
    }
    
    /**
     * 从高于此价格的下一参考价继续探测
     *
     * @param exploratoryPrice 参考价
     */
    private void keepExplore(double exploratoryPrice) {
        // This is the upward step: it continues from the next tier strictly above the given price.
        keepExplore(exploratoryPrice, true);
    }

    public void onAdLoaded(AdPlatAdapter adapter) {
        cacheAdapters.put(adapter.getAdPlatId(), adapter);    //缓存加载结果
        countCache(adapter, true);                    //缓存计数
        // For example, with a stored price of 1.5 and an ad loaded at 2.0, 2.0 is saved and the
        // next upward search starts from that tier.
        if (adapter.getAdPrice() > mExploratoryPrice) {                //记录更高的参考价
            saveExploratoryPrice(adapter.getAdPrice());
        }
        // Only this bidding type drives the price ladder; other types hand the result to the bid
        // flow.
        if (adapter.getBiddingType()==AdsBidType.WTF) {
            // Only adapters of the current round trigger the scan for failures.
            if (requestedAdapters.containsKey(adapter.getAdPlatId())) {
                checkRequestComplete();
            }
            if(rotaPlatIds.contains(adapter.getAdPlatId())) {//报表上报请求成功
                rotaRequestSuccess(true);
            }
            // When an ensure-1 floor-bid platform loads, it starts the price search early if it
            // has not begun, and counts as a floor success for reporting.
            if(adapter.getAdPlatConfig().ensure==1&&adapter.getAdPlatConfig().floorBidGroup==1) {
                if (!isCacheExploratoryPrice) {
                    isCacheExploratoryPrice = true;
                    startFirstRequest();
                }
                rotaRequestSuccess(false);
            }else {
                // A tier that was allowed to explore pushes the search one tier higher. With
                // SkipReq, the search restarts from the tier at or below the actual loaded price.
                if (adapter.canExplore()) {
                    if (mSkipReq) {
                        keepExplore(adapter.getAdPrice().doubleValue(), false);
                    } else {
                        keepExplore(adapter.getAdPlatConfig().price);
                    }
                }
            }
        } else {
            // 加载成功，开始竞价流程
            notifyBidLoadComplete(adapter, true);
        }
    }

    /**
     * This re-requests idle external platforms after a close, but only when a looping param is
     * set. That means api_show_delay above zero for adzType 4, or api_show_interval or
     * api_show_multiple above zero.
     */
    private void checkRequestApiAdsPlat() {
        AdzConfig adzConfig = config;
        // api_show_delay is in seconds; for example, 1.5 becomes 1500 and enables looping. A
        // missing value defaults to -1, so it never enables looping.
        boolean isNeedLoopReq = adzConfig.adzType == 4
                && CommonUtils.toLong(CommonUtils.toDouble(adzConfig.customParams.get("api_show_delay"), -1.0) * 1000.0, -1L) > 0L;
        if (!isNeedLoopReq) {
            int showInterval = CommonUtils.toInt(config.customParams.get("api_show_interval"), -1);
            double showMultiple = CommonUtils.toDouble(config.customParams.get("api_show_multiple"), -1.0);
            isNeedLoopReq = showInterval > 0 || showMultiple > 0;
        }
        if (!isNeedLoopReq) {
            return;
        }
        for (Map.Entry<Integer, AdPlatAdapter> entry : outPlatAdapters.entrySet()) {
            AdPlatAdapter adapter = entry.getValue();
            log(" checkRequestApiAdsPlat getStateRequest " + adapter.getStateRequest()
                    + " adapter.getStateSuccess() " + adapter.getStateSuccess()
                    + " !adapter.reloading " + !adapter.reloading
                    + " adapter != mShowAdapter " + (adapter != mShowAdapter)
                    + " canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig()) " + canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter)
                    + " platId " + adapter.getAdPlatId());
            if (MaxBidManager.getInstance().isApiAdsPlat(adapter.getAdPlatId())) { // 需要循环的api拼价平台才去循环
                if (!adapter.getStateRequest() && !adapter.getStateSuccess()
                        && adapter != mShowAdapter
                        && !adapter.reloading && canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter)) {
                    adapter.handle(0);
                }
            }
        }
    }

    /**
     * This starts each online external platform that is idle, not showing, not mid-reload and
     * allowed by canRequestApiAds.
     */
    private void requestAdaptersOutPlat() {
        if (outPlatAdapters.isEmpty()) {
            return;
        }
        for (Map.Entry<Integer, AdPlatAdapter> entry : outPlatAdapters.entrySet()) {
            AdPlatAdapter adapter = entry.getValue();
            log(" requestAdaptersOutPlat getStateRequest " + adapter.getStateRequest()
                    + " adapter.getStateSuccess() " + adapter.getStateSuccess()
                    + " !adapter.reloading " + !adapter.reloading
                    + " adapter != mShowAdapter " + (adapter != mShowAdapter)
                    + " canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig()) " + canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter));
            if (!adapter.getStateRequest() && !adapter.getStateSuccess()
                    && adapter != mShowAdapter
                    && !adapter.reloading && canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter)) {
                adapter.handle(0);
            }
        }
    }

    /**
     * 离线外部平台单独请求
     */
    private void requestOfflineAdaptersOutPlat() {
        // Offline platforms skip the canRequestApiAds check, but must still be idle, not showing
        // and not reloading.
        if (offlineOutPlatAdapters.isEmpty()) {
            return;
        }
        for (Map.Entry<Integer, AdPlatAdapter> entry : offlineOutPlatAdapters.entrySet()) {
            AdPlatAdapter adapter = entry.getValue();
            if (!adapter.getStateRequest() && !adapter.getStateSuccess()
                    && adapter != mShowAdapter
                    && !adapter.reloading) {
                adapter.handle(0);
            }
        }
    }

    /**
     * Floor-bid ids are collected here so floor successes can be reported.
     */
    private void putOutPlat(PlatDistribConfig platDistribConfig, AdPlatAdapter adapter) {
        if (platDistribConfig.floorBidGroup == 1) {
            floorBidPlatIds.add(platDistribConfig.platId);
        }
        outPlatAdapters.put(platDistribConfig.platId, adapter);
    }

    /**
     * 请求过的平台有失败的，按价格继续请求
     */
    public void checkRequestComplete() {
        // This runs on each load or failure of a current-round adapter. A failure anywhere in the
        // round drops the search one tier.
        isRequestComplete();
    }

    /**
     * The price is saved without comparison, so showing a cheaper ad can lower the stored price.
     */
    public void onAdStarted(AdPlatAdapter adapter) {
        // 开始展示后缓存广告价格
        saveExploratoryPrice(adapter.getAdPrice());
    }

    /**
     * The order matters. The showing reference is cleared first, so the closed adapter can be
     * requested again. Then the stored price is raised, and a new report round and upward search
     * start before the bid is closed.
     */
    public void onAdClosed(AdPlatAdapter adapter) {
        mShowAdapter = null;
        if (adapter.getAdPrice() > mExploratoryPrice) {
            //缓存广告价格
            saveExploratoryPrice(adapter.getAdPrice());
        }
        rotaRequest(false);
        requestAdaptersByPrice(true);
        super.closeBid(adapter);
        if (!adapter.isBidding()) { // 非竞价时
            // Ensure-1 external platforms reload at once if canRequestApiAds allows. Other
            // non-bidding adapters outside the new round reload without retry or exploration.
            if (adapter.getAdPlatConfig().ensure == 1 && containsOutPlat(adapter)) {
                adapter.reLoadTime = 0;
                if(canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter)) {
                    adapter.reLoad(0);
                }
            } else if (!requestedAdapters.containsKey(adapter.getAdPlatId())) {
                startAdapterReq(adapter, false, false);
            }
        }
        checkRequestApiAdsPlat();
    }

    public void onAdFailedToLoad(AdPlatAdapter adapter) {
        if (adapter.getBiddingType()==AdsBidType.WTF) {
            if (requestedAdapters.containsKey(adapter.getAdPlatId())) {
                checkRequestComplete();
            }
            // Ensure-1 adapters keep reloading with no limit. The delay grows by 30000 with each
            // failure, so it is 30000 after the first and 60000 after the second.
            if (adapter.getAdPlatConfig().ensure == 1) {
                adapter.reLoadTime++;
                adapter.reLoad(adapter.reLoadTime * 30 * 1000);
            } else if (adapter.canReload() && adapter.reLoadTime < 2) {
                adapter.reLoadTime += 1;
                // 可以重试且重试次数没超过两次的广告进行重试
                startAdapterReq(adapter, adapter.canReload(), adapter.canExplore());
            }
        } else {
            // 加载失败，广播加载失败结果
            notifyBidLoadComplete(adapter, false);
        }
    }

    /**
     * 更新上次缓存的价格
     *
     * @param price   查询此价格的下一价平台
     * @param isUpper true 取高于此价格的参考价，false 取不高于此价格的参考价
     */
    private void keepExplore(double price, boolean isUpper) {
        // This walks the tiers recursively. A cached tier passes the search on, and the first tier
        // that is neither cached nor requesting is started with exploration allowed.
        Double exploratoryPrice;
        if (isUpper) {
            exploratoryPrice = priceAdapters.higherKey(price);
        } else {
            exploratoryPrice = priceAdapters.floorKey(price);
        }
        if (exploratoryPrice != null) {
            AdPlatAdapter adapter = priceAdapters.get(exploratoryPrice);
            if (adapter.getStateSuccess()) {
                // For example, with tiers 1.0, 2.0 and 5.0, a cached tier 2.0 that loaded at 4.0
                // gives floorKey(4.0) = 2.0. Its config price matches, so the search steps up to
                // 5.0.
                if (mSkipReq && getConfigPrice(adapter) != exploratoryPrice.doubleValue()) {
                    keepExplore(adapter.getAdPrice().doubleValue(), false);
                } else {
                    keepExplore(exploratoryPrice.doubleValue());
                }
            } else {
                if (!adapter.getStateRequest() && adapter != mShowAdapter && !adapter.getStateRequest()) {
                    startAdapterReq(adapter, false, true);
                }
            }
        }
    }

    /**
     * 开始展示广告
     *
     * @param adapter  展示的对象
     * @param callback 展示回调
     */
    private void startShow(AdPlatAdapter adapter, final ShowCallback callback) {
        // Only a loaded adapter is shown. mShowAdapter is set first, so request paths skip the
        // showing adapter.
        if (adapter.isLoaded()) { // 请求加载成功才展示
            mShowAdapter = adapter;
            callback.onAdSuccessShow(adapter.getAdPrice());
            adapter.addFullScreenView();

            // Second prices are worked out while this adapter is still cached;
            // setShowAdapterSecondPrice excludes it by identity.
            setShowAdapterSecondPrice(adapter);
            checkApiParameter(adapter);

            adapter.startShowAd();
            //展示成功从缓存中移除
            cacheAdapters.remove(adapter.getAdPlatId());
            countCache(adapter, false);
            // When the cache empties for adzType 1 or 4, setVideoStateCallBack is invoked.
            if (cacheAdapters.isEmpty()) {
                if (config.adzType == 4 || config.adzType == 1) {
                    setVideoStateCallBack();
                }
            }
        } else { // 数据异常情况
            // For an unloaded entry of this bidding type, a reload starts, and the next best
            // cached adapter is tried.
            if(adapter.getBiddingType()==AdsBidType.WTF) {
                startAdapterReq(adapter, false, false);
            }
            showNext(adapter, callback);
        }
    }

    @Override
    public HashMap<String, Double> getIntVideoSecondPrice(AdPlatAdapter adapter) {
        // This returns null for a null adapter, or when maxbid_report is set to anything but 1
        // (the default is 1).
        if(null == adapter || CommonUtils.toLong(config.customParams.get("maxbid_report"), 1) != 1){
            return null;
        }
        HashMap<String,Double> hashMap = new HashMap<String,Double>();
        int biddingPlatId = adapter.getPriceAdzPlat();
        double secondPrice = 0;
        double politePrice = 0; // 客气价

        Collection<AdPlatAdapter> values = cacheAdapters.values();
        Iterator<AdPlatAdapter> iterator = values.iterator();
        while (iterator.hasNext()) {
            AdPlatAdapter item = iterator.next();
            if (null == item) {
                continue;
            }
            // secondPrice is the highest cached price. politePrice skips platforms sharing the
            // adapter's price plat id, except a max plat's backup. For example, cached 3.0 with
            // the same id and 2.0 with another give 3.0 and 2.0.
            double itemPrice = item.getAdPrice();
            secondPrice = Math.max(secondPrice, itemPrice);
            if (item.getPriceAdzPlat() != biddingPlatId) {
                politePrice = Math.max(politePrice, itemPrice);
            } else if (item.isMaxPlat()) {
                politePrice = Math.max(politePrice, item.second_max_bid_price_backup);
            }
        }
        hashMap.put("second_price_max",secondPrice);
        hashMap.put("second_price_backup",politePrice);
        printPriceList();
        return hashMap;
    }

    /**
     * 设置展示广告的二价
     * 取缓存中其他平台和共享缓存池中的最高价
     *
     * @param adapter 展示的对象
     */
    private void setShowAdapterSecondPrice(AdPlatAdapter adapter) {
        if (null == adapter) {
            return;
        }

        // When maxbid_report is set to anything but 1, both second prices are zeroed.
        boolean isShowMaxBid = CommonUtils.toLong(config.customParams.get("maxbid_report"), 1) == 1;
        if(!isShowMaxBid) {
            adapter.setMaxSecondPrice(0);
            adapter.setMaxSecondPriceBackUp(0);
            return;
        }
        int currentIntPlat = adapter.getAdPlatId();

        int biddingPlatId = adapter.getPriceAdzPlat();
        double maxBidSecondPrice = 0;
        double maxBidSecondPriceBackUp = 0;
        if (MaxBidManager.getInstance().isMaxId(currentIntPlat)) {
            maxBidSecondPrice = adapter.second_max_bid_price;
            maxBidSecondPriceBackUp = adapter.second_max_bid_price_backup;
        }
        double secondPrice = 0;
        double politePrice = 0; // 客气价

        Collection<AdPlatAdapter> values = cacheAdapters.values();
        Iterator<AdPlatAdapter> iterator = values.iterator();
        while (iterator.hasNext()) {
            AdPlatAdapter item = iterator.next();
            // The shown adapter is excluded, so its own price never becomes its second price.
            if (null == item || adapter == item) {
                continue;
            }
            double itemPrice = item.getAdPrice();
            secondPrice = Math.max(secondPrice, itemPrice);
            if (item.getPriceAdzPlat() != biddingPlatId) {
                politePrice = Math.max(politePrice, itemPrice);
            } else if (item.isMaxPlat()) {
                politePrice = Math.max(politePrice, item.second_max_bid_price_backup);
            }
        }

        // Prices from other slots in the shared int/video pool are merged in, each one queried
        // through SdkManager.
        String currentShowAdsCode = AdsSceneManager.getInstance().getCurrentShowAdsCode(this.config.adzCode);
        HashSet<String> intVideoSharedCachePoolCode = SdkManager.getInstance().getIntVideoSharedCachePoolCode(currentShowAdsCode);
        if (null != intVideoSharedCachePoolCode) {
            // Pool slots of a kind the current scene cannot switch to are skipped.
            boolean isDisableVideo = TextUtils.equals(currentShowAdsCode, "INTERSTITAL") && !SdkManager.getInstance().currentSceneCanVideoAllToIn1(0);
            boolean isDisableInt = TextUtils.equals(currentShowAdsCode, "VIDEO") && !SdkManager.getInstance().currentSceneCanIntAllToVideo1();

            log(" setShowAdapterSecondPrice isDisableVideo " + isDisableVideo
                    + " isDisableInt " + isDisableInt);

            for (String entry : intVideoSharedCachePoolCode) {
                // This slot and blank codes are skipped, since this cache was already scanned
                // above.
                if (TextUtils.equals(entry, this.config.adzCode)
                        || TextUtils.isEmpty(entry)) {
                    continue;
                }
                if (isDisableInt && entry.contains("INTERSTITAL")) {
                    continue;
                }
                if(isDisableVideo  && entry.contains("VIDEO")){
                    continue;
                }
                HashMap<String, Double> intVideoSecondPrice = SdkManager.getInstance().getIntVideoSecondPrice(adapter, entry);
                if(null != intVideoSecondPrice && !intVideoSecondPrice.isEmpty()){
                    double second_price_max = CommonUtils.toDouble(intVideoSecondPrice.get("second_price_max"), 0);
                    secondPrice = Math.max(second_price_max, secondPrice);
                    double second_price_backup = CommonUtils.toDouble(intVideoSecondPrice.get("second_price_backup"), 0);
                    politePrice = Math.max(second_price_backup, politePrice);
                }
            }
        }

        // For example, a local second price of 2.0 and a max-bid second price of 2.5 give 2.5.
        adapter.setMaxSecondPrice(Math.max(secondPrice, maxBidSecondPrice));
        adapter.setMaxSecondPriceBackUp(Math.max(politePrice, maxBidSecondPriceBackUp));
        log("setShowAdapterSecondPrice maxSecondPrice " + Math.max(secondPrice, maxBidSecondPrice)
                + " maxSecondPriceBackUp " + Math.max(politePrice, maxBidSecondPriceBackUp));
    }

    /**
     * The failed adapter is dropped and show recurses. An empty cache ends the chain with a
     * failure callback.
     */
    private void showNext(AdPlatAdapter adapter, ShowCallback callback) {
        //展示失败的缓存需要移除
        cacheAdapters.remove(adapter.getAdPlatId());
        countCache(adapter, false);
        if (cacheAdapters.isEmpty()) {
            callback.onAdFailedToShow("视频全部播放完");   // 没有可供播放的广告
            return;
        }
        show(callback);
    }

    /**
     * The highest price wins. Ties go to the lower priority number, then, for two non-bidding
     * adapters, to the lower show percentage. Offline platforms are skipped while the network is
     * up and offline control is on. A price of 0 can still win when nothing is higher.
     */
    @Override
    public AdPlatAdapter selectAdapter() {
        AdPlatAdapter targetAdapter = null;
        double curPrice = 0;
        List<AdPlatAdapter> mList = new ArrayList<>(cacheAdapters.values());
        for (AdPlatAdapter adapter : mList) {
            if (isOfflineAdPlatDistribConfig(adapter.getAdPlatConfig()) && TimeTaskManager.getInstance().getNetStatus() && isOfflineControl()) {
                continue;
            }
            double adPrice = adapter.getAdPrice();
            // 价格最高优先，同价时按优先级和展示比例选择
            if (adPrice > curPrice
                    || (adPrice == curPrice
                    && (targetAdapter == null
                    || (adapter.getAdPriority() < targetAdapter.getAdPriority() ||
                    (!adapter.isBidding()
                            && !targetAdapter.isBidding()
                            && adapter.getAdPriority() == targetAdapter.getAdPriority()
                            && adapter.getShowNumPercent() < targetAdapter.getShowNumPercent()))))) {
                curPrice = adPrice;
                targetAdapter = adapter;
            }
        }
        return targetAdapter;
    }
    
    //视频状态回调
    protected void setVideoStateCallBack() {

    }
    
    /**
     * 展示广告
     */
    public void show(final ShowCallback callback) {
        if (cacheAdapters.isEmpty()) {
            return;
        }
        printPriceList();//选取前先打印下最后排序
        // This is null when every cached adapter was skipped; then nothing is shown and no
        // callback fires.
        AdPlatAdapter adapter = selectAdapter();
        if (adapter != null)
        {
            startShow(adapter, callback);
        }
    }

    /**
     * This reports the outcome of one show: success with the shown price, or failure once the
     * cache runs out.
     */
    public interface ShowCallback {
        /**
         * @param maxBidPirce 展示广告的价格
         */
        void onAdSuccessShow(double maxBidPirce);
        
        void onAdFailedToShow(String reason);
    }

    /**
     * This starts the group's adapters one at a time, 3 seconds apart. Each run starts the next
     * idle adapter and reposts itself until the list is used up. Once started,
     * requestAdaptersByPrice can no longer cancel it.
     */
    private class GroupLoadRunnable implements Runnable {
        private boolean start;
        private int count;
        List<AdPlatAdapter> adapters = new ArrayList<>();
        
        public void addAdapter(AdPlatAdapter adapter) {
            adapters.add(adapter);
        }
        
        public boolean isStart() {
            return start;
        }
        
        @Override
        public void run() {
            start = true;
            if (count < adapters.size()) {
                AdPlatAdapter adapter = adapters.get(count);
                count++;
                // Adapters that began loading or were cached after joining are skipped, but they
                // still use their 3-second slot.
                if (null != adapter && !adapter.getStateRequest() && !adapter.getStateSuccess()) {
                    adapter.handle(0);
                }
                mHandler.postDelayed(this, 3000);
            }
        }
    }

    /**
     * The maps are rebuilt for the new config. External platforms are re-requested only after load
     * and outside relaunch mode; price tiers wait for the next round.
     */
    @Override
    public void reSetConfig(AdzConfig adzConfig) {
        config = adzConfig;
        setRequestAdAdapter();
        if (isRequestAds && !mRelaunchReq) {
            requestAdaptersOutPlat();
            requestOfflineAdaptersOutPlat();
        }
    }

    /**
     * 打印已缓存的广告的缓存价格
     */
    private void printPriceList() {
        // The price list is built only in debug builds.
        if (!LogUtils.isDebug) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        Collection<AdPlatAdapter> adapters = cacheAdapters.values();
        for (AdPlatAdapter adapter : adapters) {
            if (adapter == null) {
                continue;
            }
            int platId = adapter.getAdPlatId();
            boolean isMaxPlat = adapter.isMaxPlat();
            if (isMaxPlat) {
                List<HashMap<String, Object>> maxPriceSuccessPlat = adapter.getMaxPriceSuccessPlat();
                if (null == maxPriceSuccessPlat) {
                    sb.append(platId).append("=").append(adapter.getAdPrice()).append(" ");
                } else {
                    StringBuilder maxSb = new StringBuilder();
                    for (HashMap<String, Object> map : maxPriceSuccessPlat) {
                        if (null != map) {
                            maxSb.append(map).append(" ");
                        }
                    }
                    sb.append("\n").append(platId).append("==")
                            .append(maxSb).append("\n");
                }
            } else {
                sb.append(platId).append("=").append(adapter.getAdPrice()).append(" ");
            }
        }
        log(" price " + sb);
    }

    // 恢复广告
    public void resume() {
        if (null != mShowAdapter) {
            mShowAdapter.onResume();
        }
    }

    // 暂停广告
    public void pause() {
        if (null != mShowAdapter) {
            mShowAdapter.onPause();
        }
    }

    public boolean isLoaded() {
        // Any cached entry counts, even one found unloaded at show time.
        return !cacheAdapters.isEmpty();
    }

    /**
     * This recursively drops best entries that are no longer loaded until a loaded one is found.
     * It returns 0 when the cache is empty or fully skipped.
     */
    public Double getBestCachePrice() {
        printPriceList();//选取前先打印下最后排序
        AdPlatAdapter bestCacheAdapter = selectAdapter();
        if (bestCacheAdapter == null) {
            return 0D;
        }
        if (bestCacheAdapter.isLoaded()) {
            return bestCacheAdapter.getAdPrice();
        }
        // The removal is counted down here so the explore cap stays accurate.
        cacheAdapters.remove(bestCacheAdapter.getAdPlatId());
        countCache(bestCacheAdapter, false);
        //展示完
        if (cacheAdapters.isEmpty()) {
            setVideoStateCallBack();
        }
        if(bestCacheAdapter.getBiddingType()==AdsBidType.WTF) {
            startAdapterReq(bestCacheAdapter, false, false);
        }
        return getBestCachePrice();
    }

    @Override
    public int getRequestAdsCount() {
        // This counts configured and online external adapters that are currently requesting, plus
        // the size of requestPlatIdAdapters. Offline adapters are not counted.
        int count = 0;
        for (AdPlatAdapter adapter : new ArrayList<>(platAdapters.values())) {
            if (adapter == null || !adapter.getStateRequest()) {
                continue;
            }
            count++;
        }
        for (AdPlatAdapter adapter : new ArrayList<>(outPlatAdapters.values())) {
            if (adapter == null || !adapter.getStateRequest()) {
                continue;
            }
            count++;
        }
        return count + requestPlatIdAdapters.size();
    }

    protected int getShowOutTime() {
        // The showing adapter's own timeout takes precedence over the default.
        if (mShowAdapter != null) {
            return mShowAdapter.getShowOutTime();
        }
        return defaultShowOutTime;
    }

    /**
     * One failed adapter in the round that is not showing is enough to drop the search a tier; the
     * loop stops after the first.
     */
    private void isRequestComplete() {
        if (requestedAdapters != null && requestedAdapters.isEmpty()) {
            return;
        }
        for (Map.Entry<Integer, AdPlatAdapter> entry : requestedAdapters.entrySet()) {
            int key = entry.getKey();
            AdPlatAdapter adapter = entry.getValue();
            if (adapter.getStateFail() && adapter != mShowAdapter) {
                requestAdaptersByPrice(false);
                break;
            }
        }
    }
}
