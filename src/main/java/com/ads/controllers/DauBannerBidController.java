/*
 * Runs one banner bidding round per setRequestBid call. It turns the bid source list into
 * adapters, splits them into BKS, S2S, plain C2S and request-and-load C2S groups, and starts each
 * group on a shared scheduled executor after delays taken from online parameters. BKS and S2S
 * replies come back through RemoteBidCallback, where each price is compared with the best cached
 * banner price and winners are loaded in 500 ms steps. The concurrent maps are shared state:
 * requestBannerPlatIdAdapters marks platforms in flight, cacheBannerAdapters holds loaded ads for
 * price comparison and showing, and two pools keep reusable MAX banner instances. setBidConfig
 * must run after config is set, or setRequestBid ends every round at once.
 */
package com.ads.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.utils.CommonUtils;
import com.common.common.workmanager.ExecutorUtils;
import com.jh.adapters.AdPlatAdapter;
import com.jh.adapters.BaseBannerAdapter;
import com.jh.biddingkit.remote.RemoteBidCallback;
import com.jh.biddingkit.remote.RemoteBidRequest;
import com.jh.utils.BannerPlatUtils;
import com.jh.utils.MaxBidManager;
import com.jh.utils.TimeTaskManager;
import com.utils.AdsBidType;

import gson.config.bean.local.EcpmBanner;

import bidding.BidRequest;
import bidding.BidResult;
import adconfig.AdzConfig;
import adconfig.BidPlatConfig;
import adconfig.PlatConfig;
import adconfig.PlatDistribConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Banner-side bid controller; config, mShowAdapter and the class lookup helpers it calls come from
 * BaseBidController2.
 */
public class DauBannerBidController extends BaseBidController2 {
    protected final String TAG = "DAUBannerBaseBidController ";
    // 梯度请求时间间隔
    private final int GRADIENT_INTERVAL_TIME = 500;
    /**
     * Every delayed group start and every staggered adapter.handle(0) call runs on this executor's
     * threads, not through mHandler.
     */
    private ScheduledExecutorService timeThreadPool = ExecutorUtils.createScheduledExecutor("ad-gpBid-banner");
    // 轮询中，正在请求竞价的平台map管理
    protected ConcurrentHashMap<Integer, AdPlatAdapter> requestBannerPlatIdAdapters = new ConcurrentHashMap<>();
    // 缓存中的平台 多个c2s平台同时竞价时 所有c2s的平台后续判断最高价
    protected ConcurrentHashMap<Integer, AdPlatAdapter> cacheBannerAdapters = new ConcurrentHashMap<>();
    // 横幅请求后控制继续请求的池子(请求后存入)
    protected ConcurrentHashMap<Integer, AdPlatAdapter> mPlatIdAdapters = new ConcurrentHashMap<>();
    // 横幅新请求实例池子(预请求时存入)
    protected ConcurrentHashMap<Integer, AdPlatAdapter> mNewPlatIdAdapters = new ConcurrentHashMap<>();
    // 连续请求失败次数  达到在线参数设置的次数后 跳过请求次数为2的N次方
    // key = platId, value = 失败次数
    protected ConcurrentHashMap<Integer, Integer> consecutiveRequestFailCount = new ConcurrentHashMap<>();
    // 跳过请求次数  连续请求失败次数触发后 有跳过请求次数
    protected ConcurrentHashMap<Integer, Integer> requestSkipCount = new ConcurrentHashMap<>();
    // 开启探索后 请求max平台时控制间隔 和 实例
    protected CopyOnWriteArrayList<PlatDistribConfig> maxExploreList = new CopyOnWriteArrayList<>();
    // 在线参数  横幅离线平台创建后 请求间隔时间 (秒)
    protected int undertake_banner_request_interval = 0;
    // 在线参数 横幅广告连续失败几次 离线平台请求间隔时间翻倍
    protected int request_banner_fail_interval_count = 0;
    // 在线参数 强制展示max重新创建的平台
    protected boolean force_show_undertake_max_banner = false;
    // 在线参数 新max横幅实例是否启用
    protected boolean new_max_banner_object = false;

    /**
     * Filled only by setBidConfig and null until then, so isNoBidConfig reports true before that
     * call.
     */
    private List<BidPlatConfig> bidConfigs = null; // 竞价源
    /**
     * Created in init and bound to the main looper.
     */
    protected Handler mHandler = null;
    /**
     * False while a BKS remote auction is outstanding; a new round's BKS adapters are dropped
     * until the callback sets this back to true.
     */
    private boolean isBKSBack = true; // BKS是否请求完成

    /**
     * Same guard as isBKSBack for the S2S remote auction, reset only inside its callback.
     */
    private boolean isS2SBack = true; // S2S是否请求完成
    /**
     * Set by setRequestBid and cleared by bidRequestFinish; while true, further setRequestBid
     * calls return at once, which also covers the delay before scheduled groups fire.
     */
    protected volatile boolean isBidBannerRequesting = false; // 是否正在竞价

    /**
     * In seconds: passed as-is to RemoteBidRequest and turned into milliseconds for each adapter
     * in setBidAdapterConfig.
     */
    protected double mBidRequestOutTime = 10; // 单位： 秒

    /**
     * -1 means no platform is being explored; upDateOnlineParameterConfig resets it to -1 whenever
     * the explore coefficient is not positive.
     */
    protected final AtomicInteger rotaExplorePlat = new AtomicInteger(-1); // 探索的平台
    protected double exploreCoefficient = 0; // 探索系数
    protected boolean continueExplore = false; // 同一次请求要不要探索
    /**
     * -1 (also the default when explore_floor is absent) means no floor, which
     * isStartSerialExploreLogic treats as "keep exploring".
     */
    protected volatile double exploreFloor = -1; // 探索起点
    /**
     * Starts at -1, meaning no explored price shown yet.
     */
    protected volatile double lastShowExplorePrice = -1; // 最后展示的探索价格


    @Override
    public void init(Context context) {
        // The handler is created before super.init, and online parameters are read after it, so
        // they see whatever config that call leaves in place.
        mHandler = new Handler(Looper.getMainLooper());
        super.init(context);
        upDateOnlineParameterConfig();
    }

    /**
     * 判断 是否是重复创建的max的 平台id
     */
    protected boolean isMaxWfOutPlatId(PlatDistribConfig distrib) {
        // Matches only an ensure == 1 distribution whose real platform id maps to the MAX banner
        // platform; null input is never a match.
        if (distrib == null) {
            return false;
        }
        //----------------------------- 离线平台 -----------------------------
        if (distrib.ensure == 1 && BannerPlatUtils.getRealPlatId(distrib.platId) == BannerPlatUtils.MAX_BANNER_PLAT_ID) {
            return true;
        }
        return false;
    }

    /**
     * 获取缓存中广告的最高价格
     */
    protected Double getCacheBannerBestPrice() {
        // Starts at 0 and takes the first adapter's price unconditionally, then keeps the highest.
        // Example: cached prices 0.3, 0.5 and 0.2 give 0.5. An empty cache gives 0.0, so any
        // non-negative bid beats it.
        Double price = 0.0;
        for (AdPlatAdapter cacheBannerAdapter : cacheBannerAdapters.values()) {
            if (price == 0 || cacheBannerAdapter.getAdPrice() > price) {
                price = cacheBannerAdapter.getAdPrice();
            }
        }
        return price;
    }

    /**
     * Non-MAX platforms get a fresh adapter on every call. For MAX, with new_max_banner_object on,
     * both pooled instances are released and dropped and a fresh unpooled adapter is returned.
     * With it off, the old-pool instance is reused or created and returned, and the new pool is
     * made to hold a second instance for the same platform id.
     */
    protected AdPlatAdapter getDAUAdsAdapter(Class<?> clas,PlatDistribConfig distrib) {
        if (distrib == null) {
            return null;
        }
        AdPlatAdapter adsAdapter = null;
        //----------------------------- max横幅 -----------------------------
        if (BannerPlatUtils.isMaxBannerRealPlatId(distrib.platId)) {
            // 在线参数新max横幅开启
            if (new_max_banner_object) {
                // 旧池
                // 旧实例还原，然后旧实例从旧池数据删除掉
                AdPlatAdapter old_platId_object = mPlatIdAdapters.get(distrib.platId);
                // Marks the pooled instance as allowed to finish before it is dropped from the
                // pool.
                if (old_platId_object != null) {
                    old_platId_object.setCanFinishBanner(true);
                }

                // 删除旧池数据
                mPlatIdAdapters.remove(distrib.platId);

                // 新池
                // 新实例还原，新实例从新池数据删除
                AdPlatAdapter new_platId_object = mNewPlatIdAdapters.get(distrib.platId);
                if (new_platId_object != null) {
                    new_platId_object.setCanFinishBanner(true);
                }

                // 删除新池数据，创建新实例
                mNewPlatIdAdapters.remove(distrib.platId);

                // In this mode the returned adapter is not stored in either pool, so
                // checkLoadAdapter finds no alternative for it.
                adsAdapter = this.newDAUAdsdapter(clas,distrib);
            } else {
                //----------------------------- 轮询的 -----------------------------
                // 旧池
                AdPlatAdapter old_platId_object = mPlatIdAdapters.get(distrib.platId);
                if (old_platId_object == null) {
                    // First use of this platform id: the created adapter becomes the pooled
                    // instance and is kept alive with setCanFinishBanner(false).
                    adsAdapter = this.newDAUAdsdapter(clas,distrib);
                    if (adsAdapter != null) {
                        adsAdapter.setCanFinishBanner(false);
                        // 放入旧池
                        mPlatIdAdapters.put(distrib.platId, adsAdapter);
                    }

                } else {
                    // Reuse path: the pooled instance is pinned again and given the current config
                    // and distribution.
                    adsAdapter = old_platId_object;
                    old_platId_object.setCanFinishBanner(false);
                    old_platId_object.reSetConfig(config,distrib); // 旧实例刷新数据
                }

                //----------------------------- 离线平台 -----------------------------
                // 新池
                AdPlatAdapter new_platId_object = mNewPlatIdAdapters.get(distrib.platId);
                // Ensures a second MAX instance exists; it is only refreshed here, never returned,
                // and is used when checkLoadAdapter swaps away from the showing instance.
                if (new_platId_object == null) {
                    AdPlatAdapter newAdapter = this.newDAUAdsdapter(clas,distrib);
                    if (newAdapter != null) {
                        newAdapter.setCanFinishBanner(false);
                        // 放入新池
                        mNewPlatIdAdapters.put(distrib.platId, newAdapter);
                    }
                } else {
                    new_platId_object.setCanFinishBanner(false);
                    new_platId_object.reSetConfig(config,distrib); // 新池实例刷新数据
                }
            }
        } else {
            // Non-MAX platforms are never pooled.
            adsAdapter = this.newDAUAdsdapter(clas,distrib);
        }
        return adsAdapter;
    }

    /**
     * 横幅 通过平台id 刷新时间
     */
    protected int getRefreshTime(AdPlatAdapter old_platId_object){
        // Starts from the adapter's own refresh time and may replace it with a configured band.
        // The price is multiplied by 1000 to compare against eCPM bands whose lower bound is
        // exclusive and upper bound inclusive; the first match wins. Example: price 0.0025 gives
        // 2.5, which falls in band [2, 5] with banShowTime 30 and yields 30000 ms. Bands with
        // banShowTime of 1 or less, or without exactly two bounds, are ignored. Needs a
        // BaseBannerAdapter and a PlatConfig, or the casts throw.
        int refreshTime = ((BaseBannerAdapter)old_platId_object).getBannerRefreshTime();
        List<EcpmBanner> ecpmBannerList = ((PlatConfig)config).ecpmBannerList;

        double price = old_platId_object.getAdPrice();
        // For Admob, a positive SDK-reported price takes precedence over the bid price.
        if(BannerPlatUtils.isAdmobBannerRealPlatId(old_platId_object.getAdPlatId()) && old_platId_object.getAdmobSDKPrice()>0){
            // admob 使用SDK返回的价格
            price = old_platId_object.getAdmobSDKPrice();
        }
        double showPrice = price * 1000;
        // Real platform id 528 always keeps the adapter's own refresh time.
        if (BannerPlatUtils.getRealPlatId(old_platId_object.getAdPlatId()) != 528 &&
                null != ecpmBannerList && !ecpmBannerList.isEmpty() ) {
            for (EcpmBanner banner : ecpmBannerList) {
                if (banner != null && banner.getBanShowTime() > 1 && banner.getEcpm() != null && banner.getEcpm().length == 2) {
                    if (showPrice > banner.getEcpm()[0] && showPrice <= banner.getEcpm()[1]) {
                        refreshTime = banner.getBanShowTime() * 1000;
                        break;
                    }
                }
            }
        }
        return refreshTime;
    }

    @Override
    public void reSetConfig(AdzConfig config) {
        // Online parameters are re-read so they follow the new config.
        super.reSetConfig(config);
        upDateOnlineParameterConfig();
    }

    /**
     * Copies the timeout and bid sources from config; a null config leaves the previous values in
     * place.
     */
    public void setBidConfig()
    {
        if(config != null )
        {
            mBidRequestOutTime = config.bidTimeOut;
            bidConfigs = config.bidPlatVirIds;
        }
    }

    public boolean isNoBidConfig()
    {
        // True when there is no config, or when setBidConfig has not run or found no bid sources.
        return config == null || bidConfigs == null || bidConfigs.isEmpty();
    }

    // 竞价请求结束
    private void bidRequestFinish()
    {
        // The flag is cleared before the hook runs, so checkBannerAllRequestFail sees the round as
        // finished.
        setBidBannerRequesting(false);
        checkBannerAllRequestFail();
    }

    /**
     * Null adapters are ignored, which lets callers pass pool lookups that miss. Timeout example:
     * 10 s becomes 10000 ms; 10000 is also the fallback argument to toInt.
     */
    private void setBidAdapterConfig(AdPlatAdapter adapter, AdsBidType adsBidType, double floorPrice)
    {
        if(adapter != null )
        {
            adapter.setBiddingType(adsBidType);
            adapter.setFloorPrice(floorPrice);
            adapter.setReqOutTime(CommonUtils.toInt((mBidRequestOutTime*1000),10000)); // 单位： 毫秒
        }
    }

    /**
     * For each bid source the adapter class comes from material and zone type when openRtb is 1
     * (always S2S) and from the platform id otherwise. A distribution is built from the source
     * fields and sent through getDAUAdsAdapter. Sources with no class or no adapter are skipped. A
     * repeated platform id overwrites the earlier entry in its group map.
     */
    private void setBidRequestConfig(ConcurrentHashMap<Integer, AdPlatAdapter> BKSAdapterMap,
                                     ConcurrentHashMap<Integer, AdPlatAdapter> S2SAdapterMap,
                                     ConcurrentHashMap<Integer, AdPlatAdapter> C2SLoadAdapterMap,
                                     ConcurrentHashMap<Integer, AdPlatAdapter> C2SAdapterMap)
    {
        for(int i = 0 ; i < bidConfigs.size(); i++)
        {
            BidPlatConfig bidPlatConfig = bidConfigs.get(i);
            Class claz = null;
            if(bidPlatConfig.openRtb == 1)
            {
                claz = getClassByOrtbMaterial(bidPlatConfig.materialType,bidPlatConfig.adzType);
            }else
            {
                claz = getClassByBidAdPlatId(bidPlatConfig.platformId);
            }
            if(claz != null)
            {
                AdsBidType bidType = null;
                if (bidPlatConfig.openRtb == 1) {
                    bidType = AdsBidType.S2S;
                } else {
                    bidType = getPlatIdBidType(bidPlatConfig.platformId);
                }
                PlatDistribConfig distribConfig = new PlatDistribConfig();
                distribConfig.platId = bidPlatConfig.platformId;
                distribConfig.rate = CommonUtils.convertRate(bidPlatConfig.rate);
                distribConfig.adIdVals = bidPlatConfig.adIdVals;
                distribConfig.admobPlatVirIds = bidPlatConfig.platVirIds;
                distribConfig.timesLimit = bidPlatConfig.timesLimit;
                distribConfig.showOutTime = bidPlatConfig.showTimeOut;
                distribConfig.sharePercent = bidPlatConfig.sharePercent;
                distribConfig.platType = bidPlatConfig.platType;
                distribConfig.reqInter = bidPlatConfig.reqInter;

                distribConfig.adzPlat = bidPlatConfig.adzPlat;
                distribConfig.customParams = bidPlatConfig.customParams;

                AdPlatAdapter adapter = getDAUAdsAdapter(claz,distribConfig);
                if(adapter != null )
                {
                    setBidAdapterConfig(adapter,bidType, bidPlatConfig.floorPrice);
                    // Both pooled MAX instances are stamped with the same bid type, floor and
                    // timeout, so whichever one checkLoadAdapter later picks is configured; for
                    // other platforms these lookups miss and are ignored.
                    setBidAdapterConfig(mPlatIdAdapters.get(bidPlatConfig.platformId),bidType, bidPlatConfig.floorPrice);
                    setBidAdapterConfig(mNewPlatIdAdapters.get(bidPlatConfig.platformId),bidType, bidPlatConfig.floorPrice);

                    if (bidType.equals(AdsBidType.S2S)) {
                        S2SAdapterMap.put(bidPlatConfig.platformId, adapter);
                    } else if (bidType.equals(AdsBidType.C2S)) {
                        // Request-and-load C2S adapters go in their own group, which
                        // startRequestBannerBid schedules ahead of the rest.
                        if (adapter.isRequestAndLoad()) { // 首选C2S竞价的 先请求再load
                            C2SLoadAdapterMap.put(bidPlatConfig.platformId, adapter);
                        } else {
                            C2SAdapterMap.put(bidPlatConfig.platformId, adapter);
                        }
                    } else if (bidType.equals(AdsBidType.BKS)) {
                        BKSAdapterMap.put(bidPlatConfig.platformId, adapter);
                    }
                }
            }
        }
    }

    // 请求BKS类型的竞价平台
    private void startBKSRemoteBid(ConcurrentHashMap<Integer, BidRequest> bidRequestMap, AdsBidType bksParamsType, ConcurrentHashMap<Integer, AdPlatAdapter> requestMap)
    {
        // Cleared before sending so overlapping rounds skip BKS until the callback below finishes.
        isBKSBack = false;
        RemoteBidRequest mRemoteBidRequest = new RemoteBidRequest(bidRequestMap,bksParamsType, mBidRequestOutTime);
        mRemoteBidRequest.startBKSRemoteAction(new RemoteBidCallback() {
            @Override
            public void onAuctionBack(List<BidResult> bidResultList) {
                // Snapshot of the platforms actually sent, taken before requestMap is cleared at
                // the end of the callback.
                List<Integer> platIds = new ArrayList<>(bidRequestMap.keySet());
                double maxPrice = 0;
                if (null != bidResultList) {

                    for (int i=0;i < bidResultList.size();i++) {
                        BidResult result = bidResultList.get(i);

                        if(result != null )
                        {
                            // Results whose platform id is 0 or cannot be parsed are skipped, as
                            // are results for platforms not in this request.
                            int platId = CommonUtils.toInt(result.getPlatformId(),0);
                            if (platId == 0) {
                                continue;
                            }
                            AdPlatAdapter adapter = requestMap.get(platId);
                            if (adapter != null) {
                                if(result.getPrice()>maxPrice)
                                {
                                    maxPrice = result.getPrice(); // 最大价格
                                }
                                adapter.onBidResult(result);
                            }
                        }
                    }
                }

                //比较广告实例,缓存的最大值与返回的最大值
                Double cacheBestPrice = getCacheBannerBestPrice();
                // maxPrice becomes the higher of the best returned bid and the best cached price.
                // Example: bids 0.4 and 0.6 with a cached 0.8 give 0.8, so an exploring adapter
                // bidding 0.6 loses below.
                if(cacheBestPrice > maxPrice)
                {
                    maxPrice = cacheBestPrice;
                }

                int refreshIndex = 0;
                for (Integer platId : platIds) {
                    AdPlatAdapter adapter = requestMap.get(platId);
                    if(adapter != null )
                    {
                        // No usable bid: the failure is recorded and the in-flight mark is removed
                        // so the platform can be requested again.
                        if (adapter.getAdPrice() <= 0) {
                            adapter.recordAdReqInterReceiveMessage(false);
                            requestBannerPlatIdAdapters.remove(adapter.getAdPlatId());
                            continue;
                        }

                        // Non-exploring adapters load whatever their price; only exploring ones
                        // must beat maxPrice.
                        if (!adapter.isBannerBiddingRetry()) {
                            // 非探索
                            startIntervalRealRequest(adapter,refreshIndex);
                        } else {
                            // A tie counts as a win for the exploring adapter.
                            if (adapter.getAdPrice() >= maxPrice) {
                                // 探索的平台 并且 出价大于缓存最大值
                                adapter.receiveBidResult(true, adapter.getAdPrice(), "", new HashMap<>());
                                startIntervalRealRequest(adapter,refreshIndex);
                            } else {
                                // The loser is told the winning price and freed from the in-flight
                                // map without loading.
                                adapter.receiveBidResult(false, maxPrice, "wtf", new HashMap<>());
                                requestBannerPlatIdAdapters.remove(adapter.getAdPlatId());
                                continue;
                            }
                        }
                        // Only adapters that were started advance the stagger, so loads go out at
                        // 0, 500, 1000 ms and so on.
                        refreshIndex += GRADIENT_INTERVAL_TIME;
                    }
                }
                // Clearing the group map and resetting the flag last lets the next BKS round send
                // again.
                requestMap.clear();
                isBKSBack = true;
            }
        });
    }

    /**
     * Runs adapter.handle(0) on the executor after intervalIndex milliseconds.
     */
    private void startIntervalRealRequest(AdPlatAdapter adapter,int intervalIndex) {
        timeThreadPool.schedule(new Runnable() {
            @Override
            public void run() {
                adapter.handle(0);
            }
        }, intervalIndex, TimeUnit.MILLISECONDS);
    }

    // 请求BKS竞价
    private void startRequestBKSBannerBid(ConcurrentHashMap<Integer, AdPlatAdapter> BKSAdapterMap)
    {
        // 先判断是否可以请求
        if (!isBKSBack) {
            // An earlier BKS auction is still outstanding, so this round's BKS adapters are
            // discarded, not queued.
            BKSAdapterMap.clear();
            return;
        }

        ConcurrentHashMap<Integer, BidRequest> bidRequestMap = new ConcurrentHashMap<>();
        Set<Map.Entry<Integer, AdPlatAdapter>> entrySet = BKSAdapterMap.entrySet();

        for (Map.Entry<Integer, AdPlatAdapter> entry : entrySet) {
            int platId = entry.getKey();
            AdPlatAdapter adapter = entry.getValue();

            BidRequest bidRequest = null;
            // An adapter is sent only if it passes canRequestBidBanner and returns a request; it
            // is marked in flight before the remote auction starts.
            if (canRequestBidBanner(adapter)) {
                bidRequest = adapter.handleBidder();
            }

            if (bidRequest == null) {
                continue;
            }
            requestBannerPlatIdAdapters.put(platId,adapter);
            bidRequestMap.put(platId,bidRequest);
        }

        // No remote auction runs when every adapter was filtered out, so isBKSBack stays true.
        if (bidRequestMap.size() > 0) {
            startBKSRemoteBid(bidRequestMap, AdsBidType.BKS, BKSAdapterMap);
        }
    }

    // 开始请求横幅广告
    private void startRequestBannerBid() {
        // 分 BKS竞价，S2S竞价，C2S竞价
        ConcurrentHashMap<Integer, AdPlatAdapter> BKSAdapterMap = new ConcurrentHashMap<>();
        // Group maps are local to this round and are captured by the scheduled tasks below.
        ConcurrentHashMap<Integer, AdPlatAdapter> S2SAdapterMap = new ConcurrentHashMap<>();
        ConcurrentHashMap<Integer, AdPlatAdapter> C2SLoadAdapterMap = new ConcurrentHashMap<>();
        ConcurrentHashMap<Integer, AdPlatAdapter> C2SAdapterMap = new ConcurrentHashMap<>();
        setBidRequestConfig(BKSAdapterMap, S2SAdapterMap, C2SLoadAdapterMap, C2SAdapterMap);

        boolean isBKSNeedFinishBid = BKSAdapterMap.isEmpty() && S2SAdapterMap.isEmpty() && C2SAdapterMap.isEmpty();
        // After this line the flag is true when the BKS, S2S or plain C2S group has any adapter.
        isBKSNeedFinishBid = !isBKSNeedFinishBid;
        boolean isC2SLoadNeedFinishBid = !C2SLoadAdapterMap.isEmpty();

        // Example: undertake_banner_request_interval of 3000 ms starts request-and-load C2S at
        // 5000 ms and the other groups at 7000 ms; without request-and-load adapters the other
        // groups start at 5000 ms.
        int loadTime = undertake_banner_request_interval + 2000;

        if (isC2SLoadNeedFinishBid) {
            // When only the request-and-load group exists, its task ends the round; otherwise the
            // later task does.
            boolean isNeedFinishBidFinal = isBKSNeedFinishBid;
            timeThreadPool.schedule(new Runnable() {
                @Override
                public void run() {
                    startRequestC2SBannerBid(C2SLoadAdapterMap); // C2S请求后就直接拉取，先拉取后展示
                    if (!isNeedFinishBidFinal) {
                        bidRequestFinish();
                    }
                }
            }, loadTime, TimeUnit.MILLISECONDS);
            loadTime = undertake_banner_request_interval + 4000;
        }

        if (isBKSNeedFinishBid) {
            timeThreadPool.schedule(new Runnable() {
                @Override
                public void run() {
                    startRequestC2SBannerBid(C2SAdapterMap);
                    startRequestBKSBannerBid(BKSAdapterMap);
                    startRequestS2SBannerBid(S2SAdapterMap);
                    // The round ends as soon as requests are sent, not when BKS or S2S replies
                    // arrive; isBKSBack and isS2SBack guard those replies instead.
                    bidRequestFinish();
                }
            }, loadTime, TimeUnit.MILLISECONDS);
        }

        // Nothing to request in any group, so the round ends immediately.
        if ((!isBKSNeedFinishBid) && (!isC2SLoadNeedFinishBid)) {
            bidRequestFinish();
        }
    }

    // 请求C2S类型的竞价平台
    private void startRequestC2SBannerBid(ConcurrentHashMap<Integer, AdPlatAdapter> C2SAdapterMap) {
        Set<Map.Entry<Integer, AdPlatAdapter>> entrySet = C2SAdapterMap.entrySet();

        for (Map.Entry<Integer, AdPlatAdapter> entry : entrySet) {
            AdPlatAdapter adapter = entry.getValue();

            // For MAX, if the adapter is the one being shown, the other pooled instance is used so
            // the showing banner is not reloaded.
            AdPlatAdapter showAdapter = checkLoadAdapter(mShowAdapter,adapter);
            if(canRequestBidBanner(showAdapter))
            {
                // Marked in flight before handleBidder; the request it returns is not used here.
                requestBannerPlatIdAdapters.put(showAdapter.getAdPlatId(),showAdapter);
                showAdapter.handleBidder();
            }
        }
        // Cleared so the captured map holds nothing after the round.
        C2SAdapterMap.clear();
    }

    // 请求S2S类型的竞价平台
    private void startRequestS2SBannerBid(ConcurrentHashMap<Integer, AdPlatAdapter> s2sAdapter) {
        // 先判断是否可以请求
        if (!isS2SBack) {
            // Same drop rule as for BKS while an earlier S2S auction is outstanding.
            s2sAdapter.clear();
            return;
        }

        ConcurrentHashMap<Integer, BidRequest> bidRequestMap = new ConcurrentHashMap<>();
        Set<Map.Entry<Integer, AdPlatAdapter>> entrySet = s2sAdapter.entrySet();

        for (Map.Entry<Integer, AdPlatAdapter> entry : entrySet) {
            int platId = entry.getKey();
            AdPlatAdapter adapter = entry.getValue();

            BidRequest bidRequest = null;
            // Same filter as for BKS: adapters that fail canRequestBidBanner or return no request
            // are left out and not marked in flight.
            if (canRequestBidBanner(adapter)) {
                bidRequest = adapter.handleBidder();
            }

            if (bidRequest == null) {
                continue;
            }
            requestBannerPlatIdAdapters.put(platId,adapter);
            bidRequestMap.put(platId,bidRequest);
        }

        if (bidRequestMap.size() > 0) {
            startS2SRemoteBid(bidRequestMap, AdsBidType.S2S, s2sAdapter);
        }
    }

    // 请求S2S竞价
    private void startS2SRemoteBid(ConcurrentHashMap<Integer, BidRequest> bidRequestMap, AdsBidType adsBidType, ConcurrentHashMap<Integer, AdPlatAdapter> adapterMap) {
        // Reset to true only at the end of the callback below.
        isS2SBack = false;

        RemoteBidRequest mRemoteBidRequest = new RemoteBidRequest(bidRequestMap,adsBidType, mBidRequestOutTime);
        mRemoteBidRequest.startRemoteAction(new RemoteBidCallback() {
            @Override
            public void onAuctionBack(List<BidResult> bidResultList) {
                // Snapshot of the requested platforms, taken before adapterMap is cleared.
                List<Integer> platIds = new ArrayList<>(bidRequestMap.keySet());
                double maxPrice = 0;
                if (null != bidResultList) {

                    for (int i=0;i < bidResultList.size();i++) {
                        BidResult result = bidResultList.get(i);

                        if(result != null )
                        {
                            int platId = CommonUtils.toInt(result.getPlatformId(),0);
                            if (platId == 0) {
                                continue;
                            }
                            AdPlatAdapter adapter = adapterMap.get(platId);
                            if (adapter != null) {
                                if(result.getPrice()>maxPrice)
                                {
                                    maxPrice = result.getPrice(); // 最大价格
                                }
                                adapter.onBidResult(result);
                            }
                        }
                    }
                }

                //比较广告实例,缓存的最大值与返回的最大值
                Double cacheBestPrice = getCacheBannerBestPrice();
                // Same rule as for BKS: exploring adapters must match or beat the higher of
                // returned and cached prices.
                if(cacheBestPrice > maxPrice)
                {
                    maxPrice = cacheBestPrice;
                }

                int refreshIndex = 0;
                for (Integer platId : platIds) {
                    AdPlatAdapter adapter = adapterMap.get(platId);
                    if(adapter != null )
                    {
                        log(" s2sAdapter "+adapter.getAdPlatId()+" isBannerBiddingRetry "+adapter.isBannerBiddingRetry());

                        // No bid: record the failure and free the platform for later rounds.
                        if (adapter.getAdPrice() <= 0) {
                            adapter.recordAdReqInterReceiveMessage(false);
                            requestBannerPlatIdAdapters.remove(adapter.getAdPlatId());
                            continue;
                        }
                        if (!adapter.isBannerBiddingRetry()) { // 非探索
                            startIntervalRealRequest(adapter,refreshIndex);
                        } else {
                            // Exploring adapter with a price at or above maxPrice wins and loads;
                            // a lower price loses at maxPrice.
                            if (adapter.getAdPrice() >= maxPrice) {
                                // 探索的平台 并且 出价大于缓存最大值
                                adapter.receiveBidResult(true, adapter.getAdPrice(), "", new HashMap<>());
                                startIntervalRealRequest(adapter,refreshIndex);
                            } else {
                                adapter.receiveBidResult(false, maxPrice, "wtf", new HashMap<>());
                                requestBannerPlatIdAdapters.remove(adapter.getAdPlatId());
                                continue;
                            }
                        }
                        // The 500 ms stagger advances only for started adapters.
                        refreshIndex += GRADIENT_INTERVAL_TIME;
                    }

                }
                // Clearing and resetting last lets the next round send S2S again.
                adapterMap.clear();
                isS2SBack = true;
            }
        });
    }

    private void log(String message) {
    }

    // 是否可以请求
    private boolean canRequestBidBanner(AdPlatAdapter adapter) {
        // 请求中的池子则不能请求
        if (requestBannerPlatIdAdapters.containsKey(adapter.getAdPlatId())) {
            // Checks run in order: in flight, showing banner still fresh, the four-limit rule,
            // request interval, pending skips, then cached ad state. A check that fails early does
            // not use up a skip.
            return false;
        }

        // 是否需要跳过
        if (isSkipBidBannerRequest(adapter.getAdPlatId())) {
            return false;
        }

        // 4限制
        if (!adapter.canShowFourLimit()) {
            return false;
        }

        // Blocked when the adapter's request interval forbids another request now.
        if (!adapter.canReqInterAd()){
            return false;
        }

        // 存在跳过请求次数
        Integer skipCount = requestSkipCount.get(adapter.getAdPlatId());
        // Each blocked eligible attempt uses one skip. Example: a skip count of 4 blocks the next
        // four attempts that reach this point.
        if (skipCount != null && skipCount > 0) {
            // 请求次数 -1
            Integer value = Math.max(0, skipCount - 1);
            requestSkipCount.put(adapter.getAdPlatId(), value);
            return false;
        }

        // A cached ad blocks a new request unless it has expired, or it is an exploring ad already
        // joined to show comparison. In both cases it is reported lost at its own price plus a
        // random amount below 0.01 plus 0.0001, removed from the cache, and a new request is
        // allowed. Example: a cached 0.5 is reported lost at a price between 0.5001 and 0.5101.
        AdPlatAdapter cacheAdapter = cacheBannerAdapters.get(adapter.getAdPlatId());
        if (cacheAdapter != null) {
            // 缓存已过期的广告，通知竞价失败后移除并重新请求
            if (cacheAdapter.isReachMaxCacheTime()) {
                cacheAdapter.checkReceiveBidResult( false, cacheAdapter.getAdPrice() + Math.random() / 100 + 0.0001, "wtf",new HashMap<>());
                cacheBannerAdapters.remove(cacheAdapter.getAdPlatId()); // 移除旧的对象
                return true;
            } else {
                if (cacheAdapter.isBannerBiddingRetry() && cacheAdapter.isJoinShowComparePrice()) {
                    //重新请求不允许作为二价
                    cacheAdapter.setJoinShowComparePrice(false);
                    cacheAdapter.checkReceiveBidResult(false, cacheAdapter.getAdPrice() + Math.random() / 100 + 0.0001,"wtf", new HashMap<>());
                    cacheBannerAdapters.remove(cacheAdapter.getAdPlatId()); // 移除旧的对象
                    return true;
                }
                // A valid cached ad for this platform means no new request.
                return false;
            }
        }

        // No cached ad and no blocking rule: the platform may be requested.
        return true;
    }

    // 是否跳过竞价
    private boolean isSkipBidBannerRequest(int platId) {
        AdPlatAdapter showAdapter = mShowAdapter;
        // Applies only when the platform asked about is the one currently showing a bidding ad.
        if (showAdapter == null || !showAdapter.isBidding() || showAdapter.getAdPlatId() != platId) {
            return false;
        }

        // When the showing ad can still show or load from cache, no skip is applied.
        if (showAdapter.canShowOrCacheLoad()) {
            return false;
        }

        // Example: refresh time 30000 ms and last shown 10 s ago gives 10000 < 30000, so the
        // request is skipped.
        int refreshTime  = getRefreshTime(showAdapter);

        // 最后一次展示时间在刷新时间之前则跳过请求
        return System.currentTimeMillis() - showAdapter.getShowBannerTime() < refreshTime;
    }

    public void setSelectBannerShowAdapter(AdPlatAdapter nowShowAdapter){
        // The show time is stamped when an adapter is selected; a null selection clears
        // mShowAdapter without stamping.
        mShowAdapter = nowShowAdapter;
        if(mShowAdapter != null) {
            mShowAdapter.setShowTime(System.currentTimeMillis());
        }
    }

    // 发起横幅竞价请求
    public void setRequestBid() {
        // Only one round at a time; later calls are dropped, not queued.
        if (isBidBannerRequesting) {
            return;
        }

        // Set before the early exits so each exit path clears it again through bidRequestFinish.
        setBidBannerRequesting(true);

        // With no network the round ends without building any adapters.
        if (TimeTaskManager.getInstance().isStopRequestWithNoNet()) {
            bidRequestFinish();
            return;
        }

        if (isNoBidConfig()) {
            bidRequestFinish();
            return;
        }
        // reportBidderRequest runs right after the groups are scheduled, before the delayed sends
        // happen.
        startRequestBannerBid();
        reportBidderRequest();
    }

    protected void setBidBannerRequesting(boolean bidRequesting) {
        // Written from the caller's thread and read by setRequestBid; volatile makes the write
        // visible across threads.
        isBidBannerRequesting = bidRequesting;
    }

    // 在线参数更新
    protected void upDateOnlineParameterConfig() {
        // coefficient stays 0 when config is null, so exploring is off and rotaExplorePlat resets
        // to -1.
        double coefficient = 0;
        if (config == null) {
            undertake_banner_request_interval = 0;
            request_banner_fail_interval_count = 0;
            force_show_undertake_max_banner = false;
            new_max_banner_object = false;
            continueExplore = false;
            exploreFloor = -1;
        } else {
            // 在线参数  横幅离线平台创建后 请求间隔时间 (秒)
            undertake_banner_request_interval = CommonUtils.toInt(config.customParams.get("undertake_banner_request_interval"), 0);
            // Seconds to milliseconds; "3" becomes 3000, and negatives are clamped to 0.
            undertake_banner_request_interval = undertake_banner_request_interval * 1000;// 秒转毫秒
            if (undertake_banner_request_interval < 0) {
                undertake_banner_request_interval = 0;
            }
            // 在线参数 横幅广告连续失败几次 离线平台请求间隔时间翻倍
            request_banner_fail_interval_count = CommonUtils.toInt(config.customParams.get("request_banner_fail_interval_count"), 0);
            if (request_banner_fail_interval_count < 0) {
                request_banner_fail_interval_count = 0;
            }

            // 在线参数 强制展示max重新创建的平台
            force_show_undertake_max_banner = TextUtils.equals( "1" , config.customParams.get("force_show_undertake_max_banner"));

            // 在线参数 新max横幅实例是否启用
            new_max_banner_object = TextUtils.equals("1", config.customParams.get("new_max_banner_object"));

            // This holds the explore coefficient read from
            // "set_fixed_price". A value above 0 turns exploring on.
            coefficient = CommonUtils.toDouble(config.customParams.get("set_fixed_price"), 0);// 设置max固价，系数

            continueExplore = TextUtils.equals("1", config.customParams.get("continue_explore"));

            // Missing or unparsable values give -1, meaning no floor.
            exploreFloor = CommonUtils.toDouble(config.customParams.get("explore_floor"), -1);
        }

        // With exploring on, MAX banner distributions are removed in place from both distribution
        // lists of config and kept in maxExploreList.
        if (coefficient > 0) {
            List<PlatDistribConfig> maxTemp = new ArrayList<>();
            for (Iterator<PlatDistribConfig> iterator = config.adPlatDistribConfigs.iterator() ;
                 iterator.hasNext();  ) {
                PlatDistribConfig platDistribConfig = iterator.next();
                if (platDistribConfig != null && MaxBidManager.getInstance().getRealPlatId(platDistribConfig.platId) == BannerPlatUtils.MAX_BANNER_PLAT_ID){
                    iterator.remove();
                    maxTemp.add(platDistribConfig);
                }
            }
            for (Iterator<PlatDistribConfig> iterator = config.outAdPlatDistribConfigs.iterator() ;
                 iterator.hasNext();  ) {
                PlatDistribConfig platDistribConfig = iterator.next();
                if (platDistribConfig != null && MaxBidManager.getInstance().getRealPlatId(platDistribConfig.platId) == BannerPlatUtils.MAX_BANNER_PLAT_ID){
                    iterator.remove();
                    maxTemp.add(platDistribConfig);
                }
            }

            maxExploreList.clear();
            // If neither list held a MAX entry, exploring is switched off by zeroing the
            // coefficient.
            if (!maxTemp.isEmpty()) {
                maxExploreList.addAll(maxTemp);
            } else {
                coefficient = 0;
            }
        } else {
            maxExploreList.clear();
        }
        this.exploreCoefficient = coefficient;
        // Keeps rotaExplorePlat at -1 whenever exploring is off.
        if(!this.isStartExplore()) {
            this.rotaExplorePlat.set(-1);
        }
    }

    /**
     * Returns newAdapter unless it is a MAX adapter with the same hashCode as the showing one;
     * then the old-pool instance is used if it differs, otherwise the new-pool instance if that
     * differs, otherwise newAdapter. Null inputs return newAdapter unchanged.
     */
    protected AdPlatAdapter checkLoadAdapter(AdPlatAdapter showAdapter, AdPlatAdapter newAdapter){
        AdPlatAdapter showLoadAdapter = newAdapter;

        if (showAdapter == null || newAdapter == null) {
            return showLoadAdapter;
        }

        int platId = newAdapter.getAdPlatId();
        int adapterHashCode = newAdapter.hashCode();
        if (BannerPlatUtils.isMaxBannerRealPlatId(platId) && showAdapter.hashCode() == adapterHashCode) {
            AdPlatAdapter old_platId_object = mPlatIdAdapters.get(platId);
            AdPlatAdapter new_platId_object = mNewPlatIdAdapters.get(platId);
            if (old_platId_object != null && old_platId_object.hashCode() != adapterHashCode) {
                showLoadAdapter = old_platId_object;
            } else if (new_platId_object != null && new_platId_object.hashCode() != adapterHashCode) {
                showLoadAdapter = new_platId_object;
            }
        }

        return showLoadAdapter;
    }

    /**
     * 展示调用，还从重建的max平台里面获取
     */
    protected AdPlatAdapter getTryShowBestPriceCacheBanner(HashMap<Integer, AdPlatAdapter> retryBidAdapter) {
        // With forced MAX showing, the highest-priced cached MAX ad is returned at once, with no
        // win or loss notices. Equal prices share one key, so only one of them is kept.
        if (force_show_undertake_max_banner == true) {
            // 如果开启了强制展示max重新创建的平台，从缓存获取
            ConcurrentSkipListMap<Double, AdPlatAdapter> maxLevel = new ConcurrentSkipListMap<Double, AdPlatAdapter>();
            for (AdPlatAdapter cacheBanner : cacheBannerAdapters.values()) {
                // 遍历出缓存中的max广告
                if (BannerPlatUtils.isMaxBannerRealPlatId(cacheBanner.getAdPlatId())){
                    maxLevel.put(cacheBanner.getAdPrice(),cacheBanner);
                }
            }

            if (!maxLevel.isEmpty()) {
                //最后再取最高值的展示
                return maxLevel.get(maxLevel.lastKey());
            }
        }

        // Otherwise a single pass picks the best cached ad. Prices count directly; ties follow
        // bid-type rules. An empty cache returns null.
        double bestPrice = 0;
        AdPlatAdapter bestAdapter = null;
        for (AdPlatAdapter cacheBanner : cacheBannerAdapters.values()) {
            // Exploring bidding ads are marked as joined to show comparison, which
            // canRequestBidBanner later uses to replace them.
            if (cacheBanner.isBidding() && cacheBanner.isBannerBiddingRetry()) {
                //竞价成功的标记参与轮询标记
                cacheBanner.setJoinShowComparePrice(true);
            }
            // The first entry in iteration order becomes the best so far.
            if (bestAdapter == null) {
                bestPrice = cacheBanner.getAdPrice();
                bestAdapter = cacheBanner;
                continue;
            }

            if (bestPrice > cacheBanner.getAdPrice()) {
                //接入方式 走二价展示时需要将价格修改回去
                if (cacheBanner.isRequestAndLoad() && cacheBanner.isBannerBiddingRetry()) {
                    cacheBanner.receiveBidResult(false, bestPrice, "wtf",new HashMap<>());
                    cacheBannerAdapters.remove(cacheBanner.getAdPlatId()); // 移除旧的对象
                    retryBidAdapter.put(cacheBanner.getAdPlatId(), cacheBanner);
                }
                continue;
            } else if (bestPrice == cacheBanner.getAdPrice()) {
                // 同价时按竞价类型决定是否保留当前最优广告
                if ((!cacheBanner.isBidding() || cacheBanner.isC2SBidding())
                        && ((bestAdapter.isBidding() && !bestAdapter.isC2SBidding())
                        || ((!cacheBanner.isC2SBidding() || cacheBanner.isRequestAndLoad())
                        && ((bestAdapter.isC2SBidding() && !bestAdapter.isRequestAndLoad())
                        || (!cacheBanner.isRequestAndLoad() && bestAdapter.isRequestAndLoad()))))) {
                    // On a tie the current best is kept only when the candidate is non-bidding or
                    // C2S. Example: best S2S at 0.5 and candidate C2S at 0.5 keeps the S2S ad. A
                    // bidding non-C2S candidate always takes the tie.
                    continue;
                }
                bestPrice = cacheBanner.getAdPrice();
                bestAdapter = cacheBanner;
            } else {
                bestPrice = cacheBanner.getAdPrice();
                bestAdapter = cacheBanner;
            }
        }

        if (bestAdapter != null) {
            // A winning request-and-load exploring ad is told it won at its own price.
            if (bestAdapter.isRequestAndLoad() && bestAdapter.isBannerBiddingRetry()) {
                bestAdapter.receiveBidResult(true, bestPrice, "",new HashMap<>());
            }
        }

        return bestAdapter;
    }

    /**
     * Returns null as written; getDAUAdsAdapter and setBidRequestConfig then treat the platform as
     * having no adapter.
     */
    public AdPlatAdapter newDAUAdsdapter(Class<?> claz,PlatDistribConfig distrib) {
        return null;
    }

    // 判断根据当前广告对象是否要继续探索
    protected boolean isStartSerialExploreLogic() {
        // Exploring goes on while either value is unset (negative) or the last explored price
        // shown is below the floor. Example: floor 0.8 with last 0.5 gives true; last 1.0 gives
        // false.
        return lastShowExplorePrice < 0 || exploreFloor < 0 || lastShowExplorePrice < exploreFloor;
    }

    protected boolean isStartExplore() {
        // Exploring is on only for a positive coefficient, which upDateOnlineParameterConfig
        // allows only when MAX entries were found.
        return exploreCoefficient > 0;
    }

    protected void onC2SBidPrice(@NonNull AdPlatAdapter adapter) {
        // Request-and-load or non-exploring adapters load at once with no price check.
        if (adapter.isRequestAndLoad() || !adapter.isBannerBiddingRetry()) {
            adapter.handle(0);
            return;
        }
        Double cacheBestPrice = getCacheBannerBestPrice();
        // Same rule as the remote callbacks, but against the cached best only. A tie wins, and an
        // empty cache (0.0) lets any non-negative price through.
        if (adapter.getAdPrice() >= cacheBestPrice) {
            // 探索的平台 并且 出价大于缓存最大值
            adapter.receiveBidResult(true, adapter.getAdPrice(), "", new HashMap<>());
            adapter.handle(0);
        } else {
            adapter.receiveBidResult(false, cacheBestPrice, "wtf", new HashMap<>());
            // The losing exploring adapter is freed from the in-flight map without loading.
            requestBannerPlatIdAdapters.remove(adapter.getAdPlatId());
        }
    }


    protected void checkBannerAllRequestFail() {

    }

    /**
     * 记录横幅请求结果，失败时累计连续失败次数
     */
    protected void recordBannerRequestResult(boolean loadStatus, int platId) {
        // Success resets both the failure count and the pending skips for the platform.
        if(loadStatus)
        {
            consecutiveRequestFailCount.put(platId,0);
            requestSkipCount.put(platId,0);
        }else {
            int count = 0;
            Integer failCount = consecutiveRequestFailCount.get(platId);
            if (failCount != null) {
                count = failCount;
            }

            // Failures are counted per platform id, starting from 0 when there is no entry yet.
            consecutiveRequestFailCount.put(platId,++count);
            // Once the count reaches the threshold, skips are 2 to the power of (count minus
            // threshold). Example with threshold 3: failures 1 and 2 give 0, the 3rd gives 1, the
            // 4th gives 2 and the 5th gives 4. Each failure overwrites the pending skips rather
            // than adding to them.
            if (request_banner_fail_interval_count > 0 && request_banner_fail_interval_count <= count) {
                int skipCount = (int) Math.max(0, Math.pow(2, (count-request_banner_fail_interval_count)));
                requestSkipCount.put(platId,skipCount);
            } else {
                // Below the threshold, or with the rule off (0), any pending skips are cleared.
                requestSkipCount.put(platId,0);
            }
        }
    }
}
