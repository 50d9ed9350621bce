/*
 * Runs one bidding round per setRequestBid call. Configs become adapters grouped by bid type into
 * S2S, C2S and BKS maps. A pool thread sends the server requests, starts the client bids and waits
 * on a three-count latch until each group reports or the timeout passes. The main thread then
 * takes the head of sortedAdapters, which stays sorted by price from high to low, as the winner.
 * The status field gates the steps: a round starts only from DEFAULT, LOAD_FAIL, BID_FIL or CLOSE,
 * and onBidLoad acts only in LOAD, where a failed load falls back to the next loaded C2S adapter
 * or yields to the waterfall's best adapter.
 */
package com.ads.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.common.utils.CommonUtils;
import com.jh.adapters.AdPlatAdapter;
import com.jh.biddingkit.remote.RemoteBidCallback;
import com.jh.biddingkit.remote.RemoteBidRequest;
import com.jh.biddingkit.utils.ThreadPoolUtils;
import com.jh.utils.TimeTaskManager;
import com.utils.AdsBidStatus;
import com.utils.AdsBidType;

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

import bidding.BidRequest;
import bidding.BidResult;
import adconfig.BidPlatConfig;
import adconfig.PlatDistribConfig;

public class BaseBidController extends BaseBidController2 {

    private static final String TAG = "BaseBidController";

    /**
     * Made fresh for each round with a count of 3, one per group (S2S, BKS, C2S). It is set to
     * null after the wait, and every count-down checks for null first.
     */
    private CountDownLatch countDownLatch;

    /**
     * Winner of the current round, or the adapter promoted after the winner failed to load.
     * clearCache leaves it running; closeBid and closeExploratoryBid finish it and clear it.
     */
    private AdPlatAdapter winAdapter = null;
    /**
     * Drives which calls take effect: setRequestBid, onBidLoad, GetLoadC2SBidAdapter and the is*
     * checks all branch on it.
     */
    protected AdsBidStatus status = AdsBidStatus.DEFAULT;
    /**
     * Keyed by platform id, so a second config with the same platform id replaces the earlier
     * adapter in its map.
     */
    ConcurrentHashMap<Integer, AdPlatAdapter> bkAdapters = new ConcurrentHashMap<>();
    ConcurrentHashMap<Integer, AdPlatAdapter> s2sAdapters = new ConcurrentHashMap<>();
    ConcurrentHashMap<Integer, AdPlatAdapter> c2sAdapters = new ConcurrentHashMap<>();

    /**
     * Adapters that have reported a bid result, kept sorted by price from high to low by sortList.
     * Index 0 is the winner candidate and index 1 supplies the loss price.
     */
    List<AdPlatAdapter> sortedAdapters = Collections
            .synchronizedList(new ArrayList<AdPlatAdapter>());

    /**
     * Seconds. Adapters get it in milliseconds (10.0 becomes 10000), and the latch waits one
     * second longer (11000 ms).
     */
    protected double mBidRequestOutTime = 10.0;
    private List<BidPlatConfig> bidConfigs;
    /**
     * Set when the S2S group is counted down; reset by clearCache.
     */
    private boolean isS2SBack = false;
    private boolean isBKSBack = false;

    /**
     * Reset to false by startRequestC2SBid for each C2S adapter, and set true again once all of
     * them have reported.
     */
    private boolean isC2SBack = false;


    @Override
    public void init(Context context) {
        super.init(context);
    }


    /**
     * Builds one adapter per config and files it by bid type. openRtb == 1 picks the class from
     * material and adz type and always bids S2S; otherwise the platform id decides both the class
     * and the bid type. A config is skipped when no class is found or when newDAUAdsdapter returns
     * null.
     */
    private void addBidAdapter(List<BidPlatConfig> bidConfigs) {
        for (int i = 0; i < bidConfigs.size(); i++) {
            BidPlatConfig bidConfig = bidConfigs.get(i);
            Class classByBidAdPlatId = null;

            if (bidConfig.openRtb == 1) {
                classByBidAdPlatId = getClassByOrtbMaterial(bidConfig.materialType, bidConfig.adzType);

            } else {
                classByBidAdPlatId = getClassByBidAdPlatId(bidConfig.platformId);
            }
            if (classByBidAdPlatId == null) {
                continue;
            }
            // An adapter whose bid type from getPlatIdBidType is none of S2S, C2S or BKS is still
            // built, but it is put in no map and so never bids.
            AdsBidType biddingType = AdsBidType.S2S;
            if (bidConfig.openRtb == 1) {
                biddingType = AdsBidType.S2S;
            } else {
                biddingType = getPlatIdBidType(bidConfig.platformId);
            }
            PlatDistribConfig platConfig = new PlatDistribConfig();
            platConfig.platId = bidConfig.platformId;
            // The rate goes through CommonUtils.convertRate; the other fields are copied
            // unchanged.
            platConfig.rate = CommonUtils.convertRate(bidConfig.rate);
            platConfig.adIdVals = bidConfig.adIdVals;
            platConfig.admobPlatVirIds = bidConfig.platVirIds;
            platConfig.timesLimit = bidConfig.timesLimit;
            platConfig.showOutTime = bidConfig.showTimeOut;
            platConfig.sharePercent = bidConfig.sharePercent;
            platConfig.platType = bidConfig.platType;
            platConfig.reqInter = bidConfig.reqInter;
            platConfig.adzPlat = bidConfig.adzPlat;
            platConfig.customParams = bidConfig.customParams;
            AdPlatAdapter auto = newDAUAdsdapter(classByBidAdPlatId, platConfig);

            if (auto != null) {
                // Seconds to milliseconds, e.g. 10.0 gives 10000, with 0 as the toLong fallback.
                auto.setReqOutTime(CommonUtils.toLong(mBidRequestOutTime * 1000.0, 0));
                auto.setBiddingType(biddingType);
                auto.setFloorPrice(bidConfig.floorPrice);
                if (biddingType.equals(AdsBidType.S2S)) {
                    s2sAdapters.put(bidConfig.platformId, auto);
                    // REQUEST is set as soon as one adapter is filed. With no adapters filed, the
                    // status stays as setRequestBid left it.
                    setBidStatus(AdsBidStatus.REQUEST);
                } else if (biddingType.equals(AdsBidType.C2S)) {
                    c2sAdapters.put(bidConfig.platformId, auto);
                    setBidStatus(AdsBidStatus.REQUEST);
                } else if (biddingType.equals(AdsBidType.BKS)) {
                    bkAdapters.put(bidConfig.platformId, auto);
                    setBidStatus(AdsBidStatus.REQUEST);
                }

            }
        }
    }

    /**
     * Only the head of the list can be told it won; every other adapter with a positive price is
     * told it lost. Adapters priced at zero or below get no call, including the head, and each
     * notified adapter is given the same bestPrice.
     */
    public void notifyBidResult(boolean isWin, double bestPrice) {
        if(sortedAdapters.isEmpty()){
            return;
        }
        for (int i = 0; i < sortedAdapters.size(); i++) {
            AdPlatAdapter adapter = sortedAdapters.get(i);
            if (adapter.getAdPrice() <= 0) {
                continue;
            }

            if (i == 0) {
                adapter.checkReceiveBidResult(isWin, bestPrice, "wtf", new HashMap<>());
            } else {
                adapter.checkReceiveBidResult(false, bestPrice, "wtf", new HashMap<>());
            }
        }
    }

    public void checkRequestComplete() {
    }

    /**
     * Ends a round on the main thread after the latch releases. An empty list or a non-positive
     * head price gives BID_FIL. Otherwise the head wins and takes the runner-up's platform and
     * price as its loss data, e.g. prices 2.5 and 1.8 leave the 2.5 winner with loss price 1.8,
     * and the status becomes RESULT.
     */
    private void checkBiddingComplete() {
        //没有任何填充
        if (sortedAdapters.isEmpty()) {
            setBidStatus(AdsBidStatus.BID_FIL);
            return;
        }
        //最高出价小于0或没有竞价成功结果
        if (!(sortedAdapters.get(0).getAdPrice() > 0)) {
            setBidStatus(AdsBidStatus.BID_FIL);
            return;
        }

        AdPlatAdapter winAdapter = sortedAdapters.get(0);
        setWinAdapter(winAdapter);
        // With a single result there is no runner-up, so the loss data is left as the adapter
        // already has it.
        if (sortedAdapters.size() > 1 && null != sortedAdapters.get(1)) {
            int losePlatId = sortedAdapters.get(1).getAdPlatId();
            double losePrice = sortedAdapters.get(1).getAdPrice();
            winAdapter.setLosePlat(losePlatId);
            winAdapter.setLosePrice(losePrice);
        }

        winAdapter.notifyBidPriceHeigh();

        setBidStatus(AdsBidStatus.RESULT);

    }

    /**
     * Resets the previous round before new adapters are added. Every listed adapter except the
     * winner and mShowAdapter is finished, so the ad being loaded or shown keeps running. The list
     * is emptied even of those two.
     */
    private void clearCache() {
        isBKSBack = false;
        isS2SBack = false;
        isC2SBack = false;
        s2sAdapters.clear();
        c2sAdapters.clear();
        bkAdapters.clear();
        Iterator<AdPlatAdapter> iterator = sortedAdapters.iterator();
        while (iterator.hasNext()) {
            AdPlatAdapter adapter = iterator.next();
            if (null != adapter) {
                // An adapter that is both in the list and the winner or mShowAdapter is removed
                // from the list without being finished.
                if (adapter != winAdapter && adapter != mShowAdapter) {
                    adapter.finish();
                }
            }
            iterator.remove();
        }
    }


    public void initBid(Context context) {

    }

    public void setVideoStateCallBack() {

    }


    private void log(String msg) {

    }


    /**
     * Copies the timeout and the platform list from config. With config null, the earlier values
     * stay. Until this has run with a non-empty list, isNoBidConfig reports true and setRequestBid
     * sets NOBID.
     */
    public void setBidConfig() {
        if (null != config) {
            mBidRequestOutTime = config.bidTimeOut;
            bidConfigs = config.bidPlatVirIds;
        }
    }

    /**
     * Starts a round unless one is running. Adapters are rebuilt on the calling thread; the
     * bidding and the wait run on a pool thread, since await blocks for up to the timeout plus one
     * second.
     */
    public void setRequestBid() {
        if (isNoBidConfig()) {
            setBidStatus(AdsBidStatus.NOBID);
            return;
        }
        // NOBID is turned back into DEFAULT so that the status check below lets the round start
        // once configs exist.
        if (status == AdsBidStatus.NOBID) {
            setBidStatus(AdsBidStatus.DEFAULT);
        }
        //保证前面流程走完
        if (status == AdsBidStatus.DEFAULT || status == AdsBidStatus.LOAD_FAIL || status == AdsBidStatus.BID_FIL || status == AdsBidStatus.CLOSE) {

        } else {
            // REQUEST, RESULT, LOAD, LOAD_SUC or SHOW means the last round or its ad is still in
            // use, so the call does nothing.
            return;
        }
        // The maps must be cleared before addBidAdapter, or adapters from the last round would bid
        // again.
        clearCache();

        addBidAdapter(bidConfigs);

        ThreadPoolUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                //初始化BidCount & 创建计数器（S2S、BKS、C2S 各一次）
                int totalBidCount = 3;
                // Each group counts down exactly once: at once when it sends nothing, otherwise
                // from its callback or from notifyBidAdapterLoad.
                countDownLatch = new CountDownLatch(totalBidCount);
                ConcurrentHashMap<Integer, BidRequest> s2sRequest = new ConcurrentHashMap<>();
                Iterator<Map.Entry<Integer, AdPlatAdapter>> s2sIterator = s2sAdapters.entrySet().iterator();
                while (s2sIterator.hasNext()) {
                    Map.Entry<Integer, AdPlatAdapter> next = s2sIterator.next();
                    int adPlatId = next.getKey();
                    AdPlatAdapter adapt = next.getValue();

                    BidRequest bidRequest = null;
                    // An adapter over its show limit or its request-interval limit sends no
                    // request. A null from handleBidder also leaves it out of the batch.
                    if (adapt.canShowFourLimit() && adapt.canReqInterAd()) {
                        bidRequest = adapt.handleBidder();
                    }
                    if (bidRequest != null) {
                        s2sRequest.put(adPlatId, bidRequest);
                    }
                }

                // With no S2S request there will be no callback, so the group is counted down
                // here, or the latch would run to its timeout.
                if (s2sRequest.isEmpty() && countDownLatch != null) {
                    countDownLatch.countDown();
                    isS2SBack = true;
                }

                ConcurrentHashMap<Integer, BidRequest> bkRequest = new ConcurrentHashMap<>();
                Iterator<Map.Entry<Integer, AdPlatAdapter>> bkIterator = bkAdapters.entrySet().iterator();
                while (bkIterator.hasNext()) {
                    Map.Entry<Integer, AdPlatAdapter> next = bkIterator.next();
                    int adPlatId = next.getKey();
                    AdPlatAdapter adapt = next.getValue();

                    BidRequest bidRequest = null;
                    if (adapt.canShowFourLimit() && adapt.canReqInterAd()) {
                        bidRequest = adapt.handleBidder();
                    }
                    if (bidRequest != null) {
                        bkRequest.put(adPlatId, bidRequest);
                    }
                }

                // Same as for S2S: no BKS request means no callback, so the count is taken here.
                if (bkRequest.isEmpty() && countDownLatch != null) {
                    countDownLatch.countDown();
                    isBKSBack = true;
                }

                // Set before startRequestC2SBid, which sets it back to false as soon as there is
                // any C2S adapter.
                isC2SBack = true;
                // With no C2S adapters, nothing would ever call notifyBidAdapterLoad for this
                // group, so it is counted down here. Otherwise the count-down comes once every C2S
                // adapter has reported.
                if (c2sAdapters.isEmpty() && countDownLatch != null) {
                    countDownLatch.countDown();
                }

                // C2S bids start before the remote requests go out. Adapters skipped inside it
                // report a zero price at once.
                startRequestC2SBid();

                if (!s2sRequest.isEmpty()) {
                    startS2SRemoteBid(s2sRequest, AdsBidType.S2S);
                }

                if (!bkRequest.isEmpty()) {
                    startBKSRemoteBid(bkRequest, AdsBidType.BKS);
                }

                try {
                    // Waits for the three count-downs or for the timeout plus one second, e.g. 10
                    // s gives 11000 ms, with 11000 as the fallback. Any exception is printed and
                    // the round goes on.
                    countDownLatch.await(CommonUtils.toLong(mBidRequestOutTime * 1000 + 1000, 11000L), TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Callbacks check for null, so once this is cleared they skip the count-down. It is
                // cleared before the round ends, so a round started after it keeps its own latch.
                countDownLatch = null;

                // The round ends on the main thread, where the waterfall's results come in, so that
                // the two are weighed once and in order.
                new Handler(Looper.getMainLooper()).post(() -> {
                    checkBiddingComplete();
                    checkRequestComplete();
                });
            }
        });
        // Runs on the calling thread right after the task is queued, before any bid result is in.
        reportBidderRequest();
    }

    /**
     * 按出价从高到低排序
     */
    private void sortList(List<AdPlatAdapter> adapters) {
        // Sorts by price from high to low, e.g. 3.0 against 2.0 gives t = 1.0 and returns -1, so
        // 3.0 comes first. Equal prices compare as 0, and Collections.sort is stable, so they keep
        // their insertion order. An exception while sorting is ignored.
        if (adapters.size() < 1) {
            return;
        }
        try {
            Collections.sort(adapters, new Comparator<AdPlatAdapter>() {
                @Override
                public int compare(AdPlatAdapter o1, AdPlatAdapter o2) {
                    double t = (o1.getAdPrice() - o2.getAdPrice());
                    if (t > 0) {
                        return -1;
                    } else if (t == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Adds the adapter once and re-sorts. A repeated call does not add it again but still runs the
     * C2S count. The C2S group counts down when the number of C2S adapters in the list equals the
     * C2S map's size, e.g. the third report of three.
     */
    public void notifyBidAdapterLoad(AdPlatAdapter adapter) {
        if (!sortedAdapters.contains(adapter)) {
            sortedAdapters.add(adapter);
            sortList(sortedAdapters);
        }

        if (adapter.getBiddingType()== AdsBidType.C2S){
            int sum = 0;
            for (int i = 0; i < sortedAdapters.size(); i++) {
                if (sortedAdapters.get(i).getBiddingType()==AdsBidType.C2S){
                    sum++;
                }
            }
            if (sum==c2sAdapters.size()){
                isC2SBack = true;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        }

    }

    protected AdPlatAdapter selectAdapter() {
        return null;
    }

    protected boolean isBidShow() {
        return status == AdsBidStatus.SHOW;
    }

    public boolean isBidFail() {
        return status == AdsBidStatus.BID_FIL;
    }

    /**
     * DEFAULT also counts as no bid, so a controller that never ran a round reports true.
     */
    public boolean isNoBid() {
        return status == AdsBidStatus.NOBID || status == AdsBidStatus.DEFAULT;
    }


    public boolean isLoadFail() {
        return status == AdsBidStatus.LOAD_FAIL;
    }

    protected boolean isBidClose() {
        return status == AdsBidStatus.CLOSE;
    }

    public boolean isSuccessBidAd() {
        return status == AdsBidStatus.RESULT;
    }

    protected boolean isRequestBidStatus() {
        return status == AdsBidStatus.REQUEST;
    }

    protected boolean isLoadBidStatus() {
        return status == AdsBidStatus.LOAD;
    }

    public void close() {

    }

    /**
     * Same as closeBid but never starts a new round.
     */
    public void closeExploratoryBid() {
        setBidStatus(AdsBidStatus.CLOSE);
        if (this.winAdapter != null) {
            this.winAdapter.finish();
            this.winAdapter = null;
        }

    }

    /**
     * Sets CLOSE, which setRequestBid accepts, and finishes the winner. For the "video" ad type it
     * starts the next round at once, unless TimeTaskManager reports that requests stop when there
     * is no network.
     */
    public void closeBid() {
        setBidStatus(AdsBidStatus.CLOSE);
        if (this.winAdapter != null) {
            this.winAdapter.finish();
            this.winAdapter = null;
        }

        if (TextUtils.equals(AdType, "video")) {
            //video
            if (!TimeTaskManager.getInstance().isStopRequestWithNoNet()) {
                setRequestBid();
            }
        }


    }

    public void setBidStatus(AdsBidStatus status) {
        this.status = status;
    }

    @Deprecated
    public void loadBid() {
        // Nothing to load without a winner. LOAD is set before the pool task runs, so the
        // adapter's result is accepted by onBidLoad.
        if (winAdapter == null) {
            return;
        }
        status = AdsBidStatus.LOAD;

        ThreadPoolUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // Checked again on the pool thread, since the winner can be cleared between
                // queuing and running.
                if (winAdapter == null) {
                    return;
                }
                winAdapter.handle(0);
            }
        });
    }

    public void setBidFalse() {
        status = AdsBidStatus.BID_FIL;
    }

    protected void setBidShowStatus() {
        status = AdsBidStatus.SHOW;
    }

    /**
     * Returns null here, so addBidAdapter files no adapter unless this is overridden.
     */
    public AdPlatAdapter newDAUAdsdapter(Class<?> tClass, PlatDistribConfig platConfig) {

        return null;
    }

    public AdPlatAdapter getBidWinAdapter() {
        return winAdapter;
    }

    public void setWinAdapter(AdPlatAdapter adapter) {
        winAdapter = adapter;
    }

    @Deprecated
    public void setSelectAdapter(AdPlatAdapter adapter) {
    }

    @Deprecated
    public void showBidAd() {
        if (winAdapter == null) {
            return;
        }
        status = AdsBidStatus.SHOW;
        winAdapter.startShowAd();
    }

    /**
     * 判断是否有竞价广告源
     *
     */
    public boolean isNoBidConfig() {
        // True when config is null, setBidConfig has not set the list, or the list is empty.
        if (null == config || null == bidConfigs || bidConfigs.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isBidLoadSuccess() {
        return status == AdsBidStatus.LOAD_SUC;
    }

    /**
     * Only in REQUEST, LOAD or RESULT. Walks the list by price and stops at the first adapter that
     * is request-and-load and loaded, skipping the current winner while in LOAD. That adapter is
     * returned if its price is positive; otherwise null is returned and lower entries are not
     * tried.
     */
    public AdPlatAdapter GetLoadC2SBidAdapter() {
        if (isRequestBidStatus() || isLoadBidStatus() || isSuccessBidAd()) {
        } else {
            return null;
        }
        for (int i = 0; i < sortedAdapters.size(); i++) {
            AdPlatAdapter adapter = sortedAdapters.get(i);
            if (adapter == null) {
                continue;
            }
            if (!adapter.isRequestAndLoad()) {
                continue;
            }
            if (!adapter.isLoaded()) {
                continue;
            }

            // The adapter whose load is in progress or has just failed must not be handed out
            // again.
            if (isLoadBidStatus() && adapter == getBidWinAdapter()) {
                //如果正在load，load下获取的adapter不能是时上次的winAdapter
                continue;
            }

            if (adapter.getAdPrice() > 0) {
                return adapter;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Weighs the best loaded C2S adapter against the best RTB adapter. With no loaded adapter, or
     * one not bidding, the RTB side is returned as given. Otherwise the loaded adapter is taken
     * out of this round's list and map, loaded, told it won at its own price and returned, unless
     * a non-bidding RTB adapter has an equal or higher price.
     */
    protected AdPlatAdapter GetCompareC2SPricePlat(AdPlatAdapter loadBestPricePlat, AdPlatAdapter rtbBestPricePlat) {

        //对比rtb和loadC2s的出价
        if (loadBestPricePlat == null || loadBestPricePlat.isBidding() == false) {
            return rtbBestPricePlat;
        }
        // The else branch covers an RTB adapter that is null or still bidding, so the loaded
        // adapter wins with no loss data.
        if (rtbBestPricePlat != null && !rtbBestPricePlat.isBidding()) {
            // Ties go to the RTB side, e.g. 2.0 against 2.0 returns the RTB adapter.
            if (loadBestPricePlat.getAdPrice() <= rtbBestPricePlat.getAdPrice()) {
                return rtbBestPricePlat;
            } else {
                // Removed so that it cannot be picked again from this round's results.
                sortedAdapters.remove(loadBestPricePlat);
                c2sAdapters.remove(loadBestPricePlat.getAdPlatId());
                // If the round already has a result and the removed adapter was its winner, the
                // new head takes over. An empty list instead clears the winner and sets BID_FIL.
                if(isSuccessBidAd()){

                    if(sortedAdapters.isEmpty()){
                        setWinAdapter(null);
                        setBidFalse();
                    }else if(loadBestPricePlat == getBidWinAdapter()){
                        // E.g. prices 3.0 (removed), 2.0 and 1.5 make 2.0 the winner with loss
                        // price 1.5. A non-positive head clears the winner and sets BID_FIL.
                        AdPlatAdapter newAdapter = sortedAdapters.get(0);
                        if (newAdapter.getAdPrice() > 0) {

                            if (sortedAdapters.size() >= 2) {
                                AdPlatAdapter losePlat = sortedAdapters.get(1);
                                // The runner-up is recorded as the loss only if its price is
                                // positive.
                                if(losePlat.getAdPrice()>0){
                                    newAdapter.setLosePlat(losePlat.getAdPlatId());
                                    newAdapter.setLosePrice(losePlat.getAdPrice());
                                }
                            }

                            newAdapter.notifyBidPriceHeigh();

                            setWinAdapter(newAdapter);
                        } else {
                            setWinAdapter(null);
                            setBidFalse();
                        }
                    }
                }

                // The RTB price replaces the loss price only if it is at least as high, e.g. 2.0
                // over 1.5 replaces it while 1.0 keeps 1.5, and the RTB platform is taken with it.
                if (rtbBestPricePlat.getAdPrice() >= loadBestPricePlat.getLosePrice()) {
                    loadBestPricePlat.setLosePrice(rtbBestPricePlat.getAdPrice());
                    loadBestPricePlat.setLosePlat(rtbBestPricePlat.getAdPlatId());
                }
                loadBestPricePlat.setIsOutPlatC2SShowAdapter(true);
                loadBestPricePlat.handle(0);

                loadBestPricePlat.checkReceiveBidResult(true, loadBestPricePlat.getAdPrice(), "wtf", new HashMap<>());
                return loadBestPricePlat;
            }

        } else {

            // Same removal and winner re-pick as in the branch above.
            sortedAdapters.remove(loadBestPricePlat);
            c2sAdapters.remove(loadBestPricePlat.getAdPlatId());

            if(isSuccessBidAd()){

                if(sortedAdapters.isEmpty()){
                    setWinAdapter(null);
                    setBidFalse();
                }else if(loadBestPricePlat == getBidWinAdapter()){
                    AdPlatAdapter newAdapter = sortedAdapters.get(0);
                    if (newAdapter.getAdPrice() > 0) {

                        if (sortedAdapters.size() >= 2) {
                            AdPlatAdapter losePlat = sortedAdapters.get(1);
                            if(losePlat.getAdPrice()>0){
                                newAdapter.setLosePlat(losePlat.getAdPlatId());
                                newAdapter.setLosePrice(losePlat.getAdPrice());
                            }
                        }

                        newAdapter.notifyBidPriceHeigh();

                        setWinAdapter(newAdapter);
                    } else {
                        setWinAdapter(null);
                        setBidFalse();
                    }
                }
            }
            // No competing RTB price, so the loss data is reset to 0.0 and platform -1.
            loadBestPricePlat.setLosePrice(0.0);
            loadBestPricePlat.setLosePlat(-1);
            loadBestPricePlat.setIsOutPlatC2SShowAdapter(true);
            loadBestPricePlat.handle(0);

            loadBestPricePlat.checkReceiveBidResult(true, loadBestPricePlat.getAdPrice(), "wtf", new HashMap<>());
            return loadBestPricePlat;

        }
    }

    /**
     * Starts a bid for each C2S adapter. The adapter on the platform now shown, one over its show
     * or request limit, and one already requesting get price 0 and report at once instead. That
     * way notifyBidAdapterLoad still sees every C2S adapter and can count the group down.
     */
    private void startRequestC2SBid() {

        Iterator<Map.Entry<Integer, AdPlatAdapter>> iterator = c2sAdapters.entrySet().iterator();

        while (iterator.hasNext()) {
            isC2SBack = false;

            Map.Entry<Integer, AdPlatAdapter> next = iterator.next();
            int adPlatId = next.getKey();
            AdPlatAdapter adapt = next.getValue();

            // Matched by platform id, not by the adapter instance, since this round's adapters are
            // new objects.
            if (mShowAdapter != null && mShowAdapter.getAdPlatId() == adPlatId) {
                adapt.setBidAdPrice(0.0);
                notifyBidAdapterLoad(adapt);
                continue;
            }

            if (!adapt.canShowFourLimit()) {
                adapt.setBidAdPrice(0.0);
                notifyBidAdapterLoad(adapt);
                continue;
            }
            if (!adapt.canReqInterAd()) {
                //限制请求次数
                adapt.setBidAdPrice(0.0);
                notifyBidAdapterLoad(adapt);
                continue;
            }

            if (adapt.isRequestingC2SInstanceAds()) {
                adapt.setBidAdPrice(0.0);
                notifyBidAdapterLoad(adapt);
                continue;
            }

            // Its result comes back through notifyBidAdapterLoad, which counts the group down when
            // the last one is in.
            adapt.handleBidder();
        }

    }

    @Deprecated
    public void setSelectBannerShowAdapter(AdPlatAdapter adapt) {
        showBannerAdapter = adapt;
    }

    @Deprecated
    private volatile AdPlatAdapter showBannerAdapter = null;
    @Deprecated
    public volatile boolean isStartRequestBid = false;

    /**
     * Returns null here, which onBidLoad reads as no ready waterfall adapter to compare against.
     */
    protected AdPlatAdapter getWfReadyBestPriceAdapter() {
        return null;
    }

    protected void loadRealWinBid(final AdPlatAdapter adapter) {
        if (adapter == null) {
            return;
        }

        // LOAD is set before the load starts so that onBidLoad accepts its result.
        setBidStatus(AdsBidStatus.LOAD);

        ThreadPoolUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                adapter.handle(0);
            }
        });
    }

    /**
     * Handles the load result of the winner and ignores calls outside LOAD. A success with a
     * loaded ad makes it the winner, notifies every adapter and sets LOAD_SUC. Anything else
     * zeroes the adapter's price, re-sorts and tries the next loaded C2S adapter against the
     * waterfall's best adapter, or ends in LOAD_FAIL.
     */
    public void onBidLoad(AdPlatAdapter adapter, boolean isSucc) {
        if (!isLoadBidStatus()) {
            return;
        }
        if (isSucc && adapter.isLoaded()) {

            setWinAdapter(adapter);
            notifyBidResult(true, adapter.getAdPrice());

            setBidStatus(AdsBidStatus.LOAD_SUC);
        } else {
            if (isSucc) {
                // Reported success without a loaded ad still reports a win at the adapter's price
                // before it is dropped.
                adapter.checkReceiveBidResult(true, adapter.getAdPrice(), "wtf", new HashMap<>());
            }

            setWinAdapter(null);
            // Zeroed so that the re-sort moves it behind every positive bid.
            adapter.setBidAdPrice(0.0);

            sortList(sortedAdapters);
            AdPlatAdapter selectAdapter = GetLoadC2SBidAdapter();

            if (selectAdapter == null) {
                double price = 0.0;
                if (!sortedAdapters.isEmpty()) {
                    price = sortedAdapters.get(0).getAdPrice();
                }
                // No fallback: the reported best price is the head price plus a margin in [0.0001,
                // 0.0101), e.g. head 1.2 gives about 1.2001 to 1.2101. The margin comes from
                // Math.random() / 100 + 0.0001.
                notifyBidResult(false, price + Math.random() / 100 + 0.0001);
                setBidStatus(AdsBidStatus.LOAD_FAIL);
                return;
            }

            AdPlatAdapter bestAdapter = getWfReadyBestPriceAdapter();

            // The C2S adapter wins ties against the waterfall, e.g. 1.5 against 1.5, and records
            // the waterfall price and platform as its loss. loadRealWinBid keeps LOAD set, so the
            // next result comes back here.
            if (bestAdapter == null || selectAdapter.getAdPrice() >= bestAdapter.getAdPrice()) {
                setWinAdapter(selectAdapter);
                selectAdapter.notifyBidPriceHeigh();
                if (bestAdapter != null) {
                    selectAdapter.setLosePrice(bestAdapter.getAdPrice());
                    selectAdapter.setLosePlat(bestAdapter.getAdPlatId());
                }
                loadRealWinBid(selectAdapter);
                return;
            }

            double price = 0.0;
            if (!sortedAdapters.isEmpty()) {
                price = sortedAdapters.get(0).getAdPrice();
            }
            // The waterfall wins: the reported price is its own if it is above the head; otherwise
            // it is the head price plus the same small random margin.
            if (bestAdapter.getAdPrice() > price) {
                price = bestAdapter.getAdPrice();
            } else {
                price = price + Math.random() / 100 + 0.0001;
            }
            notifyBidResult(false, price);
            setBidStatus(AdsBidStatus.LOAD_FAIL);
        }
    }

    @Deprecated
    public void showBidBannerAd(AdPlatAdapter loadSucAdapter) {
        status = AdsBidStatus.SHOW;

        // The show time is recorded before startShowAd is called.
        loadSucAdapter.setShowTime(System.currentTimeMillis());
        loadSucAdapter.startShowAd();
    }

    @Deprecated
    public void onBidAdStarted() {

    }

    @Deprecated
    public boolean canNotifyBidResult() {
        // True in every status except RESULT and REQUEST.
        if (!isSuccessBidAd() && status != AdsBidStatus.REQUEST) {
            return true;
        }
        return false;
    }

    /**
     * Sends the BKS batch in one remote request. The callback passes each result to the adapter
     * with that platform id, ignoring platform ids that parse to 0 or have no adapter. Each
     * requested platform still without a positive price records a failed receive, and the group
     * then counts down once.
     */
    private void startBKSRemoteBid(ConcurrentHashMap<Integer, BidRequest> allRequest, AdsBidType biddingCode) {
        RemoteBidRequest request = new RemoteBidRequest(allRequest, biddingCode, mBidRequestOutTime);
        request.startBKSRemoteAction(new RemoteBidCallback() {
            @Override
            public void onAuctionBack(List<BidResult> results) {
                // Snapshot of the platforms that were asked, so those with no result can be found
                // below.
                List<Integer> requestIdList = new ArrayList<>(allRequest.keySet());
                if (results != null) {
                    for (int i = 0; i < results.size(); i++) {
                        BidResult result = results.get(i);
                        if (result != null) {
                            int platformId = CommonUtils.toInt(result.getPlatformId(), 0);
                            if (platformId != 0) {
                                AdPlatAdapter adapt = bkAdapters.get(platformId);
                                if (adapt != null) {
                                    adapt.onBidResult(result);
                                }
                            }
                        }
                    }
                }
                for (Integer platformId : requestIdList) {
                    AdPlatAdapter engine = bkAdapters.get(platformId);
                    if (engine == null) {
                        continue;
                    }
                    if (engine.getAdPrice() <= 0) {
                        engine.recordAdReqInterReceiveMessage(false);
                    }
                }
                isBKSBack = true;
                // A callback after the latch was cleared still updates the adapters, but the round
                // has already been decided.
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        });
    }


    /**
     * Same as startBKSRemoteBid but for the S2S batch, through startRemoteAction and the S2S map.
     */
    private void startS2SRemoteBid(ConcurrentHashMap<Integer, BidRequest> allRequest, AdsBidType biddingCode) {
        RemoteBidRequest request = new RemoteBidRequest(allRequest, biddingCode, mBidRequestOutTime);
        request.startRemoteAction(new RemoteBidCallback() {
            @Override
            public void onAuctionBack(List<BidResult> results) {
                List<Integer> requestIdList = new ArrayList<>(allRequest.keySet());
                if (results != null) {
                    for (int i = 0; i < results.size(); i++) {
                        BidResult result = results.get(i);
                        if (result != null) {
                            int platformId = CommonUtils.toInt(result.getPlatformId(), 0);
                            if (platformId != 0) {
                                AdPlatAdapter adapt = s2sAdapters.get(platformId);
                                if (adapt != null) {
                                    adapt.onBidResult(result);
                                }
                            }
                        }
                    }
                }
                for (Integer platformId : requestIdList) {
                    AdPlatAdapter engine = s2sAdapters.get(platformId);
                    if (engine == null) {
                        continue;
                    }
                    if (engine.getAdPrice() <= 0) {
                        engine.recordAdReqInterReceiveMessage(false);
                    }
                }
                // Marks the S2S group as back and counts it down once, whether or not any results
                // came back.
                isS2SBack = true;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        });
    }


}
