/*
 * Loads and shows Pangle rewarded video ads, either in waterfall mode or as a client-side bid,
 * depending on isBidding. startRequestAd initialises the SDK and, on success, resets the per-load
 * state and starts a load that reports back to loadListener. When an ad loads, loadListener
 * attaches the show-time callbacks and reads the winning ad source and its revenue from the ad. It
 * then looks up virtual ids for the child placement, sets the reporting flags and extras, and
 * notifies success, passing the price when bidding. The show-time callbacks drive the video
 * notifications, and the revenue callback feeds reportAdRevenue.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.model.PAGRevenueInfo;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadCallback;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.common.common.utils.CommonUtils;
import com.jh.utils.LogUtil;
import com.jh.utils.PangleReportManager;
import com.jh.utils.PangleVirIdManager;

import adconfig.AdzConfig;
import adconfig.PlatDistribConfig;
import adconfig.VirIdsInfo;
import adlisteners.AdListener;

import java.util.HashMap;

public class PangleRewardVideoAdapter extends AdAdapterBase {

    public final static int ADPLAT_ID = 393;
    public final static int ADPLAT_C2S_ID = 439;

    /**
     * The placement id of the current load. It is paired with the winning child placement when
     * looking up the virtual ids.
     */
    private String jhId;
    private PAGRewardedAd pagRewardedAd;
    /**
     * Revenue of the winning source from the last successful load. It is reset to 0 at each load
     * start and returned by getSDKPrice.
     */
    private double ecpm = 0;

    /**
     * Virtual id info for the winning child placement. It is reset to null at each load start and
     * read by setBidPlatformId and setWFPlatformId.
     */
    private VirIdsInfo mVirIds = null;
    /**
     * Cleared at each load start and filled by setBidPlatformId or setWFPlatformId. It is the map
     * returned by getExtraReportParameter.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();


    private String childPlacementId;

    private PAGRewardedAdLoadCallback loadListener = new PAGRewardedAdLoadCallback(){
        @Override
        public void onError(@NonNull PAGErrorModel error) {
            // Callbacks that arrive after the base class timeout, or after the activity has
            // started finishing, are dropped without any notification.
            if(isTimeOut){
                return;
            }

            if(ctx == null || ((Activity)ctx).isFinishing())
                return;
            String log = "onError";
            if (error != null) {
                log = " onAdLoadFailed 请求失败 code:"+ error.getErrorCode()+ " msg "+error.getErrorMessage();
            }
            log(log);
            // Only waterfall loads report the request here; bidding loads report through the bid
            // reports made at load start.
            if(!isBidding()){
                reportRequestAd();
            }
            notifyRequestAdFail(error.getErrorCode(),error.getErrorMessage());
        }

        @Override
        public void onAdLoaded(PAGRewardedAd pagRewardedAd) {
            if(isTimeOut){
                return;
            }
            if(ctx == null || ((Activity)ctx).isFinishing())
                return;
            log(" onAdLoaded ");
            if(pagRewardedAd == null){
                log(" ad is null");
                if(!isBidding()){
                    reportRequestAd();
                }
                notifyRequestAdFail(-999,"ad is null");
                return;
            }

            // The ad is stored, and its callbacks attached, before the revenue checks below. Those
            // checks can still fail the load.
            PangleRewardVideoAdapter.this.pagRewardedAd = pagRewardedAd;

            PangleRewardVideoAdapter.this.pagRewardedAd.setAdInteractionCallback(new PAGRewardedAdInteractionCallback() {
                @Override
                public void onAdShowed() {
                    log(" onAdShowed ");
                    notifyVideoStarted();
                }

                @Override
                public void onAdClicked() {
                    log( " onAdClicked");
                    notifyClickAd();
                }

                @Override
                public void onAdDismissed() {
                    log(" onAdDismissed");
                    notifyCloseVideoAd();
                }

                @Override
                public void onUserEarnedReward(PAGRewardItem rewardItem) {
                    log(" onUserEarnedReward");
                    // Reward is notified before completion, and both come from this single SDK
                    // callback.
                    notifyVideoRewarded("");
                    notifyVideoCompleted();
                }

                @Override
                public void onUserEarnedRewardFail(PAGErrorModel errorModel) {
                    // A reward failure is only logged; no notification is sent.
                    if (errorModel != null){
                        log(" onUserEarnedRewardFail "+ errorModel.getErrorCode()+" msg "+errorModel.getErrorMessage());
                    }
                }

                @Override
                public void onAdShowFailed(PAGErrorModel errorModel) {
                    String log = "onAdShowFailed";
                    // Code 0 is reported when the SDK gives no error model.
                    int code = 0;
                    if (errorModel != null){
                        code = errorModel.getErrorCode();
                        log = " onAdShowFailed "+errorModel.getErrorCode()+" msg "+errorModel.getErrorMessage();
                    }
                    log(log);
                    notifyShowAdError(code,log);
                }

                @Override
                public void onAdReturnRevenue(PAGAdEcpmInfo revenue) {
                    log( " onAdReturnRevenue " + revenue);
                    if (revenue==null)  return;
                    // Revenue that is missing, unparsable or not positive falls back to the
                    // configured price from getAdPrice. For example, "0" gives getAdPrice().
                    double cpm = CommonUtils.toDouble(revenue.getRevenue(),0);
                    if(!(cpm > 0))
                        cpm = getAdPrice();

                    reportAdRevenue(revenue,cpm);
                }
            });
            // A loaded ad without revenue info or a winning eCPM is treated as a failed load with
            // code -999.
            PAGRevenueInfo revenueInfo = PangleRewardVideoAdapter.this.pagRewardedAd.getPAGRevenueInfo();
            if(revenueInfo == null) {
                log(" revenueInfo is null");
                if(!isBidding()){
                    reportRequestAd();
                }
                notifyRequestAdFail(-999,"revenueInfo is null");
                return;
            }
            PAGAdEcpmInfo ecpmInfo = revenueInfo.getWinEcpm();
            if(ecpmInfo == null) {
                log(" ecpmInfo is null");
                if(!isBidding()){
                    reportRequestAd();
                }
                notifyRequestAdFail(-999,"ecpmInfo is null");
                return;
            } else {
                log(" onAdLoaded adSourceName "+ecpmInfo.getAdnName()+" adSourceId "+ecpmInfo.getPlacement()+
                        " ecpm "+ecpmInfo.getRevenue()+" isBiddingNetwork "+ecpmInfo.getBiddingType()+
                        " jhID "+ecpmInfo.getAdUnit());

                log(" onAdLoaded getCpm "+ecpmInfo.getCpm()
                        +" getCurrency "+ecpmInfo.getCurrency()+
                        " getAdFormat "+ecpmInfo.getAdFormat()+
                        " getPrecision "+ecpmInfo.getPrecision());
                // The winning source's placement id selects the virtual ids, and its revenue
                // becomes the ecpm used as this adapter's price.
                childPlacementId = ecpmInfo.getPlacement();
                mVirIds = PangleVirIdManager.getInstance().getPangleVirIdsByUnionId(childPlacementId,jhId);
                ecpm = CommonUtils.toDouble(ecpmInfo.getRevenue(),0);
                // In bidding mode the price goes with the success notification and the bid-success
                // report. In waterfall mode only success is notified, and request reporting
                // happens inside setWFPlatformId.
                if (isBidding()){
                    setBidPlatformId(ecpmInfo.getAdnName());
                    notifyRequestAdSuccess(ecpm);
                    reportUnionBidRequestSuccess(ecpm);
                }else{
                    setWFPlatformId(ecpmInfo.getAdnName());
                    notifyRequestAdSuccess();
                }
            }

        }
    };

    public PangleRewardVideoAdapter(Context ctx, AdzConfig adPlatConfig, PlatDistribConfig platDistribConfig, AdListener adListener) {
        super(ctx, adPlatConfig, platDistribConfig, adListener);
    }

    @Override
    protected int getMediationType() {
        return 581;
    }

    private void log(String msg){
        // Produces messages such as platId + "------PangleJH C2S Video " + text when bidding, and
        // the same without "C2S " otherwise.
        String logMessage = adPlatConfig.platId + "------PangleJH ";
        if (isBidding()){
            logMessage = logMessage +"C2S Video ";
        }else{
            logMessage = logMessage +"Video ";
        }
        logMessage += msg;
        LogUtil.LogDByDebug(logMessage);
    }

    @Override
    public boolean isLoaded() {
        return pagRewardedAd != null && pagRewardedAd.isReady();
    }

    @Override
    public double getSDKPrice() {
        // A negative ecpm is reported as 0.
        return (ecpm > 0? ecpm : 0);
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log( "onFinishClearCache");
        if (pagRewardedAd != null){
            // Dropping the ad makes isLoaded return false, and makes startShowAd do nothing until
            // a new load succeeds.
            pagRewardedAd = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String idVals = adPlatConfig.adIdVals;
        // adIdVals is expected as "appKey,placementId"; only the first two parts are used.
        String[] ids = idVals.split(",");
        if(ids == null || ids.length < 2) {
            return false;
        }

        final String appKey = ids[0];
        final String pid = ids[1];
        log( "appkey : " + appKey);
        log( "pid : " + pid);
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(pid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Initialization is asynchronous. The method returns true once init has been started, and
        // the load outcome comes later through loadListener. On init failure nothing is loaded and
        // the failure is notified.
        PangleSdkManager.getInstance().initSDK(ctx,appKey, new SdkInitManager.InitCallback() {
            @Override
            public void onInitSucceed(Object result) {
                log( "start load");
                // Per-load state is reset before loadAd, so values from an earlier load cannot be
                // read when a new ad arrives.
                extraReportParameter.clear();
                ecpm = 0;
                jhId = pid;
                mVirIds = null;
                PAGRewardedRequest pagRewardedRequest = new PAGRewardedRequest(ctx);
                PAGRewardedAd.loadAd(pid,pagRewardedRequest,loadListener);
                // Bidding loads report both the child and the union bid requests; waterfall loads
                // report only the union request.
                if(isBidding()){
                    reportChildBidRequest();
                    reportUnionBidRequest();
                }else{
                   reportUnionRequest();
                }
                setRotaRequestTime();
            }

            @Override
            public void onInitFail(Object error) {
                // The error object is appended to the message as text.
                notifyRequestAdFail(-999, "init fail " + error);
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pagRewardedAd != null && pagRewardedAd.isReady()) {
                    log(" showVideo ");
                    pagRewardedAd.show((Activity)ctx);
                }
            }
        });
    }

    /**
     * Sends a revenue report, then price reports in micro units. Example: a cpm of 0.0025 becomes
     * 2500 after multiplying by 1,000,000. Nothing is reported without revenue info or a positive
     * cpm.
     */
    public void reportAdRevenue(PAGAdEcpmInfo revenue,double cpm) {

        if (revenue == null || !(cpm > 0))  return;
        String  networkName = revenue.getAdnName();
        PangleReportManager.PangleRevenueReport revenueReport = new PangleReportManager.PangleRevenueReport(cpm,
                adPlatConfig.platId,adzConfig.adzCode,networkName);
        revenueReport.setPrecisionTypeStr(revenue.getPrecision());
        revenueReport.setRotaMessage(adzConfig.setId,adzConfig.flowGroupId,adzConfig.rotaId);
        // Second-price values come from the base class and are attached to the revenue report.
        revenueReport.setSecond_price_max(getMaxSecondPrice());
        revenueReport.setSecond_price_backup(getMaxSecondPriceBackUp());
        PangleReportManager.getInstance().reportPangleAppPurchase(revenueReport);
        cpm = cpm*1000000;
        String oCpm = CommonUtils.numberToString(cpm);
        // The advertiser price is reported only when the winning network is "pangle", but the
        // union price is reported for every network.
        if(TextUtils.equals(networkName,"pangle")){
            reportAdvPrice(oCpm,1);
        }
        reportUnionAdvPrice(oCpm);
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    /**
     * canReportData is true only when the winning source is "pangle". canReportBidding follows
     * mVirIds.bidding == 1, and is false when mVirIds is null. The extras are filled whenever
     * mVirIds is present.
     */
    private void setBidPlatformId(String bidSourceName){
        // Both branches write the same five extras; only canReportData differs between them.
        if(TextUtils.equals(bidSourceName,"pangle")){
            if(mVirIds != null){
                canReportData = true;
                canReportBidding = (mVirIds.bidding == 1)? true :false;
                extraReportParameter.put("platformId",mVirIds.platformId);
                extraReportParameter.put("adzPlat",mVirIds.adzPlat);
                extraReportParameter.put("adIdVals",mVirIds.virId);
                extraReportParameter.put("isSubPlat",getMediationType());
                extraReportParameter.put("pPlatId",adPlatConfig.platId);
            }else{
                canReportData = true;
                canReportBidding = false;
            }
        }else{
            canReportData = false;
            if(mVirIds != null) {
                canReportBidding =  (mVirIds.bidding == 1)? true :false;
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", getMediationType());
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
            }else{
                canReportBidding = false;
            }
        }
    }

    /**
     * Waterfall counterpart of setBidPlatformId that leaves canReportBidding unchanged. A "pangle"
     * winner sets canReportData and reports the request, and fills the extras only when mVirIds is
     * present. Any other winner clears canReportData and sends no request report.
     */
    private void setWFPlatformId(String bidSourceName){
        if(TextUtils.equals(bidSourceName,"pangle")) {
            if(mVirIds != null){
                canReportData = true;
                extraReportParameter.put("platformId",mVirIds.platformId);
                extraReportParameter.put("adzPlat",mVirIds.adzPlat);
                extraReportParameter.put("adIdVals",mVirIds.virId);
                extraReportParameter.put("isSubPlat",getMediationType());
                extraReportParameter.put("pPlatId",adPlatConfig.platId);
               reportRequestAd();
            }else {
                canReportData = true;
                reportRequestAd();
            }
        } else {
            canReportData = false;
        }
    }
}
