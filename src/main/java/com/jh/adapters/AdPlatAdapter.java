/*
 * Everything runs through one main-looper Handler. handle posts request, which applies any pending
 * config, arms a timeout and asks the subclass to start its load. Subclasses answer through the
 * notify methods, which move state among NONE, START, REQUEST, SUCCESS and FAIL and forward to the
 * AdListener. A bid reuses the same path: while bidPending is set, the first load or failure
 * becomes onAdBidPrice instead of onAdLoaded. receiveBidResult later clears inBid. Controllers
 * read prices, limits and flags through the getters, and events go to AdReportSink with a shared
 * parameter map.
 */
package com.jh.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.utils.CommonUtils;
import com.jh.biddingkit.remote.RemoteBidRequest;
import com.jh.utils.AdsCountLimiter;
import com.jh.utils.LogUtil;
import com.jh.utils.MaxBidManager;
import com.jh.utils.MaxNetworkUtils;
import com.jh.view.NatGameAdContainer;
import com.utils.AdsBidType;
import explore.PlatExtraParam;

import adconfig.AdzConfig;
import adconfig.PlatDistribConfig;
import adlisteners.AdListener;
import bidding.BidRequest;
import bidding.BidResult;
import stats.AdReportSink;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One network's ad for one placement. handle(0) loads it and reports the result to the listener;
 * a bidder bids first (handleBidder: the server's request, or a client-side bid that ends in a
 * price), then loads when told it won. A request that gets no answer in its time fails.
 */
public abstract class AdPlatAdapter {
    /**
     * Only SUCCESS counts as loaded. START is set only by setStateStart, and a new request always
     * moves to REQUEST.
     */
    private static final int NONE = 0, START = 1, REQUEST = 2, SUCCESS = 3, FAIL = 4;

    protected Context ctx;
    protected AdzConfig adzConfig;
    protected PlatDistribConfig adPlatConfig;
    protected AdListener listener;
    /**
     * Set by onRequestTimeOut before the subclass timeout hooks run, so they can tell their
     * request timed out; startRequest and finish clear it.
     */
    protected volatile boolean isTimeOut;
    protected String creativeId;
    protected boolean canReportData;
    protected boolean canReportBidding;

    public int reLoadTime;
    public boolean reloading;
    public double second_max_bid_price;
    public double second_max_bid_price_backup;

    private PlatDistribConfig newAdPlatConfig;
    /** A repeat-explore request's floor and cache key. */
    private PlatExtraParam platExtraParam;
    /**
     * WTF marks a non-bidder: isBidding is false for it, and getAdPrice falls back to floor or
     * config prices.
     */
    private AdsBidType biddingType = AdsBidType.WTF;
    private volatile int state = NONE;
    /** True from handleBidder until the bid result (win or loss). */
    private volatile boolean inBid;
    /**
     * True from handleBidder until the bid's price: a load that ends meanwhile is the bid, its
     * price goes to onAdBidPrice. A load after the price (the winner's) goes to onAdLoaded.
     */
    private volatile boolean bidPending;
    private double bidPrice;
    private double floorPrice;
    /**
     * In milliseconds; a change through setReqOutTime takes effect at the next startRequest.
     */
    private long reqOutTime = 30000;
    private boolean canReload;
    private boolean canExplore;
    private double maxSecondPrice;
    private double maxSecondPriceBackUp;
    private int priceAdzPlat;
    private List<HashMap<String, Object>> maxPriceSuccessPlat;
    private int showCount;
    private long requestTime;
    /**
     * Requests, timeouts and reloads are all posted here, so they run on the main thread one after
     * another.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable requestTimeOutRunnable = this::onRequestTimeOut;
    /**
     * reloading stays true for the whole wait and is cleared just before the new request is
     * posted.
     */
    private final Runnable reloadRunnable = () -> {
        reloading = false;
        handle(0);
    };

    public AdPlatAdapter(Context context, AdzConfig adzConfig, PlatDistribConfig platDistribConfig, AdListener listener) {
        this.ctx = context;
        this.adzConfig = adzConfig;
        this.adPlatConfig = platDistribConfig;
        this.listener = listener;
        // Starts as the configured ad platform; setSecondPriceMax replaces it after a MAX load.
        this.priceAdzPlat = platDistribConfig.adzPlat;
    }

    /** Starts the network's load; false when it can't start. */
    public abstract boolean startRequestAd();

    public abstract void startShowAd();

    /** Drops the network's ad. */
    public abstract void onFinishClearCache();

    public boolean isLoaded() {
        return state == SUCCESS;
    }

    // ---------------------------------------------------------------- request

    public void handle(int delay) {
        // Each call posts its own request, and an earlier post is not removed, so two calls give
        // two requests.
        handler.postDelayed(this::request, delay);
    }

    private void request() {
        // Applied first so that this request already uses a config handed over by reSetConfig.
        setNewConfig();
        // A bid winner that loaded while bidding only reports its load.
        if (isLoaded()) {
            state = SUCCESS;
            listener.onAdLoaded(this);
            return;
        }
        // The timeout is armed and the state is REQUEST before the network starts. A subclass that
        // answers at once inside startRequestAd therefore finds the right state, and its result
        // cancels the timeout.
        startRequest();
        if (!startRequestAd()) {
            // Goes through the normal failure path, which cancels the timeout just armed and,
            // during a bid, turns into a zero bid.
            notifyRequestAdFail(-1, "request not started");
        }
    }

    private void startRequest() {
        state = REQUEST;
        isTimeOut = false;
        requestTime = System.currentTimeMillis();
        // Removing first keeps only one timeout pending, so a new request restarts the clock
        // instead of inheriting an older one.
        handler.removeCallbacks(requestTimeOutRunnable);
        handler.postDelayed(requestTimeOutRunnable, reqOutTime);
    }

    private void onRequestTimeOut() {
        // Any result moves the state off REQUEST and removes this runnable, so this guard only
        // matters for a run that slipped through.
        if (state != REQUEST) {
            return;
        }
        // The bid flags are saved before the subclass hooks and restored after them. Whatever the
        // hooks do, the failure below is judged by the request's own bid state: with bidPending
        // still true, the -2 failure becomes a zero bid.
        boolean bidding = inBid;
        boolean pending = bidPending;
        isTimeOut = true;
        requestTimeOut();
        if (biddingType == AdsBidType.C2S) {
            requestC2STimeOut();
        }
        inBid = bidding;
        bidPending = pending;
        // With the default, the message reads "request timed out after 30000 ms".
        notifyRequestAdFail(-2, "request timed out after " + reqOutTime + " ms");
    }

    public void reLoad(long delay) {
        reloading = true;
        // Only the latest reload counts; an earlier pending one is dropped and its delay restarts.
        handler.removeCallbacks(reloadRunnable);
        handler.postDelayed(reloadRunnable, delay);
    }

    public void stopReload() {
        handler.removeCallbacks(reloadRunnable);
        reloading = false;
    }

    public void stopLoad() {
        finish();
    }

    public void finish() {
        // Both runnables are cancelled before the flags are cleared, so no timeout or reload can
        // fire on a finished adapter. A request already posted by handle is a separate message and
        // is not covered here.
        handler.removeCallbacks(requestTimeOutRunnable);
        handler.removeCallbacks(reloadRunnable);
        reloading = false;
        inBid = false;
        bidPending = false;
        state = NONE;
        // The network cache is dropped after the state is NONE, so isLoaded is already false while
        // the subclass clears.
        onFinishClearCache();
        isTimeOut = false;
    }

    public void setLoadFail() {
        state = FAIL;
    }

    public void setStateStart() {
        state = START;
    }

    public boolean getStateRequest() {
        return state == REQUEST;
    }

    public boolean getStateSuccess() {
        return state == SUCCESS;
    }

    public boolean getStateFail() {
        return state == FAIL;
    }

    /** Queued for its request by a group controller, not yet requesting. */
    public boolean getStateStart() {
        return state == START;
    }

    public void setReqOutTime(long millis) {
        reqOutTime = millis;
    }

    public void setCanReload(boolean canReload) {
        this.canReload = canReload;
    }

    public boolean canReload() {
        return canReload;
    }

    public void setCanExplore(boolean canExplore) {
        this.canExplore = canExplore;
    }

    public boolean canExplore() {
        return canExplore;
    }

    /**
     * A subclass hook, called from onRequestTimeOut with isTimeOut already true.
     */
    public void requestTimeOut() {
    }

    public void requestC2STimeOut() {
    }

    /** True while a stored ad of this unit, handed over by a timed-out request, still loads. */
    public boolean isRequestingC2SInstanceAds() {
        return false;
    }

    // ---------------------------------------------------------------- results

    protected void notifyRequestAdSuccess() {
        // Uses the stored bidPrice: 0 after handleBidder, or whatever setBidAdPrice set.
        notifyRequestAdSuccess(bidPrice);
    }

    /** A load with the network's price: while the bid is pending that price is the bid. */
    protected void notifyRequestAdSuccess(double price) {
        handler.removeCallbacks(requestTimeOutRunnable);
        // a network's ad under the request's floor is not taken
        if (!inBid && getSDKPrice() < getFloor()) {
            onFinishClearCache();
            notifyRequestAdFail(-4, "price " + getSDKPrice() + " under the floor " + getFloor());
            return;
        }
        // The state is set before the listener call, so the listener already sees isLoaded() as
        // true.
        state = SUCCESS;
        bidPrice = price;
        log("loaded" + (isBidding() ? " at " + price : "") + " in " + (System.currentTimeMillis() - requestTime) + " ms");
        // A load that arrives while the bid waits for its price is the bid itself. It answers
        // onAdBidPrice once, and bidPending is cleared so a later load reports onAdLoaded.
        if (bidPending) {
            bidPending = false;
            listener.onAdBidPrice(this);
        } else {
            listener.onAdLoaded(this);
        }
    }

    protected void notifyRequestAdFail(int code, String msg) {
        handler.removeCallbacks(requestTimeOutRunnable);
        state = FAIL;
        log("failed " + code + " " + msg);
        // During a bid, a failure still answers the round, as a bid of 0. The state stays FAIL,
        // since notifyBidPrice only resets REQUEST.
        if (bidPending) {
            notifyBidPrice(0);
        } else {
            listener.onAdFailedToLoad(this);
        }
    }

    protected void notifyShowAd() {
        // Feeds getShowNumPercent, which ranks platforms by shows against share.
        showCount++;
        listener.onAdStarted(this);
    }

    protected void notifyClickAd() {
        listener.onAdClicked(this);
    }

    public void notifyCloseAd() {
        // A closed ad counts as spent: the state drops to NONE, so isLoaded() is false until the
        // next load.
        state = NONE;
        listener.onAdClosed(this);
    }

    protected void notifyShowAdError(int code, String msg) {
        // A failed show also drops the ad, as a close does.
        state = NONE;
        listener.onAdShowFailed(this, code + " " + msg);
    }

    /** The show did not start in its time. */
    public void notifyShowTimeOut() {
        notifyShowAdError(-3, "show timed out");
    }

    public void addFullScreenView() {
        // full-screen networks put up their own screen
    }

    protected void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    // ---------------------------------------------------------------- bidding

    public AdsBidType getBiddingType() {
        return biddingType;
    }

    public void setBiddingType(AdsBidType biddingType) {
        this.biddingType = biddingType;
    }

    public boolean isBidding() {
        return biddingType != AdsBidType.WTF;
    }

    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
    }

    /**
     * Starts a bid: a server-side bidder returns its request for the bid server; a client-side one
     * bids itself (a pre-bid, or a load whose price is the bid) and ends in onAdBidPrice.
     */
    public BidRequest handleBidder() {
        // Clears any earlier load and price, so request's isLoaded shortcut only sees a load made
        // for this bid.
        inBid = true;
        bidPending = true;
        bidPrice = 0;
        state = NONE;
        // Server-side and other non-C2S bidders only build their request: no timeout and no load
        // start. The base preLoadBid returns null.
        if (biddingType != AdsBidType.C2S) {
            return preLoadBid();
        }
        // A C2S bid arms the same timeout as a request, so a silent bidder ends in failure -2,
        // which becomes a zero bid.
        startRequest();
        if (isPreLoadBid()) {
            BidRequest request = preLoadBid();
            if (request == null) {
                // bidPending is still true here, so this failure reaches the listener as a bid of
                // 0.
                notifyRequestAdFail(-1, "no bid");
            }
            return request;
        }
        // A load-as-bid: its success arrives through notifyRequestAdSuccess, where bidPending
        // routes it to onAdBidPrice. There is no server request to return.
        if (!startRequestAd()) {
            notifyRequestAdFail(-1, "request not started");
        }
        return null;
    }

    protected BidRequest preLoadBid() {
        return null;
    }

    protected boolean isPreLoadBid() {
        return false;
    }

    public void onBidResult(BidResult bidResult) {
        notifyBidPrice(bidResult.getPrice());
    }

    protected void notifyBidPrice(double price) {
        handler.removeCallbacks(requestTimeOutRunnable);
        // A bid ends the request phase without marking a load; SUCCESS or FAIL states are left as
        // they are.
        if (state == REQUEST) {
            state = NONE;
        }
        bidPrice = price;
        bidPending = false;
        log("bids " + price);
        listener.onAdBidPrice(this);
    }

    public void setBidAdPrice(double price) {
        bidPrice = price;
    }

    public void receiveBidResult(boolean isWin, double winPrice, String secondPrice, Map<String, Object> notifyInfos) {
        // Clearing inBid makes checkReceiveBidResult skip this adapter for the rest of the round,
        // so the result is reported only once.
        inBid = false;
        log((isWin ? "wins at " : "loses to ") + winPrice);
        HashMap<String, Object> params = params();
        params.put("win", isWin);
        params.put("winPrice", winPrice);
        // Both come from setLosePrice and setLosePlat and default to 0 and -1, so set them before
        // the result arrives.
        params.put("losePrice", losePrice);
        params.put("losePlat", losePlat);
        report("bid_result", params);
    }

    /** Sends the bid server's win or loss notice. */
    protected void notifyDisplayWinner(boolean isWin, String nurl, String lurl, double price, String secondPrice) {
        // A win uses the win URL, anything else the loss URL; an empty URL means no notice is
        // sent.
        String url = isWin ? nurl : lurl;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The price and the second price are appended with '&', so they join the query string the
        // URL already carries.
        url += "&price=" + CommonUtils.numberToString(price) + "&other=" + secondPrice;
        // Sent as a GET through the shared Volley queue. The answer is ignored and a failure is
        // only logged. getBizName tags the request with RemoteBidRequest.BIZ_NAME.
        VolleySingleton.getInstance(ctx).addToRequestQueue(new StringRequest(Request.Method.GET, url, response -> {
        }, error -> log("notice failed " + error)) {
            @Override
            public String getBizName() {
                return RemoteBidRequest.BIZ_NAME;
            }
        });
    }

    public void notifyBidPriceHeigh() {
        report("bid_top", params());
    }

    /** A bid answer with no fill starts the platform's request interval. */
    public void recordAdReqInterReceiveMessage(boolean filled) {
        MaxBidManager.getInstance().recordReceive(adPlatConfig.platId, adzConfig, filled);
    }

    // ---------------------------------------------------------------- prices

    public int getAdPlatId() {
        return adPlatConfig.platId;
    }

    /**
     * A bidder's price is its bid; a waterfall platform's is the floor its ad was asked at, or
     * without one its reference price.
     */
    public Double getAdPrice() {
        // For example, a bidder that bid 1.2 gives 1.2. A waterfall platform with a floor of 0.8
        // gives 0.8, and one without a floor gives its configured price.
        return isBidding() ? bidPrice : getFloor() > 0 ? getFloor() : adPlatConfig.price;
    }

    private double getFloor() {
        // Without an extra param the floor is 0, which both turns the floor check off and lets
        // getAdPrice fall back to the config price.
        return platExtraParam == null ? 0 : platExtraParam.getMaxFloorPrice();
    }

    public double getConfigAdPrice() {
        return getBidOrWfFloorPrice();
    }

    public double getBidOrWfFloorPrice() {
        // A bidder's value comes from setFloorPrice; until that is called it is 0.
        return isBidding() ? floorPrice : adPlatConfig.price;
    }

    public double getSDKPrice() {
        return 0;
    }

    public int getAdPriority() {
        return adPlatConfig.priority;
    }

    /** The group that a group or waterfall controller requests the platform in, from 1 up. */
    public int getAdGroupId() {
        return adPlatConfig.groupId;
    }

    /** Shows so far against the platform's share of shows; the lower goes first. */
    public double getShowNumPercent() {
        // For example, 3 shows with a share of 0.5 give 6.0. A share of 0 or below returns the raw
        // count instead of dividing by it.
        return adPlatConfig.sharePercent > 0 ? showCount / adPlatConfig.sharePercent : showCount;
    }

    public int getShowOutTime() {
        return adPlatConfig.showOutTime;
    }

    public boolean isMaxPlat() {
        return MaxBidManager.getInstance().isMaxId(getAdPlatId());
    }

    public int getPriceAdzPlat() {
        return priceAdzPlat;
    }

    public List<HashMap<String, Object>> getMaxPriceSuccessPlat() {
        return maxPriceSuccessPlat;
    }

    protected void setMaxPriceSuccessPlat(List<HashMap<String, Object>> platforms) {
        maxPriceSuccessPlat = platforms;
    }

    /** The second prices and ad platform of a MAX load. */
    protected void setSecondPriceMax(double secondPrice, double secondPriceBackUp, int adzPlat) {
        second_max_bid_price = secondPrice;
        second_max_bid_price_backup = secondPriceBackUp;
        priceAdzPlat = adzPlat;
    }

    public void setMaxSecondPrice(double price) {
        maxSecondPrice = price;
    }

    public void setMaxSecondPriceBackUp(double price) {
        maxSecondPriceBackUp = price;
    }

    protected double getMaxSecondPrice() {
        return maxSecondPrice;
    }

    protected double getMaxSecondPriceBackUp() {
        return maxSecondPriceBackUp;
    }

    /** The platform a MAX network name stands for: this one for none. */
    protected int getMaxPricePlatId(String networkName) {
        // The AppLovin exchange maps to getMaxExchangePlatId, which this base class makes the same
        // platform id.
        return MaxNetworkUtils.isMaxApplovinExchange(networkName) ? getMaxExchangePlatId() : getAdPlatId();
    }

    protected int getMaxPriceAdzPlat(String networkName) {
        return adPlatConfig.adzPlat;
    }

    public Integer getMaxExchangePlatId() {
        return getAdPlatId();
    }

    /** The key that a unit's stored ads go under: the placement and its type. */
    protected String getPlatAdzCodeAdzTypeKey() {
        // For example, code X and type Y give "X_Y".
        return adzConfig.adzCode + "_" + adzConfig.adzType;
    }

    // ---------------------------------------------------------------- config

    public AdzConfig getAdzConfig() {
        return adzConfig;
    }

    public PlatDistribConfig getAdPlatConfig() {
        return adPlatConfig;
    }

    /** A config given while the adapter works; it applies at the next request. */
    public PlatDistribConfig getNewAdPlatConfig() {
        return newAdPlatConfig;
    }

    public PlatExtraParam getPlatExtraParam() {
        return platExtraParam;
    }

    public void setPlatExtraParam(PlatExtraParam platExtraParam) {
        this.platExtraParam = platExtraParam;
    }

    public void reSetConfig(AdzConfig adzConfig, PlatDistribConfig platDistribConfig) {
        // The placement config applies at once, but the platform config waits in newAdPlatConfig
        // until setNewConfig, which request calls first.
        this.adzConfig = adzConfig;
        newAdPlatConfig = platDistribConfig;
    }

    // ---------------------------------------------------------------- for the controllers

    /** A loaded ad is kept this long at most; networks' ads expire. */
    private static final long MAX_CACHE_TIME = 3600000;
    private double losePrice;
    private int losePlat = -1;
    private boolean outPlatC2SShowAdapter;
    private boolean canFinishBanner = true;
    private boolean bannerBiddingRetry;
    private boolean joinShowComparePrice;
    private long showTime;

    /** Within the platform's requests per placement and day (times limit); counts the request. */
    public boolean canShowFourLimit() {
        // The check also counts the request, so calling it only to look ahead uses up one of the
        // allowed requests.
        return AdsCountLimiter.getInstance().canReqMaxNum(adzConfig, adPlatConfig.timesLimit, getAdPlatId());
    }

    /** Past the wait that a bid without fill starts (reqInter seconds). */
    public boolean canReqInterAd() {
        return MaxBidManager.getInstance().canReqInterAd(getAdPlatId(), adzConfig.adzType, adzConfig.adzId, (int) adPlatConfig.reqInter);
    }

    public boolean isC2SBidding() {
        return biddingType == AdsBidType.C2S;
    }

    /** A client-side bidder whose load is its bid (no pre-bid): loaded once it has bid. */
    public boolean isRequestAndLoad() {
        return isC2SBidding() && !isPreLoadBid();
    }

    /** Tells the bid result to a bidder that has not had it yet in this round. */
    public void checkReceiveBidResult(boolean isWin, double winPrice, String secondPrice, Map<String, Object> notifyInfos) {
        if (inBid) {
            receiveBidResult(isWin, winPrice, secondPrice, notifyInfos);
        }
    }

    /** The best other price and its platform, reported with the bid result. */
    public void setLosePrice(double losePrice) {
        this.losePrice = losePrice;
    }

    public double getLosePrice() {
        return losePrice;
    }

    public void setLosePlat(int losePlat) {
        this.losePlat = losePlat;
    }

    /** A loaded client-side bid taken to show outside the bid round. */
    public void setIsOutPlatC2SShowAdapter(boolean outPlatC2SShowAdapter) {
        this.outPlatC2SShowAdapter = outPlatC2SShowAdapter;
    }

    public boolean isOutPlatC2SShowAdapter() {
        return outPlatC2SShowAdapter;
    }

    /** The cache key of a waterfall ad: its priority in hundreds, its share of shows below. */
    public double getAdPriorityPercent() {
        // For example, priority 3 and share 25 give 325.0; keys stay ordered by priority only
        // while shares stay below 100.
        return adPlatConfig.priority * 100.0 + adPlatConfig.sharePercent;
    }

    /** Takes a config given by reSetConfig now, so that a new adapter can be built from it. */
    public void setNewConfig() {
        // Without a pending config this does nothing, so repeated calls keep the current one.
        if (newAdPlatConfig != null) {
            adPlatConfig = newAdPlatConfig;
            newAdPlatConfig = null;
        }
    }

    /** The view a view ad shows in; a full-screen ad has none. */
    public void switchRootView(RelativeLayout rootView) {
    }

    public void startShowAd(NatGameAdContainer.AdShowParams params) {
        startShowAd();
    }

    /** False for a pooled banner instance that the controller reuses rather than finishes. */
    public void setCanFinishBanner(boolean canFinishBanner) {
        this.canFinishBanner = canFinishBanner;
    }

    public boolean canFinishBanner() {
        return canFinishBanner;
    }

    public double getAdmobSDKPrice() {
        return getSDKPrice();
    }

    /** The banner on screen has no ad left (it failed or closed), so its platform may load now. */
    public boolean canShowOrCacheLoad() {
        // True whenever the state is anything but SUCCESS, including a finished or closed ad.
        return !isLoaded();
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public long getShowBannerTime() {
        return showTime;
    }

    /** A banner bid of the platform that is on screen: it has to beat the cached banners. */
    public void setBannerBiddingRetry(boolean bannerBiddingRetry) {
        this.bannerBiddingRetry = bannerBiddingRetry;
    }

    public boolean isBannerBiddingRetry() {
        return bannerBiddingRetry;
    }

    /** A cached retry banner that a show has compared: it is bid again rather than kept. */
    public void setJoinShowComparePrice(boolean joinShowComparePrice) {
        this.joinShowComparePrice = joinShowComparePrice;
    }

    public boolean isJoinShowComparePrice() {
        return joinShowComparePrice;
    }

    public boolean isReachMaxCacheTime() {
        // Measured from the last startRequest or setRotaRequestTime. A request made 61 minutes ago
        // is past the 60-minute limit.
        return System.currentTimeMillis() - requestTime > MAX_CACHE_TIME;
    }

    // ---------------------------------------------------------------- reports

    public HashMap<String, Object> getExtraReportParameter() {
        return new HashMap<>();
    }

    public String getLoadNetWorkName() {
        return "";
    }

    public boolean isCacheRequest() {
        return true;
    }

    protected int getMediationType() {
        return 0;
    }

    protected void reportRequestAd() {
        // The request and adv_price reports are gated by canReportData, and
        // union_bid_request_success by canReportBidding; the other reports always go out.
        if (canReportData) {
            report("request", params());
        }
    }

    protected void reportUnionRequest() {
        report("union_request", params());
    }

    protected void reportChildBidRequest() {
        report("child_bid_request", params());
    }

    protected void reportUnionBidRequest() {
        report("union_bid_request", params());
    }

    protected void reportUnionBidRequestSuccess(double price) {
        if (canReportBidding) {
            HashMap<String, Object> params = params();
            params.put("price", price);
            report("union_bid_request_success", params);
        }
    }

    protected void setRotaRequestTime() {
        requestTime = System.currentTimeMillis();
    }

    protected void reportAdvPrice(String price, int precision) {
        if (canReportData) {
            HashMap<String, Object> params = params();
            params.put("price", price);
            params.put("precision", precision);
            report("adv_price", params);
        }
    }

    protected void reportUnionAdvPrice(String price) {
        HashMap<String, Object> params = params();
        params.put("price", price);
        report("union_adv_price", params);
    }

    protected void reportMaxBidPriceRequestSuccess(List<HashMap<String, Object>> platforms, String placement, String pid) {
        HashMap<String, Object> params = params();
        params.put("platforms", platforms);
        params.put("placement", placement);
        params.put("pid", pid);
        report("max_bid_price", params);
    }

    private HashMap<String, Object> params() {
        // This is a new map over the subclass's extras. platformId is added only if the extras
        // lack one, while adzCode and creativeId always overwrite.
        HashMap<String, Object> params = new HashMap<>(getExtraReportParameter());
        params.putIfAbsent("platformId", getAdPlatId());
        params.put("adzCode", adzConfig.adzCode);
        params.put("creativeId", creativeId);
        return params;
    }

    private static void report(String event, HashMap<String, Object> params) {
        // Every event is sent with a count of 1.
        AdReportSink.reportEvent(event, params, 1);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(getAdPlatId() + " " + adzConfig.adzCode + " " + msg);
    }
}
