/*
 * Runs a bidding round across the ad platforms configured for one ad zone. It builds an adapter
 * per allowed platform config, files each adapter by bidding type (S2S, BKS or C2S), and starts
 * all three kinds of bid on a pool thread. That thread waits on a three-count latch, bounded by
 * the bid timeout, and then loads the highest-priced adapter. In explore mode, configs with a
 * nonzero floor price are grouped by base platform id and handed to an ExploreBidManager, while
 * zero-floor configs bid directly here. The shared in-flight and cache maps stop a platform from
 * being requested twice, and isStartRequestBid blocks overlapping rounds. setBidConfig must run
 * before setRequestBid or startBidExplore, because it fills platConfigs and platIdList and creates
 * the explore manager.
 */
package com.ads.controllers;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.utils.CommonUtils;
import com.jh.adapters.AdPlatAdapter;
import com.jh.biddingkit.remote.RemoteBidCallback;
import com.jh.biddingkit.remote.RemoteBidRequest;
import com.jh.biddingkit.utils.ThreadPoolUtils;
import com.jh.controllers.bid.ExploreBidManager;
import com.jh.utils.AdsCountLimiter;
import com.jh.utils.MaxBidManager;
import com.jh.utils.TimeTaskManager;
import com.utils.AdsBidType;
import bidgroup.PlatBidGroup;
import bidding.BidRequest;
import bidding.BidResult;
import adconfig.AdzConfig;
import adconfig.BidPlatConfig;
import adconfig.PlatDistribConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DAUClusterBidController extends BaseBidController2 {
    private static final String TAG = "DAUClusterBidController";
    /**
     * Adapters that reported a bid this round, kept in descending price order by sortList. It is
     * wrapped in a synchronized list in the constructor because the pool task and the notification
     * methods both read and change it.
     */
    List<AdPlatAdapter> sortedBids;
    /**
     * Configs that bid directly this round: all of config.bidPlatVirIds in normal mode, or only
     * the zero-floor ones in explore mode.
     */
    private List<BidPlatConfig> platConfigs;
    private ExploreBidManager mExploreBidManager;
    /**
     * Platform ids of platConfigs. Notification methods check it to decide whether an adapter
     * belongs to direct bidding or to the explore manager.
     */
    private List<Integer> platIdList;


    /**
     * Adapters for the current round, keyed by platform id and split by bidding type. clearCache
     * empties these maps at the start of each round.
     */
    ConcurrentHashMap<Integer,AdPlatAdapter> bksAdapters = new ConcurrentHashMap<>();
    ConcurrentHashMap<Integer,AdPlatAdapter> s2sAdapters = new ConcurrentHashMap<>();
    ConcurrentHashMap<Integer,AdPlatAdapter> c2sAdapters = new ConcurrentHashMap<>();

    /**
     * Platforms with a request in flight, which canRequestBid skips. C2S adapters are added when
     * created and S2S/BKS adapters when they win in loadAdapter. Entries are released in
     * onBidSuccess (C2S) or notifyBidLoadComplete.
     */
    protected ConcurrentHashMap<Integer,AdPlatAdapter> requestPlatIdAdapters = new ConcurrentHashMap<>();
    /**
     * Adapters holding a cached ad. This map is also passed to the explore manager. clearCache
     * does not finish these adapters, and removeBidCache and checkApiParameter prune them.
     */
    protected ConcurrentHashMap<Integer,AdPlatAdapter> cacheAdapters = new ConcurrentHashMap<>();
    /**
     * One count each for the S2S, BKS and C2S shares. It is created inside the pool task and set
     * to null after the wait, so every countDown is guarded by a null check.
     */
    private CountDownLatch countDownLatch;
    /**
     * Explore groups from the previous configurationGroup call. New groups with the same base id
     * take over their state through resetExplore.
     */
    private Map<Integer,PlatBidGroup> mGroupedMap = new HashMap<>();
    /// 探价上浮系数，小于1时取默认值1.1
    private double mBidUpExplore = 1.1;
    /**
     * Bid timeout in seconds, replaced by config.bidTimeOut. It is multiplied by 1000 wherever
     * milliseconds are needed.
     */
    protected double mBidRequestOutTime = 10;

    /**
     * Price handed to the explore manager by startBidExplore. It is set by saveExploratoryPrice.
     */
    protected double mExploratoryPrice;

    /// 开关
    private boolean isBidExplore;
    /**
     * Read from bid_custom_explore. Besides turning on explore mode, it makes groupingSamePlat
     * mark each group's custom-floor support.
     */
    private boolean isBidCustomExplore;

    /**
     * Volatile because the pool task clears it while caller threads read it in setRequestBid.
     */
    public volatile boolean isStartRequestBid = false;

    public DAUClusterBidController() {
        sortedBids = Collections.synchronizedList(new ArrayList<AdPlatAdapter>());
    }


    /**
     * Creates and files an adapter for each config that passes canRequestBid. The single-config
     * overload below does the filing by bidding type.
     */
    private void addBidAdapters(List<BidPlatConfig> bidConfigs) {
        for (int j = 0; j < bidConfigs.size(); j++) {
            BidPlatConfig platConfig = bidConfigs.get(j);
            boolean canRequestBid = canRequestBid(platConfig);
            if (canRequestBid){
                addBidAdapters(platConfig);
            }
        }
    }


    /**
     * 判断是否可以请求该平台
     */
    private boolean canRequestBid(BidPlatConfig bidConfig) {

        // A platform already in flight is skipped so it is never requested twice at once.
        if (requestPlatIdAdapters.containsKey(bidConfig.platformId)) {
            return false;
        }
        boolean isLimit = requestLimit(bidConfig);
        if (isLimit) {
            return false;
        }

        // A cached platform stays cached and is skipped when Bidding_Retry is "1". Otherwise its
        // cache entry is dropped and it bids again.
        if (cacheAdapters.containsKey(bidConfig.platformId)) {
            String value = bidConfig.customParams.get("Bidding_Retry");
            if (TextUtils.equals(value, "1")) {
                return false;
            }
            cacheAdapters.remove(bidConfig.platformId);
        }
        return true;
    }


    /**
     * Runs on the pool thread after the latch wait. The list is sorted in descending order, so a
     * non-positive price at index 0 means nobody bid a valid price. isStartRequestBid is cleared
     * on every path so that the next round can start.
     */
    private void checkBiddingComplete() {
        if (sortedBids.size() == 0) {
            isStartRequestBid = false;
            return;
        }
        if (sortedBids.get(0).getAdPrice() > 0) {
            AdPlatAdapter maxAdapter = sortedBids.get(0);
            maxAdapter.notifyBidPriceHeigh();
            comparePrice(maxAdapter);
        }
        isStartRequestBid = false;
    }


    /**
     * 清除缓存的数据，取消没在此次请求的
     */
    private void clearCache() {
        // Must run before addBidAdapters, or the adapters just filed for this round would be wiped
        // from the type maps.
        s2sAdapters.clear();
        c2sAdapters.clear();
        bksAdapters.clear();
        Iterator<AdPlatAdapter> iterator = sortedBids.iterator();
        while (iterator.hasNext()) {
            AdPlatAdapter adapter = iterator.next();
            // Adapters from the last round are finished only if they neither hold a cached ad nor
            // have a request in flight. Every entry leaves the list either way.
            if (adapter != null && !cacheAdapters.containsKey(adapter.getAdPlatId())
                    && !requestPlatIdAdapters.containsKey(adapter.getAdPlatId())) {
                adapter.finish();
            }
            iterator.remove();
        }
    }

    /**
     * selectAdapter returns null in this class, so the else branch runs unless a subclass
     * overrides it. Losers are told the higher of the two prices. For example, with top 2.0 and
     * competitor 3.5, the other bidders hear 3.5 and the top adapter loses to the competitor's
     * platform id.
     */
    private void comparePrice(AdPlatAdapter maxAdapter) {
        AdPlatAdapter againMaxAdapter = selectAdapter();
        if(againMaxAdapter != null){
            double maxPrice = Math.max(maxAdapter.getAdPrice(), againMaxAdapter.getAdPrice()) ;
            notifyBidResult(maxPrice);
            if (maxAdapter.getAdPrice() >= againMaxAdapter.getAdPrice()) {
                loadAdapter(maxAdapter);
                // A direct winner makes the cached direct-bid adapters losers, so they are dropped
                // from the cache.
                removeBidCache();
            } else {
                // Cached direct-bid adapters are dropped only when the competitor is not a
                // direct-bid platform.
                if(! platIdList.contains(againMaxAdapter.getAdPlatId())){
                    removeBidCache();
                }
                String winPlatId = CommonUtils.toStringValue(againMaxAdapter.getAdPlatId());
                HashMap<String,Object> map = new HashMap<>();
                maxAdapter.receiveBidResult(false, againMaxAdapter.getAdPrice(), winPlatId, map);
            }

        }else{
            notifyBidResult(maxAdapter.getAdPrice());
            loadAdapter(maxAdapter);
        }
    }


    private void loadAdapter(AdPlatAdapter adapter) {
        // S2S and BKS winners are marked as loading here. C2S ones were marked when created.
        // notifyBidLoadComplete releases them.
        if(adapter.getBiddingType() == AdsBidType.S2S || adapter.getBiddingType() == AdsBidType.BKS){
            requestPlatIdAdapters.put(adapter.getAdPlatId(),adapter);
        }
        // handle(0) starts loading the ad only after the adapter has been told it won at its own
        // price.
        adapter.receiveBidResult(true, adapter.getAdPrice(), "", null);
        adapter.handle(0);
    }


    /**
     * Removes only cached adapters whose platform bids directly. Cached explore-group adapters
     * stay. ConcurrentHashMap's value iterator supports remove.
     */
    private void removeBidCache() {
        for (Iterator<AdPlatAdapter> iter = cacheAdapters.values().iterator(); iter.hasNext(); ) {
            AdPlatAdapter adapter = iter.next();
            if (adapter != null) {
                if(platIdList.contains( adapter.getAdPlatId())){
                    iter.remove();
                }
            }
        }
    }

    /**
     * Depends on isBidExplore, which getBidExploreParam sets, so it must run after that call in
     * setBidConfig.
     */
    private void configurationGroup() {
        if(isBidExplore == false){
            platConfigs = config.bidPlatVirIds;
            platIdList = Collections.synchronizedList(new ArrayList<Integer>());
            for (BidPlatConfig bidPlatConfig: platConfigs) {
                platIdList.add(bidPlatConfig.platformId);
            }
            log("普通模式bidding");
        }else{

            platConfigs = Collections.synchronizedList(new ArrayList<BidPlatConfig>());
            platIdList = Collections.synchronizedList(new ArrayList<Integer>());
            Map<Integer,PlatBidGroup> groupedMap = new HashMap<>();
            for (BidPlatConfig bidPlatConfig:config.bidPlatVirIds) {
                if(bidPlatConfig.floorPrice == 0){  /// 非探价
                    platConfigs.add(bidPlatConfig);
                    platIdList.add(bidPlatConfig.platformId);
                }else{
                    // Configs with a nonzero floor go to an explore group and are left out of
                    // platConfigs and platIdList.
                    groupingSamePlat(bidPlatConfig,groupedMap);
                }
            }
            // mGroupedMap is replaced only after the new map is complete, because groupingSamePlat
            // reads the old groups to carry their state forward.
            mGroupedMap = groupedMap;

            log("探价模式bidding 非探价平台 "+platIdList +" 探价组 "+ mGroupedMap);
        }
    }

    /**
     * Ids of 1000 or more are reduced by integer division by 100 so that variants share one group.
     * For example, 23501 joins group 235. Each config is stored in its group under its floor
     * price. resetExplore and setSupportCustomFloor are called once for every config added.
     */
    private void groupingSamePlat(BidPlatConfig bidPlatConfig,Map<Integer,PlatBidGroup>  groupedMap) {
        int platformId = bidPlatConfig.platformId;
        if(platformId >= 1000){
            platformId = platformId/100;
        }
        if(!groupedMap.containsKey(platformId)){  /// 没有该分组
            groupedMap.put(platformId,new PlatBidGroup(platformId));
        }
        if (mGroupedMap.containsKey(platformId)) {
            groupedMap.get(platformId).resetExplore(mGroupedMap.get(platformId));
        }
        groupedMap.get(platformId).addPlatConfig(bidPlatConfig.floorPrice, bidPlatConfig);
        if (isBidCustomExplore) {
            boolean isCustom = isSupportCustomFloor(bidPlatConfig);
            groupedMap.get(platformId).setSupportCustomFloor(isCustom);
        }
    }

    /**
     * S2S and BKS platforms always support a custom floor. Other platforms support it only when
     * their base id, after the same division by 100, is 235 or 859; for example, 85902 gives 859
     * and returns true.
     */
    private boolean isSupportCustomFloor(BidPlatConfig bidPlatConfig) {
        AdsBidType adsBidType = getPlatIdBidType(bidPlatConfig.platformId);
        boolean isCustom = false;
        if (adsBidType == AdsBidType.S2S || adsBidType == AdsBidType.BKS) {
            isCustom = true;
        } else {
            int platId = bidPlatConfig.platformId;
            if(platId >=1000){
                platId = platId/100;
            }
            if (platId == 235 || platId == 859) {
                isCustom = true;
            }
        }
        return isCustom;
    }

    /**
     * The body is empty, so every log call in this class produces no output.
     */
    private void log(String s) {
    }

    /**
     * Records the shown price and counts consecutive non-API shows: an API show resets the count
     * to 0, and a negative count is left unchanged. When any API show throttle is configured,
     * cached API-platform adapters are removed and marked as failed.
     */
    public void checkApiParameter(@NonNull AdPlatAdapter curAdapter) {
        showPrice = curAdapter.getAdPrice();
        if (MaxBidManager.getInstance().isApiAdsPlat(curAdapter.getAdPlatId())) {
            nonApiShowCount = 0;
        } else {
            if (nonApiShowCount >= 0) {
                nonApiShowCount++;
            }
        }
        boolean isShowDelay = false;
        if (config.adzType == 4) {
            // The delay is given in seconds. For example, "0.5" becomes 500 ms. A missing value
            // becomes -1000, which does not count as a delay.
            long showDelay = CommonUtils.toLong(CommonUtils.toDouble(config.customParams.get("api_show_delay"), -1.0) * 1000, -1L);
            isShowDelay = showDelay > 0;
        }
        if (isShowDelay || CommonUtils.toInt(this.config.customParams.get("api_show_interval"), -1) > 0 ||
                CommonUtils.toDouble(this.config.customParams.get("api_show_multiple"), -1.0) > 0) {
            for (Iterator<Map.Entry<Integer, AdPlatAdapter>> iter = cacheAdapters.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<Integer, AdPlatAdapter> entry = iter.next();
                Integer platAdId = entry.getKey();
                AdPlatAdapter adapter = entry.getValue();
                if (MaxBidManager.getInstance().isApiAdsPlat(platAdId)) {
                    // The two-argument remove succeeds only if the entry still maps to this
                    // adapter, so an entry replaced concurrently is not marked as failed.
                    boolean isRemove = cacheAdapters.remove(platAdId, adapter);
                    if (isRemove) {
                        adapter.setLoadFail();
                        log(" cacheAdapters remove cache " + platAdId);
                    }
                }
            }

        }
    }

    /**
     * Finishes the closing adapter only if it is still bidding. A new round and exploration start
     * unless requests are paused for lack of network.
     */
    public void closeBid(AdPlatAdapter curAdapter) {
        if (curAdapter != null) {
            if (curAdapter.isBidding()) {
                curAdapter.finish();
            }
        }
        if (!TimeTaskManager.getInstance().isStopRequestWithNoNet()) {
            setRequestBid();
            startBidExplore(); /// 开启竞价探价
        }
    }

    public void notifyBidLoadComplete(AdPlatAdapter adapter,boolean needExplore) {
            // In explore mode only direct-bid platforms are released here. Any other adapter is
            // forwarded with needExplore to the explore manager.
            if (isBidExplore) {
                if(platIdList.contains(adapter.getAdPlatId())){
                    requestPlatIdAdapters.remove(adapter.getAdPlatId());
                }else{
                    if(mExploreBidManager != null){
                        mExploreBidManager.notifyRequestCompletion(adapter,needExplore);
                    }
                }
            }else{
                requestPlatIdAdapters.remove(adapter.getAdPlatId());
            }
    }

    public void notifyBidResult(double maxPrice) {
        // Starts at index 1 to skip the top bidder. Every other positively priced adapter receives
        // a loss notice carrying maxPrice and the top adapter's platform id.
        if(sortedBids.size() == 0){ return;}
        List<AdPlatAdapter> bidList = sortedBids;
        for (int i = 1; i < bidList.size(); i++) {
            AdPlatAdapter curPlatAdapter = bidList.get(i);
            if (curPlatAdapter.getAdPrice() <= 0) {
                continue;
            }
            String winPlatId = CommonUtils.toStringValue(bidList.get(0).getAdPlatId());
            HashMap<String, Object> map = new HashMap<>();
            curPlatAdapter.receiveBidResult(false, maxPrice, winPlatId, map);
        }
    }

    /**
     * 竞价成功
     *
     * @param bidSuccessEntity 竞价成功的广告对象
     */
    public void notifyBidSuccess(AdPlatAdapter bidSuccessEntity) {
        if (isBidExplore) {
            // Direct-bid platforms join the sorted list. Explore-group platforms are passed to the
            // explore manager instead.
            if (platIdList.contains(bidSuccessEntity.getAdPlatId())) {
                ///  可以直接出价竞争
                onBidSuccess(bidSuccessEntity);
            } else {
                if(mExploreBidManager != null){
                    mExploreBidManager.notifyBidCompletion(bidSuccessEntity);
                }
            }
        } else {
            onBidSuccess(bidSuccessEntity);
        }
    }

    public void onBidSuccess(AdPlatAdapter bidSuccessEntity) {
        // Adds the adapter at most once, then re-sorts the list. For a C2S adapter it also
        // releases the in-flight mark and counts the C2S entries. When that count reaches the
        // number of C2S adapters this round, the latch's C2S share is counted down; for example,
        // with two C2S adapters this happens after the second one reports.
        if (!sortedBids.contains(bidSuccessEntity)) {
            sortedBids.add(bidSuccessEntity);
            sortList(sortedBids);
        }
        if(bidSuccessEntity.getBiddingType() == AdsBidType.C2S){
            requestPlatIdAdapters.remove(bidSuccessEntity.getAdPlatId());
            int c2sCount = 0;
            for (int i = 0; i < sortedBids.size(); i++) {
                boolean isC2S = sortedBids.get(i).getBiddingType() == AdsBidType.C2S;
                if(isC2S){
                    c2sCount++;
                }

            }
            if(c2sCount >= c2sAdapters.size() && countDownLatch != null){
                countDownLatch.countDown();
            }
        }
    }


    /**
     * Returns true when AdsCountLimiter reports the platform's count limit reached, or when
     * MaxBidManager reports that the request interval, cast to int, has not passed.
     */
    public boolean requestLimit(BidPlatConfig bidPlatConfig) {
        boolean requestMaxNum = !AdsCountLimiter.getInstance().canReqMaxNum(this.config, bidPlatConfig.timesLimit, bidPlatConfig.platformId);
        if (requestMaxNum) {
            log(" 达到四类限制：" + bidPlatConfig.platformId + " 跳过该平台");
            return true;
        } else {
            boolean result = MaxBidManager.getInstance().canReqInterAd(bidPlatConfig.platformId, config.adzType,
                    config.adzId, (int) bidPlatConfig.reqInter);
            if (!result) {
                log("达到请求间隔限制，跳过该平台 " + bidPlatConfig.platformId);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null here, which comparePrice treats as having no competitor.
     */
    public AdPlatAdapter selectAdapter() {
        return null;
    }

    /**
     * The order of steps matters: the timeout, then the explore flags, then grouping that depends
     * on those flags, and finally the manager, which needs the new groups. With a null config, the
     * manager is still created or reset using the previous flags.
     */
    public void setBidConfig() {
        if(this.config != null){
            mBidRequestOutTime = this.config.bidTimeOut;
            getBidExploreParam();
            configurationGroup();
        }
        createExploreBidManager();
    }

    public boolean isNoBidConfig(){
        if(this.config == null || platConfigs == null || platConfigs.size() == 0){
            return true;
        }
        return false;
    }


    /**
     * The flag is set before any work so that a second call returns at once. Adapter creation runs
     * on the caller thread, and the bid requests and the wait run on the pool.
     */
    public void setRequestBid() {
        if (this.isStartRequestBid || isNoBidConfig()) {
            return;
        }
        isStartRequestBid = true;
        clearCache();

        addBidAdapters(platConfigs);

        ThreadPoolUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // One count for each bidding type. An empty type counts down at once, and a
                // non-empty one counts down when its callback or onBidSuccess finishes.
                countDownLatch = new CountDownLatch(3);
                ConcurrentHashMap<Integer, BidRequest> s2sRequestBidder = new ConcurrentHashMap<>();
                createRequestBidder(s2sAdapters, s2sRequestBidder);
                if (s2sRequestBidder.isEmpty() && countDownLatch != null) {
                    countDownLatch.countDown();
                }

                ConcurrentHashMap<Integer, BidRequest> bksRequestBidder = new ConcurrentHashMap<>();

                createRequestBidder(bksAdapters, bksRequestBidder);
                if (bksRequestBidder.isEmpty() && countDownLatch != null) {
                    countDownLatch.countDown();
                }
                if (c2sAdapters.isEmpty()) {
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                    }
                } else {
                    startRequestC2SBid();
                }
                if(! s2sRequestBidder.isEmpty()){
                    startS2SRemoteBid(s2sRequestBidder,AdsBidType.S2S);
                }

                if(! bksRequestBidder.isEmpty()){
                    startBKSRemoteBid(bksRequestBidder,AdsBidType.BKS);
                }

                try {
                    // Waits at most the timeout plus one second; for example, 10 s gives 11000 ms,
                    // which is also the fallback. The round then settles with whatever bids have
                    // arrived.
                    countDownLatch.await(CommonUtils.toLong(mBidRequestOutTime * 1000 + 1000, 11000L), TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                checkBiddingComplete();
                // Set to null so that callbacks arriving late skip the countDown.
                countDownLatch = null;

            }
        });
        // Runs on the caller thread, without waiting for the pool task.
        reportBidderRequest();
    }

    /**
     * An adapter that returns no BidRequest is left out, so the request map can be empty even when
     * adapters exist.
     */
    private void createRequestBidder(ConcurrentHashMap<Integer, AdPlatAdapter> adapters,
                                       ConcurrentHashMap<Integer, BidRequest> requestBidder){
        for (Map.Entry<Integer, AdPlatAdapter> entry : adapters.entrySet()) {
            Integer key = entry.getKey();
            AdPlatAdapter value = entry.getValue();
            BidRequest bidRequest = value.handleBidder();
            if (bidRequest != null) {
                requestBidder.put(key, bidRequest);
            }
        }
    }

    /**
     * The explore manager shares the in-flight and cache maps, so it sees and changes the same
     * entries. An existing instance is reconfigured rather than rebuilt, and normal mode drops it.
     */
    private void createExploreBidManager() {
        if(isBidExplore){
            if(mExploreBidManager == null){
                mExploreBidManager = new ExploreBidManager(mGroupedMap, requestPlatIdAdapters,
                        cacheAdapters,mBidRequestOutTime, this,AdType,isBidCustomExplore, mBidUpExplore);
            }else{
                mExploreBidManager.resetConfig(mGroupedMap,mBidRequestOutTime,this.isBidCustomExplore, mBidUpExplore);
            }
        }else{
            mExploreBidManager = null;
        }
    }

    /**
     * Sends every S2S request in one remote call. Results are routed to adapters by their parsed
     * platform id, and an id of 0 or one that cannot be parsed is ignored. Every requested
     * platform still without a positive price then records a failed receipt, and the S2S share of
     * the latch is counted down once.
     */
    private void startS2SRemoteBid(ConcurrentHashMap<Integer, BidRequest> bidRequestBidder, AdsBidType type) {
        RemoteBidRequest bidRequest = new RemoteBidRequest(bidRequestBidder, type, mBidRequestOutTime);
        bidRequest.startRemoteAction(new RemoteBidCallback() {
            @Override
            public void onAuctionBack(List<BidResult> bidResults) {
                // The requested ids are copied before the results are walked, so platforms that
                // returned no result are also checked.
                List<Integer> platIds = new ArrayList<>(bidRequestBidder.keySet());
                if(bidResults != null){
                    for (int i = 0; i < bidResults.size(); i++) {
                        BidResult bidResult = bidResults.get(i);
                        if(bidResult != null){
                            int platId = CommonUtils.toInt(bidResult.getPlatformId(), 0);
                            if(platId != 0){
                                AdPlatAdapter adapter = s2sAdapters.get(platId);
                                if(adapter != null){
                                    adapter.onBidResult(bidResult);
                                }
                            }
                        }
                    }
                }
                for (Integer platId : platIds) {
                    AdPlatAdapter adapter = s2sAdapters.get(platId);
                    if(adapter != null){
                        if(adapter.getAdPrice() <= 0){
                            adapter.recordAdReqInterReceiveMessage(false);
                        }
                    }
                }
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        });
    }

    /**
     * Same flow as the S2S path, but it uses startBKSRemoteAction and routes results to
     * bksAdapters.
     */
    private void startBKSRemoteBid(ConcurrentHashMap<Integer, BidRequest> bidRequestBidder, AdsBidType type) {
        RemoteBidRequest bidRequest = new RemoteBidRequest(bidRequestBidder, type, mBidRequestOutTime);
        bidRequest.startBKSRemoteAction(new RemoteBidCallback() {
            @Override
            public void onAuctionBack(List<BidResult> bidResults) {
                List<Integer> platIds = new ArrayList<>(bidRequestBidder.keySet());
                if(bidResults != null){
                    for (int i = 0; i < bidResults.size(); i++) {
                        BidResult bidResult = bidResults.get(i);
                        if(bidResult != null){
                            int platId = CommonUtils.toInt(bidResult.getPlatformId(), 0);
                            if(platId != 0){
                                AdPlatAdapter adapter = bksAdapters.get(platId);
                                if(adapter != null){
                                    adapter.onBidResult(bidResult);
                                }
                            }
                        }
                    }
                }
                for (Integer platId : platIds) {
                    AdPlatAdapter adapter = bksAdapters.get(platId);
                    if(adapter != null){
                        if(adapter.getAdPrice() <= 0){
                            adapter.recordAdReqInterReceiveMessage(false);
                        }
                    }
                }
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        });
    }

    private void startRequestC2SBid() {
        for (Map.Entry<Integer, AdPlatAdapter> entry : c2sAdapters.entrySet()) {
            AdPlatAdapter adapter = entry.getValue();
            boolean isRequested = adapter.isRequestingC2SInstanceAds();
            if(isRequested){
                // 该c2s平台正在请求实例广告，省去请求，直接以0价通知竞价成功
                adapter.setBidAdPrice(0);
                notifyBidSuccess(adapter);
            }else{
                // The return value is ignored here. Unlike S2S and BKS, no BidRequest is collected
                // for C2S.
                adapter.handleBidder();
            }
        }

    }

    /**
     * Files the adapter under its bidding type. A C2S adapter is also marked in flight at once,
     * and an adapter of any other type is discarded.
     */
    private void addBidAdapters(BidPlatConfig bidConfig) {
        AdPlatAdapter adapter = createBidAdapter(bidConfig);
        if (adapter != null) {
            AdsBidType type = adapter.getBiddingType();
            if (type.equals(AdsBidType.S2S)) {
                s2sAdapters.put(bidConfig.platformId, adapter);
            } else if (type.equals(AdsBidType.C2S)) {
                c2sAdapters.put(bidConfig.platformId, adapter);
                requestPlatIdAdapters.put(bidConfig.platformId,adapter);
            } else if (type.equals(AdsBidType.BKS)) {
                bksAdapters.put(bidConfig.platformId, adapter);

            }
        }
    }

    /**
     * With openRtb equal to 1, the class is chosen by material and zone type and the bid type is
     * always S2S. Otherwise both come from the platform id. It returns null when no class is found
     * or construction fails, and the timeout is set in milliseconds, so 10 s gives 10000.
     */
    public AdPlatAdapter createBidAdapter(BidPlatConfig bidConfig) {
        Class<?> cls;
        if (bidConfig.openRtb == 1) {
            cls = getClassByOrtbMaterial(bidConfig.materialType, bidConfig.adzType);
        } else {
            cls = getClassByBidAdPlatId(bidConfig.platformId);
        }

        if (cls == null) {
            return null;
        }
        AdsBidType bidType = bidConfig.openRtb == 1 ? AdsBidType.S2S : getPlatIdBidType(bidConfig.platformId);
        PlatDistribConfig platDistribConfig = new PlatDistribConfig();

        platDistribConfig.platId = bidConfig.platformId;
        platDistribConfig.rate = CommonUtils.convertRate(bidConfig.rate);
        platDistribConfig.adIdVals = bidConfig.adIdVals;
        platDistribConfig.admobPlatVirIds = bidConfig.platVirIds;
        platDistribConfig.timesLimit = bidConfig.timesLimit;
        platDistribConfig.showOutTime = bidConfig.showTimeOut;
        platDistribConfig.sharePercent = bidConfig.sharePercent;
        platDistribConfig.closeAutoRetry = bidConfig.closeAutoRetry;
        platDistribConfig.platType = bidConfig.platType;
        platDistribConfig.reqInter = bidConfig.reqInter;
        platDistribConfig.adzPlat = bidConfig.adzPlat;
        platDistribConfig.customParams = bidConfig.customParams;
        AdPlatAdapter adapter = newDAUAdsdapter(cls, platDistribConfig);
        if (adapter == null) {
            return null;
        }
        adapter.setReqOutTime(CommonUtils.doubleToInt(mBidRequestOutTime * 1000));
        adapter.setBiddingType(bidType);
        adapter.setFloorPrice(bidConfig.floorPrice);
        return adapter;
    }
    /**
     * Returns null here, so createBidAdapter yields null unless a subclass overrides this.
     */
    protected AdPlatAdapter newDAUAdsdapter(Class<?> cls, PlatDistribConfig platDistribConfig) {
        return null;
    }

    /**
     * Sorts by descending price. Collections.sort is stable, so equal prices keep their arrival
     * order. For example, 1.2, 3.0, 0 becomes 3.0, 1.2, 0. Exceptions during the sort are
     * swallowed.
     */
    private void sortList(List<AdPlatAdapter> sortedBidList) {
        if (sortedBidList.size() < 1){return;}

        try {
            Collections.sort(sortedBidList, new Comparator<AdPlatAdapter>() {
                @Override
                public int compare(AdPlatAdapter o1, AdPlatAdapter o2) {
                    int rst = 0;
                    double cpm = o1.getAdPrice() - o2.getAdPrice();
                    if (cpm > 0) {
                        rst = -1;
                    } else if (cpm == 0) {
                        rst = 0;
                    } else {
                        rst = 1;
                    }
                    return rst;
                }
            });
        } catch (Exception e) {

        }

    }


    private void getBidExploreParam() {
        isBidCustomExplore = CommonUtils.toInt(config.customParams.get("bid_custom_explore"), 0) == 1;
        boolean isBid = CommonUtils.toInt(config.customParams.get("bid_explore"), 0) == 1;
        // Explore mode needs either switch to be on and reqOpzRule to equal 777.
        isBidExplore = (isBidCustomExplore || isBid) && config.reqOpzRule == 777 ;
        double upExplore = CommonUtils.toDouble(config.customParams.get("bid_up_explore"), 1.1);
        mBidUpExplore = upExplore >= 1 ? upExplore : 1.1;
        log( "bid_explore "+ isBidExplore + " isBidCustomExplore "+isBidCustomExplore + " mBidUpExplore "+mBidUpExplore);
    }

    /**
     * The saved price is used by the next startBidExplore call.
     */
    public void saveExploratoryPrice(double price) {
        mExploratoryPrice = price;
    }

    public void onAdCloseRequest() {
    }

    /**
     * Does nothing outside explore mode or when no manager exists.
     */
    public void startBidExplore() {
        log("启动bidding探价 ");
        if (this.isBidExplore == true && mExploreBidManager != null ) {
            mExploreBidManager.startBidExplore(mExploratoryPrice);
        }
    }

}
