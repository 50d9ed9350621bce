/*
 * Bids for a Mintegral rewarded video placement first, then loads and shows the ad from the
 * winning bid's token. preLoadBid checks the config and SDK state and starts a BidManager request.
 * Its callback stores the response in responsed and reports the price. receiveBidResult sends a
 * win or loss notice for that stored response. startRequestAd builds the handler on the UI thread
 * and loads from the stored token. rewardVideoListener turns SDK events into base-class
 * notifications, and startShowAd shows only when the handler reports a ready bid.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import bidding.BidRequest;
import adconfig.AdzConfig;
import adconfig.PlatDistribConfig;
import adlisteners.AdListener;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import java.util.Map;

public class MintegralC2SRewardVideoAdapter extends AdAdapterBase{

    /**
     * Created lazily in startRequestAd and reused by later requests. It is set back to null, with
     * its listener detached, in onFinishClearCache, so null means nothing can be shown.
     */
    private MBBidRewardVideoHandler mMTGRewardVideoHandler = null;
    String placementId ;
    /**
     * Set only by a bid success that has both a token and a price. Its token feeds loadFromBid,
     * and it is the object that gets the win or loss notice.
     */
    private BidResponsed responsed ;
    public static final int ADPLAT_C2S_ID = 326;
    private void log(String msg) {
        String logTag = adPlatConfig.platId +
                "------Mintegral C2S Video ";
        LogUtil.LogDByDebug(logTag + msg);
    }
    public MintegralC2SRewardVideoAdapter(Context context, AdzConfig adPlatConfig, PlatDistribConfig platDistribConfig,
                             AdListener listener) {
        super(context, adPlatConfig, platDistribConfig, listener);

    }

    @Override
    public boolean isLoaded() {
        // Ready means the handler exists and the SDK says the bid-loaded video can be shown; a
        // handler that was created but not loaded gives false.
        if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if(mMTGRewardVideoHandler != null){
            this.mMTGRewardVideoHandler.setRewardVideoListener(null);
            this.mMTGRewardVideoHandler = null;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");

        String adIdVal = adPlatConfig.adIdVals;

        // The config value is comma-separated and the placement is the third entry, e.g. "a,b,c"
        // gives "c"; with fewer than three entries no bid is made.
        String[] adIdVals = adIdVal.split(",");
        if(adIdVals.length<3){
            return null;
        }
        this.placementId = adIdVals[2];
        if (TextUtils.isEmpty(placementId)) {
            return null;
        }
        // The cast assumes ctx is an Activity; a finishing Activity skips the bid.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // When the SDK is not ready, this starts init and returns null, so this round has no bid;
        // a later call finds the SDK ready.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        BidManager bidManager = new BidManager("", placementId);
        bidManager.setBidListener(new BidListennning() {

            // 竞价成功的回调
            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed " + bidResponsed);
                if(bidResponsed != null && !TextUtils.isEmpty(bidResponsed.getBidToken())&&!TextUtils.isEmpty(bidResponsed.getPrice())) {
                    // The price string is divided by 1000 before reporting, e.g. "2500" gives 2.5.
                    double ecpm = Double.parseDouble(bidResponsed.getPrice())/1000;
                    responsed = bidResponsed;
                    notifyBidPrice(ecpm);
                }else{
                    // A missing token or price is reported as a zero price rather than left
                    // unanswered.
                    notifyBidPrice(0);
                }

            }
            // 竞价失败的回调
            @Override
            public void onFailed(String msg) {
                log("onFailed msg " + msg);
                notifyBidPrice(0);
            }
        });
        bidManager.bid();
        // Returns at once with an empty request object; the real price reaches the base class
        // later through notifyBidPrice in the listener.
        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean isWin, double loseBaseCpm, String loseReason,
                                 Map<String, Object> callbackMap) {
        super.receiveBidResult(isWin, loseBaseCpm, loseReason, callbackMap);
        // Without a stored response there is nothing to notify, so only the base class handles the
        // result.
        if(responsed == null){
            return;
        }
        if(isWin){
            responsed.sendWinNotice(ctx);
        }else{
            // Every loss is sent with the not-highest code, whatever loseReason says.
            responsed.sendLossNotice(ctx,BidLossCode.bidPriceNotHighest());
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
      ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mMTGRewardVideoHandler == null){
                    mMTGRewardVideoHandler = new MBBidRewardVideoHandler(ctx,"",placementId);
                    mMTGRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
                }

                // With no bid response, no load starts and no success or failure is reported from
                // here.
                if(responsed != null && mMTGRewardVideoHandler != null){
                    mMTGRewardVideoHandler.loadFromBid(responsed.getBidToken());
                }

            }
        });
      return true;
    }

    RewardVideoListener rewardVideoListener = new RewardVideoListener() {
        @Override
        public void onAdShow(MBridgeIds ids) {
            log("onAdShow");
            notifyVideoStarted();
        }

        @Override
        public void onShowFail(MBridgeIds ids, String s) {
            log("onShowFail");
            // Both the error and a close are sent, so the caller sees the show end.
            notifyShowAdError(-999,s);
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds ids) {
            log("onVideoAdClicked");
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {
            log("onVideoComplete");
            // The reward is granted at video completion with an empty string; onAdClose only
            // reports the close.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onEndcardShow(MBridgeIds ids) {
           log("onEndcardShow");
        }

        @Override
        public void onLoadSuccess(MBridgeIds ids) {
            log("onLoadSuccess");
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds ids) {
            log("onVideoLoadSuccess:" + ids.getUnitId());
            // A load callback counts as success only if the handler also reports the bid ready.
            // The handler's request id is used as the creative id, and otherwise the load is
            // reported as failed.
            if(mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()){
                String creativeId = mMTGRewardVideoHandler.getRequestId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }else{
                notifyRequestAdFail(-999, "虽然返回成功，实际失败，重新请求");
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds ids, String s) {
            log("onVideoLoadFail errorMsg = " + s);
            notifyRequestAdFail(-999,s);
        }

        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
            log("onAdClose");
            notifyCloseVideoAd();
        }
    };

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The show is skipped silently when nothing is ready; no error is reported.
                if(mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()){
                    mMTGRewardVideoHandler.showFromBid();
                }
            }
        });
    }
}
