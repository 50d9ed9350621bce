/*
 * Runs one ad auction round at a time over three bidding channels, S2S, BKS and C2S, then loads
 * and tracks the winner. setRequestBid builds one adapter per configured platform into the channel
 * maps. On a worker thread it then starts the C2S bids locally and the S2S and BKS bids through
 * RemoteBidRequest, and waits on a three-count latch until each channel reports back or the
 * timeout ends. Adapters passed to notifyBidAdapterLoad enter allAdapters, which is kept sorted by
 * price from high to low, so checkBiddingComplete takes the head as winner and the second entry as
 * the loss reference. onBidLoad then settles the winner's load, falling back to the next loaded
 * adapter, while the status field gates every step; setBidConfig must run before setRequestBid, or
 * no round starts.
 */
package com.ads.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import adconfig.BidPlatConfig;
import adconfig.PlatDistribConfig;
import bidding.BidRequest;
import bidding.BidResult;
import com.common.common.utils.CommonUtils;
import com.jh.adapters.AdPlatAdapter;
import com.jh.biddingkit.remote.RemoteBidCallback;
import com.jh.biddingkit.remote.RemoteBidRequest;
import com.jh.biddingkit.utils.ThreadPoolUtils;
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

/**
 * 用户对Bid的组合竞价逻辑
 *
 */
public class NativeGroupBidController extends BaseBidController2 {

    protected String TAG = " DAUNativeGroupController ";
    /**
     * Adapter currently picked to win. It is set by checkBiddingComplete, onBidLoad and
     * GetCompareC2SPricePlat, and cleared on load failure and by closeBid. notifyBidResult lets
     * only this adapter receive a win.
     */
    private AdPlatAdapter winAdapter = null;
    /**
     * Starts at DEFAULT. A round sets REQUEST, then RESULT or BID_FIL, and can then move through
     * LOAD to LOAD_SUC or LOAD_FAIL.
     */
    protected AdsBidStatus status = AdsBidStatus.DEFAULT;                    //竟价成败状态
    /**
     * Channel maps keyed by platform id, one adapter per id. clearCache and addBidAdapter rebuild
     * them each round, and remote results are matched against them by id.
     */
    ConcurrentHashMap<Integer, AdPlatAdapter> bksAdapters = new ConcurrentHashMap<>();
    ConcurrentHashMap<Integer, AdPlatAdapter> s2sAdapters = new ConcurrentHashMap<>();
    ConcurrentHashMap<Integer, AdPlatAdapter> c2sAdapters = new ConcurrentHashMap<>();
    /**
     * Entries are added only through notifyBidAdapterLoad, once each, and the list is re-sorted
     * after each add or price change, so index 0 holds the highest price; several methods read
     * get(0) and get(1) on that basis.
     */
    List<AdPlatAdapter> allAdapters = Collections.synchronizedList(new ArrayList<AdPlatAdapter>()); //已返回竞价结果的平台，按价格降序
    /**
     * Filled only by setBidConfig; while it is null or empty, setRequestBid sets NOBID and
     * returns.
     */
    private List<BidPlatConfig> bidConfigs;//竟价维度
    protected Handler mHandler;
    /**
     * In seconds. It is multiplied by 1000 for the adapter request timeout and, with 500 ms added,
     * for the latch wait; setBidConfig raises any configured value of 5 or less to 10.
     */
    protected double mBidRequestOutTime = 10.0;              //竞价超时时间
    /**
     * Created fresh with a count of three inside each round's worker task and nulled after the
     * wait, so channel callbacks arriving after the round has ended find null and do not count
     * down.
     */
    private CountDownLatch countDownLatch; //竞价同步锁
    /**
     * Per-channel done flags for the current round, set when that channel has reported or had
     * nothing to send, and reset by clearCache.
     */
    private boolean isS2SBack = false;
    private boolean isBKSBack = false;
    private boolean isC2SBack = false;

    @Override
    public void init(Context context) {
        // The handler is bound to the main looper before the base init runs.
        mHandler = new Handler(Looper.getMainLooper());
        super.init(context);
    }

    /*------------------状态设置---------------*/
    public void setBidStatus(AdsBidStatus status) {
        this.status = status;
    }

    /**
     * SHOW keeps setRequestBid from starting a new round until the status moves to a state it
     * accepts, such as CLOSE set by closeBid.
     */
    protected void setBidShowStatus() {
        this.status = AdsBidStatus.SHOW;
    }

    /**
     * DEFAULT also counts as no bid, so a controller that has never bid reports the same as one
     * without config.
     */
    public boolean isNoBid() {
        return status == AdsBidStatus.NOBID
                || status == AdsBidStatus.DEFAULT;
    }

    public boolean isSuccessBidAd() {
        return status == AdsBidStatus.RESULT;
    }


    public boolean isBidFail() {
        return status == AdsBidStatus.BID_FIL;
    }

    protected boolean isRequestBidStatus() {
        return status == AdsBidStatus.REQUEST;
    }

    protected boolean isLoadBidStatus() {
        return status == AdsBidStatus.LOAD;
    }

    public boolean isBidLoadSuccess() {
        return status == AdsBidStatus.LOAD_SUC;
    }

    public boolean isLoadFail() {
        return status == AdsBidStatus.LOAD_FAIL;
    }

    /*======================竟价流程相关 开始====================*/
    public void setRequestBid() {
        // Without a bid config the status becomes NOBID and no adapters are built.
        if (isNoBidConfig()) {
            setBidStatus(AdsBidStatus.NOBID);
            return;
        }
        if (status == AdsBidStatus.NOBID) {
            setBidStatus(AdsBidStatus.DEFAULT);
        }
        // A new round starts only from a settled state. REQUEST, RESULT and LOAD return here, so a
        // round that is running or loading is never restarted, and so do LOAD_SUC and SHOW, whose
        // winner waits for its show and its close. NOBID was turned into DEFAULT just above, so it
        // passes once a config exists.
        if (status != AdsBidStatus.DEFAULT && status != AdsBidStatus.LOAD_FAIL &&
                status != AdsBidStatus.BID_FIL && status != AdsBidStatus.CLOSE) return;
        // Drops last round's adapters before new ones are built, so the channel maps only hold
        // this round's adapters.
        clearCache();
        addBidAdapter(bidConfigs);
        // The rest runs on a pool thread because it blocks on the latch for up to the timeout;
        // reportBidderRequest below runs right away on the caller's thread.
        ThreadPoolUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // S2S、BKS、C2S 三路竞价各计数一次
                countDownLatch = new CountDownLatch(3);
                // Only adapters that pass both request checks and return a non-null bidder join
                // the S2S request map; the BKS map below is built the same way.
                ConcurrentHashMap<Integer, BidRequest> serverMap = new ConcurrentHashMap<>();
                for (Map.Entry<Integer, AdPlatAdapter> entry : s2sAdapters.entrySet()) {
                    int platId = entry.getKey();
                    AdPlatAdapter adapter = entry.getValue();
                    BidRequest bidder = null;
                    if (adapter.canShowFourLimit() && adapter.canReqInterAd()) {
                        bidder = adapter.handleBidder();
                    }
                    if (bidder != null) {
                        serverMap.put(platId, bidder);
                    }
                }
                // A channel with nothing to send counts down at once, so the latch does not wait
                // the full timeout for it.
                if (serverMap.isEmpty() && countDownLatch != null) {
                    countDownLatch.countDown();
                    isS2SBack = true;
                }

                ConcurrentHashMap<Integer, BidRequest> bksMap = new ConcurrentHashMap<>();
                for (Map.Entry<Integer, AdPlatAdapter> entry : bksAdapters.entrySet()) {
                    int platId = entry.getKey();
                    AdPlatAdapter adapter = entry.getValue();
                    BidRequest bidder = null;
                    if (adapter.canShowFourLimit() && adapter.canReqInterAd()) {
                        bidder = adapter.handleBidder();
                    }
                    if (bidder != null) {
                        bksMap.put(platId, bidder);
                    }
                }
                if (bksMap.isEmpty() && countDownLatch != null) {
                    countDownLatch.countDown();
                    isBKSBack = true;
                }
                // Set true up front. startRequestC2SBid clears it again for each C2S adapter, and
                // notifyBidAdapterLoad sets it back once every C2S adapter has reported; with no
                // C2S adapters the count is taken right here.
                isC2SBack = true;
                if (c2sAdapters.isEmpty() && countDownLatch != null) {
                    countDownLatch.countDown();
                }
                // C2S bids start before the remote requests go out; adapters that cannot bid are
                // reported at price 0 inside this call.
                startRequestC2SBid();

                if (!serverMap.isEmpty()) {
                    startS2SRemoteBid(serverMap, AdsBidType.S2S);
                }
                if (!bksMap.isEmpty()) {
                    startBKSRemoteBid(bksMap, AdsBidType.BKS);
                }
                try {
                    //超时
                    countDownLatch.await(CommonUtils.toLong(mBidRequestOutTime * 1000d + 500, 10500), TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Nulled before evaluation so late channel callbacks stop counting down. Their
                // adapters still get onBidResult, but the winner is already chosen from
                // allAdapters as it stands now.
                countDownLatch = null;
                // Evaluates allAdapters whether the wait ended by full count or by timeout.
                checkBiddingComplete();
                checkRequestComplete(0, false);
            }
        });
        reportBidderRequest();
    }

    /**
     * Resets the round flags and channel maps, then empties allAdapters, finishing each removed
     * adapter except winAdapter and the one whose platform id is being shown; closeBid finishes
     * winAdapter later.
     */
    private void clearCache() {
        isBKSBack = false;
        isS2SBack = false;
        isC2SBack = false;

        s2sAdapters.clear();
        c2sAdapters.clear();
        bksAdapters.clear();
        // An explicit iterator is used so entries can be removed while walking the list.
        Iterator i = allAdapters.iterator();
        while (i.hasNext()) {
            AdPlatAdapter adapter = (AdPlatAdapter) i.next();
            if (isBidLoadSuccess() && adapter != null && getBidWinAdapter() != null && getBidWinAdapter().getAdPlatId() == adapter.getAdPlatId()) {
                log(" 保留上次竞价胜利平台 platId： " + adapter.getAdPlatId());
                continue;
            }
            if (adapter != null && adapter != winAdapter && adapter.getAdPlatId() != getShowPlatId()) {
                adapter.finish();
            }
            i.remove();
        }
    }

    public AdPlatAdapter getBidWinAdapter() {
        return winAdapter;
    }

    public int getShowPlatId() {
        // Returns -1 when nothing is showing; clearCache compares platform ids against this value.
        if (mShowAdapter == null) return -1;
        return mShowAdapter.getAdPlatId();
    }

    /**
     * Builds one adapter per config entry and files it into the channel map for its bid type.
     * Entries are dropped when their class cannot be resolved, when their adapter comes back null,
     * or when their type is not S2S, C2S or BKS. A config whose platform id equals the id at the
     * head of allAdapters is skipped.
     */
    private void addBidAdapter(List<BidPlatConfig> platConfigs) {
        int winPlatId = -1;
        if (!allAdapters.isEmpty() && allAdapters.get(0) != null) {
            winPlatId = allAdapters.get(0).getAdPlatId();
        }
        Class<?> adapterClass;
        for (int i = 0; i < platConfigs.size(); i++) {
            BidPlatConfig platConfig = platConfigs.get(i);
            int platId = platConfig.platformId;
            if (platId == winPlatId) {
                continue;
            }
            // openRtb equal to 1 forces the class lookup by material and zone type and forces the
            // S2S channel; otherwise both come from the platform id.
            if (platConfig.openRtb == 1) {
                adapterClass = getClassByOrtbMaterial(platConfig.materialType, platConfig.adzType);
            } else {
                adapterClass = getClassByBidAdPlatId(platId);
            }
            if (adapterClass == null) {
                continue;
            }
            AdsBidType bidType;
            if (platConfig.openRtb == 1) {
                bidType = AdsBidType.S2S;
            } else {
                bidType = getPlatIdBidType(platConfig.platformId);
            }

            PlatDistribConfig distribConfig = new PlatDistribConfig();
            distribConfig.platId = platConfig.platformId;
            // The rate goes through CommonUtils.convertRate; the other fields copy across
            // unchanged.
            distribConfig.rate = CommonUtils.convertRate(platConfig.rate);
            distribConfig.adIdVals = platConfig.adIdVals;
            distribConfig.admobPlatVirIds = platConfig.platVirIds;
            distribConfig.timesLimit = platConfig.timesLimit;
            distribConfig.showOutTime = platConfig.showTimeOut;
            distribConfig.sharePercent = platConfig.sharePercent;
            distribConfig.platType = platConfig.platType;
            distribConfig.reqInter = platConfig.reqInter;
            distribConfig.adzPlat = platConfig.adzPlat;
            distribConfig.customParams = platConfig.customParams;
            AdPlatAdapter adplatAdapter = newDAUAdsdapter(adapterClass, distribConfig);
            if (adplatAdapter != null) {
                // Example: a 10 s round timeout becomes 10000 ms for each adapter's request.
                adplatAdapter.setReqOutTime(CommonUtils.toLong(mBidRequestOutTime * 1000d, 10000));
                adplatAdapter.setBiddingType(bidType);
                adplatAdapter.setFloorPrice(platConfig.floorPrice);
                // REQUEST is set only when an adapter lands in a channel map, so a round with no
                // usable adapter keeps the prior status. A second config with the same platform id
                // replaces the first in its map.
                if (bidType.equals(AdsBidType.S2S)) {
                    s2sAdapters.put(platConfig.platformId, adplatAdapter);
                    setBidStatus(AdsBidStatus.REQUEST);
                } else if (bidType.equals(AdsBidType.C2S)) {
                    c2sAdapters.put(platConfig.platformId, adplatAdapter);
                    setBidStatus(AdsBidStatus.REQUEST);
                } else if (bidType.equals(AdsBidType.BKS)) {
                    bksAdapters.put(platConfig.platformId, adplatAdapter);
                    setBidStatus(AdsBidStatus.REQUEST);
                }

            }
        }
    }

    /**
     * c2s平台竞价
     */
    private void startRequestC2SBid() {
        // An adapter that fails canShowFourLimit or canReqInterAd, or is already requesting
        // instance ads, gets price 0 and is reported at once through notifyBidAdapterLoad, so the
        // C2S count can still complete.
        for (Map.Entry<Integer, AdPlatAdapter> entry : c2sAdapters.entrySet()) {
            // Cleared on each entry, so the flag only turns true again through
            // notifyBidAdapterLoad.
            isC2SBack = false;
            int platId = entry.getKey();
            AdPlatAdapter adapter = entry.getValue();
            if (!adapter.canShowFourLimit()) {//广告平台是否能继续竞价
                adapter.setBidAdPrice(0.0);
                notifyBidAdapterLoad(adapter);
                continue;
            }
            if (!adapter.canReqInterAd()) {
                adapter.setBidAdPrice(0.0);
                notifyBidAdapterLoad(adapter);
                continue;
            }
            if (adapter.isRequestingC2SInstanceAds()) {
                adapter.setBidAdPrice(0.0);
                notifyBidAdapterLoad(adapter);
                continue;
            }
            // Eligible adapters start their own C2S bid; the returned request is not kept here.
            adapter.handleBidder();
        }
    }

    /**
     * 远端广告平台竞价
     */
    private void startS2SRemoteBid(ConcurrentHashMap<Integer, BidRequest> map, AdsBidType bidType) {
        // The remote call gets the same timeout in seconds as the round.
        RemoteBidRequest remoteRequest = new RemoteBidRequest(map, bidType, mBidRequestOutTime);
        remoteRequest.startRemoteAction(new RemoteBidCallback() {

            @Override
            public void onAuctionBack(List<BidResult> results) {
                // The requested ids are copied before results are applied, so every requested
                // platform is checked below even if it sent no result.
                List<Integer> reqPlatIds = new ArrayList<>(map.keySet());
                if (null != results) {
                    for (int i = 0; i < results.size(); i++) {
                        BidResult bidResult = results.get(i);
                        if (null != bidResult) {
                            // A result whose platform id CommonUtils.toInt turns into 0 is
                            // skipped, and results for ids missing from s2sAdapters are ignored.
                            int resPlatId = CommonUtils.toInt(bidResult.getPlatformId(), 0);
                            if (resPlatId != 0) {
                                //竞价返回
                                AdPlatAdapter adapter = s2sAdapters.get(resPlatId);
                                if (adapter != null) {
                                    adapter.onBidResult(bidResult);
                                }
                            }
                        }
                    }
                }
                // Each requested adapter still priced 0 or below after the results are applied is
                // recorded as a failed request.
                for (int rplatId : reqPlatIds) {
                    AdPlatAdapter adapter = s2sAdapters.get(rplatId);
                    if (adapter != null && adapter.getAdPrice() <= 0)
                        adapter.recordAdReqInterReceiveMessage(false);
                }
                // Marks the channel done; if the latch was already nulled after a timeout, only
                // the flag changes.
                isS2SBack = true;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        });
    }

    /**
     * Same flow as startS2SRemoteBid, but sent through startBKSRemoteAction and resolved against
     * bksAdapters.
     */
    private void startBKSRemoteBid(ConcurrentHashMap<Integer, BidRequest> map, AdsBidType bidType) {
        RemoteBidRequest remoteRequest = new RemoteBidRequest(map, bidType, mBidRequestOutTime);
        remoteRequest.startBKSRemoteAction(new RemoteBidCallback() {

            @Override
            public void onAuctionBack(List<BidResult> results) {
                List<Integer> reqPlatIds = new ArrayList<>(map.keySet());
                if (null != results) {
                    for (int i = 0; i < results.size(); i++) {
                        BidResult bidResult = results.get(i);
                        if (null != bidResult) {
                            int resPlatId = CommonUtils.toInt(bidResult.getPlatformId(), 0);
                            if (resPlatId != 0) {
                                //竞价返回
                                AdPlatAdapter adapter = bksAdapters.get(resPlatId);
                                if (adapter != null) {
                                    adapter.onBidResult(bidResult);
                                }
                            }
                        }
                    }
                }
                for (int rplatId : reqPlatIds) {
                    AdPlatAdapter adapter = bksAdapters.get(rplatId);
                    if (adapter != null && adapter.getAdPrice() <= 0)
                        adapter.recordAdReqInterReceiveMessage(false);
                }
                isBKSBack = true;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        });
    }

    /**
     * 竞价完成状态判断
     */
    private void checkBiddingComplete() {
        // Relies on allAdapters being sorted high to low. Example: with prices 2.5 and 1.8, the
        // 2.5 adapter becomes winner with lose price 1.8 and the second adapter's platform id, and
        // the status turns RESULT; an empty list or a head price of 0 gives BID_FIL.
        if (allAdapters.isEmpty()) {
            setBidStatus(AdsBidStatus.BID_FIL);
        } else {
            if (allAdapters.get(0).getAdPrice() > 0) {
                AdPlatAdapter adapter = allAdapters.get(0);
                setWinAdapter(adapter);
                if (allAdapters.size() > 1) {
                    if (allAdapters.get(1) != null) {
                        int secPlatId = allAdapters.get(1).getAdPlatId();
                        double secPrice = allAdapters.get(1).getAdPrice();
                        adapter.setLosePlat(secPlatId);
                        adapter.setLosePrice(secPrice);
                    }
                }
                adapter.notifyBidPriceHeigh();
                setBidStatus(AdsBidStatus.RESULT);
            } else {
                setBidStatus(AdsBidStatus.BID_FIL);
            }
        }
    }

    public void onBidLoad(AdPlatAdapter adplat, boolean isLoaded) {
        // Handles the winner's load outcome and is ignored unless the status is LOAD, which
        // loadRealWinBid sets before loading.
        if (!isLoadBidStatus()) return;
        // A load reported as successful while the adapter's isLoaded is false counts as failure,
        // after the adapter is first told it won at its own price.
        if (!isLoaded || !adplat.isLoaded()) {//加载失败
            if (isLoaded) {
                adplat.checkReceiveBidResult(true, adplat.getAdPrice(), "wtf", new HashMap<>());
            }
            setWinAdapter(null);
            double acpcPrice = 0d;
            // Zeroing the price and re-sorting sinks the failed adapter to the tail, so
            // GetLoadC2SBidAdapter cannot return it.
            adplat.setBidAdPrice(0.0);
            sortList(allAdapters);
            // The next candidate is the highest-priced adapter already loaded; with winAdapter
            // cleared, no entry is excluded as winner here.
            AdPlatAdapter normalAdapter = GetLoadC2SBidAdapter();
            if (normalAdapter != null) {
                AdPlatAdapter wfAdapter = getWfReadyBestPriceAdapter();
                // A ready waterfall adapter priced above the candidate wins instead, and every
                // bidder is told it lost. Example: waterfall 1.2 with head 0.9 reports 1.2;
                // waterfall 1.2 with head 1.5 reports 1.5 plus 0.0001 plus up to 0.01 at random.
                if (wfAdapter != null && normalAdapter.getAdPrice() < wfAdapter.getAdPrice()) {
                    if (!allAdapters.isEmpty()) {
                        acpcPrice = allAdapters.get(0).getAdPrice();
                    }
                    notifyBidResult(false, wfAdapter.getAdPrice() > acpcPrice ? wfAdapter.getAdPrice() : acpcPrice + (Math.random() / 100) +0.0001);
                    setBidStatus(AdsBidStatus.LOAD_FAIL);
                    return;
                }
                // Otherwise the candidate becomes winner, takes its lose price and platform from
                // the waterfall adapter if there is one, and starts loading, which sets LOAD
                // again.
                setWinAdapter(normalAdapter);
                normalAdapter.notifyBidPriceHeigh();
                if (wfAdapter != null) {
                    normalAdapter.setLosePrice(wfAdapter.getAdPrice());
                    normalAdapter.setLosePlat(wfAdapter.getAdPlatId());
                }
                loadRealWinBid(normalAdapter);
            } else {
                // With no candidate, the reported loss price is the head price, or 0 on an empty
                // list, plus 0.0001 and up to 0.01 at random.
                notifyBidResult(false, (!allAdapters.isEmpty() ? allAdapters.get(0).getAdPrice().doubleValue() : acpcPrice) + (Math.random() / 100) +0.0001);
                setBidStatus(AdsBidStatus.LOAD_FAIL);
            }
        } else {// 功能： 竞价成功
            // On success every other priced adapter is told it lost at the winner's price.
            setWinAdapter(adplat);
            notifyBidResult(true, adplat.getAdPrice());
            setBidStatus(AdsBidStatus.LOAD_SUC);
        }
    }

    protected AdPlatAdapter selectAdapter() {
        return null;
    }


    /**
     * Yields null in this class; onBidLoad treats null as no waterfall rival.
     */
    protected AdPlatAdapter getWfReadyBestPriceAdapter() {
        return null;
    }

    /**
     * Looks only while the status is REQUEST, LOAD or RESULT. It walks the price-sorted list,
     * skipping adapters that are not requested and loaded and, during LOAD, the current winner.
     * The first one left is returned only if its price is above 0, since every later entry is
     * priced no higher.
     */
    public AdPlatAdapter GetLoadC2SBidAdapter() {
        if (isRequestBidStatus() || isLoadBidStatus() || isSuccessBidAd()) {
            for (int i = 0; i < allAdapters.size(); i++) {
                AdPlatAdapter adapter = allAdapters.get(i);
                if (adapter == null || !adapter.isRequestAndLoad() || !adapter.isLoaded() ||
                        (isLoadBidStatus() && adapter == getBidWinAdapter())) {
                    continue;
                }
                if (adapter.getAdPrice() > 0) {
                    return adapter;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Picks between a C2S adapter and a rival for showing. The C2S one is taken when the rival is
     * null or still bidding, or when the C2S price is strictly higher; otherwise the rival is
     * returned. A null or non-bidding C2S adapter always yields the rival.
     */
    protected AdPlatAdapter GetCompareC2SPricePlat(AdPlatAdapter c2s, AdPlatAdapter c2c) {
        if (c2s == null || !c2s.isBidding()) return c2c;
        if (c2c == null || c2c.isBidding()) {
            // Taking the C2S adapter removes it from the auction. If it was the RESULT winner, the
            // new head is promoted when its price is positive, with the second entry as loser only
            // when that price is also positive; an empty or unpriced list ends the bid as BID_FIL.
            allAdapters.remove(c2s);
            c2sAdapters.remove(c2s.getAdPlatId());
            if (isSuccessBidAd()) {
                if (allAdapters.isEmpty()) {
                    setWinAdapter(null);
                    setBidFalse();
                } else if (c2s == getBidWinAdapter()) {
                    AdPlatAdapter bid = allAdapters.get(0);
                    if (bid.getAdPrice() > 0) {
                        if (allAdapters.size() >= 2) {
                            AdPlatAdapter bid2 = allAdapters.get(1);
                            if (bid2.getAdPrice() > 0) {
                                bid.setLosePlat(bid2.getAdPlatId());
                                bid.setLosePrice(bid2.getAdPrice());
                            }
                        }
                        bid.notifyBidPriceHeigh();
                        setWinAdapter(bid);
                    } else {
                        setWinAdapter(null);
                        setBidFalse();
                    }
                }
            }
            // With no priced rival, the lose data is reset before the adapter is flagged, started
            // and told it won.
            c2s.setLosePrice(0.0);
            c2s.setLosePlat(-1);
            c2s.setIsOutPlatC2SShowAdapter(true);
            c2s.handle(0);
            c2s.checkReceiveBidResult(true, c2s.getAdPrice(), "wtf", new HashMap<>());
            return c2s;
        }
        if (c2s.getAdPrice() > c2c.getAdPrice()) {
            allAdapters.remove(c2s);
            c2sAdapters.remove(c2s.getAdPlatId());
            if (isSuccessBidAd()) {
                if (allAdapters.isEmpty()) {
                    setWinAdapter(null);
                    setBidFalse();
                } else if (c2s == getBidWinAdapter()) {
                    AdPlatAdapter bid = allAdapters.get(0);
                    if (bid.getAdPrice() > 0) {
                        if (allAdapters.size() >= 2) {
                            AdPlatAdapter bid2 = allAdapters.get(1);
                            if (bid2.getAdPrice() > 0) {
                                bid.setLosePlat(bid2.getAdPlatId());
                                bid.setLosePrice(bid2.getAdPrice());
                            }
                        }
                        bid.notifyBidPriceHeigh();
                        setWinAdapter(bid);
                    } else {
                        setWinAdapter(null);
                        setBidFalse();
                    }
                }
            }
            // Example: with a rival at 2.0 and a stored lose price of 1.5, the lose price becomes
            // 2.0 with the rival's platform; a stored lose price of 2.4 is kept.
            if (c2c.getAdPrice() >= c2s.getLosePrice()) {
                c2s.setLosePrice(c2c.getAdPrice());
                c2s.setLosePlat(c2c.getAdPlatId());
            }
            // Flagged with setIsOutPlatC2SShowAdapter, started with handle(0) and told it won at
            // its own price.
            c2s.setIsOutPlatC2SShowAdapter(true);
            c2s.handle(0);
            c2s.checkReceiveBidResult(true, c2s.getAdPrice(), "wtf", new HashMap<>());
            return c2s;
        }
        return c2c;
    }

    protected void loadRealWinBid(final AdPlatAdapter adapter) {
        if (adapter == null) return;
        // LOAD is set before the pool task starts, so onBidLoad accepts the outcome whenever it
        // arrives.
        setBidStatus(AdsBidStatus.LOAD);
        ThreadPoolUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                adapter.handle(0);
            }
        });
    }

    public void setBidFalse() {
        this.status = AdsBidStatus.BID_FIL;
    }

    public void setWinAdapter(AdPlatAdapter adapter) {
        winAdapter = adapter;
    }

    public void closeBid() {
        // CLOSE lets the next setRequestBid start a round; the winner is finished and dropped.
        setBidStatus(AdsBidStatus.CLOSE);
        if (winAdapter != null) {
            winAdapter.finish();
            winAdapter = null;
        }
    }

    public boolean isNoBidConfig() {
        if (config != null && bidConfigs != null && !bidConfigs.isEmpty()) {
            return false;
        }
        return true;
    }

    public void setBidConfig() {
        // Needs config to be non-null. Example: a bidTimeOut of 3 becomes 10 s, while 8 stays 8 s.
        mBidRequestOutTime = config.bidTimeOut;
        if (mBidRequestOutTime <= 5) {
            mBidRequestOutTime = 10;
        }
        bidConfigs = config.bidPlatVirIds;
    }

    public void notifyBidResult(boolean isWin, double price) {
        if (allAdapters.isEmpty()) return;
        // All adapters get the same price. Only the win adapter can receive isWin as true, and
        // adapters priced 0 or below are skipped.
        for (int i = 0; i < allAdapters.size(); i++) {
            AdPlatAdapter allAdapter = allAdapters.get(i);
            if (allAdapter.getAdPrice() <= 0) continue;
            if (allAdapter == winAdapter) {
                allAdapter.checkReceiveBidResult(isWin, price, "wtf", new HashMap<>());
            } else {
                allAdapter.checkReceiveBidResult(false, price, "wtf", new HashMap<>());
            }
        }
    }

    /**
     * Yields null in this class, which addBidAdapter treats as no adapter for that config.
     */
    public AdPlatAdapter newDAUAdsdapter(Class<?> adapterClass, PlatDistribConfig platConfig) {
        return null;
    }

    /**
     * Adds a reporting adapter once and keeps the list sorted high to low. For a C2S adapter it
     * counts how many list entries are this round's C2S adapters, and the C2S channel counts down
     * when that number reaches the size of c2sAdapters. Example: with three C2S adapters, the
     * third report closes the channel.
     */
    public void notifyBidAdapterLoad(AdPlatAdapter adapter) {
        if (!allAdapters.contains(adapter)) {
            allAdapters.add(adapter);
            sortList(allAdapters);
        }
        if (adapter.getBiddingType() == AdsBidType.C2S) {
            int count = 0;
            for (int i = 0; i < allAdapters.size(); i++) {
                if (c2sAdapters.containsValue(allAdapters.get(i))) {
                    count++;
                }
            }
            if (count == c2sAdapters.size()) {
                isC2SBack = true;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        }
    }

    /**
     * Sorts in place with the highest price first; Collections.sort is stable, so equal prices
     * keep their relative order. Any exception during the sort is swallowed.
     */
    private void sortList(List<AdPlatAdapter> list) {
        if (list.size() < 1) return;
        try {
            Collections.sort(list, new Comparator<AdPlatAdapter>() {
                @Override
                public int compare(AdPlatAdapter adapter, AdPlatAdapter adapter1) {
                    double ret = adapter.getAdPrice() - adapter1.getAdPrice();
                    if (ret > 0) {
                        return -1;
                    } else if (adapter.getAdPrice().doubleValue() == adapter1.getAdPrice().doubleValue()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    private void log(String log) {
    }

    /**
     * Called once with 0 and false after each round is evaluated; it does nothing in this class.
     */
    public void checkRequestComplete(long startTime, boolean isTimeOut) {
    }
}
