/*
 * Loads a 320x50 Pangle banner in waterfall or bidding mode, chosen by isBidding(). It reads the
 * winning ecpm info to find which network served the ad and what to report, then shows the view in
 * a centred container. startRequestAd checks the app key and unit id from config and resets the
 * per-request state. It then calls PAGBannerAd.loadAd with loadListener. On load, the listener
 * stores the ad and attaches the show, click and revenue callbacks. It looks up virtual ids for
 * the winning child placement and sets the reporting flags and extraReportParameter through
 * setBidPlatformId or setWFPlatformId. Only then does it notify success. Revenue callbacks go
 * through reportAdRevenue, and onFinishClearCache destroys the ad.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import adconfig.PlatConfig;
import adconfig.PlatDistribConfig;
import adconfig.VirIdsInfo;
import adlisteners.AdListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadCallback;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.model.PAGRevenueInfo;
import com.common.common.utils.CommonUtils;
import com.common.common.utils.DensityUtils;
import com.jh.utils.LogUtil;
import com.jh.utils.PangleReportManager;
import com.jh.utils.PangleVirIdManager;

import java.util.HashMap;

public class PangleBannerAdapter extends BaseBannerAdapter {
    public static final int ADPLAT_ID = 393;

    public static final int ADPLAT_C2S_ID = 439;
    private View bannerView;

    /**
     * Revenue from the winning ecpm info of the last load; it is reset to 0 at each request start.
     */
    private double ecpm = 0;
    private PAGBannerAd pagBannerAd;
    /**
     * Placement of the network that won, used with jhId to look up mVirIds.
     */
    private String childPlacementId;
    private String jhId;
    /**
     * Null before a load and when the lookup finds no mapping; the platform-id setters branch on
     * this.
     */
    private VirIdsInfo mVirIds = null;


    private void log(String msg) {

        String log = isBidding()?adPlatConfig.platId + "------PangleJH C2S Banner ":adPlatConfig.platId + "------PangleJH Banner ";
        LogUtil.LogDByDebug(log + msg);
    }

    private PAGBannerAdLoadCallback loadListener = new PAGBannerAdLoadCallback() {

        @Override
        public void onAdLoaded(PAGBannerAd ad) {
            log(" onAdLoaded ");
            // In waterfall mode every failed load calls reportRequestAd before
            // notifyRequestAdFail; bidding mode skips that report.
            if(ad == null){
                log(" ad is null");
                if(!isBidding()){
                    reportRequestAd();
                }
                notifyRequestAdFail(-999,"ad is null");
                return;
            }
            pagBannerAd = ad;
            pagBannerAd.setAdInteractionCallback(new PAGBannerAdInteractionCallback() {
                @Override
                public void onAdShowed() {
                    log(" onAdShowed ");
                    notifyShowAd();
                }

                @Override
                public void onAdClicked() {
                    log(" onAdClicked ");
                    notifyClickAd();
                }

                @Override
                public void onAdDismissed() {
                    log(" onAdDismissed ");

                }

                @Override
                public void onAdReturnRevenue(PAGAdEcpmInfo info) {
                    log(" onAdReturnRevenue " +info);
                    if(info == null){
                        return;
                    }

                    // Revenue is parsed with 0 as the default. If it is not positive, the
                    // configured ad price is used instead, e.g. a revenue of "0" with getAdPrice()
                    // 1.2 reports 1.2.
                    double revenue = CommonUtils.toDouble(info.getRevenue(),0);

                    double price = revenue > 0 ? revenue : getAdPrice();
                    reportAdRevenue(info,price);
                }

                @Override
                public void onAdShowFailed(@NonNull PAGErrorModel model) {

                    // The model is null-checked despite the annotation; when null, error code 0
                    // and a plain message are reported.
                    int errorCode = 0;
                    String log ="onAdShowFailed";
                    if(model != null){
                        errorCode  = model.getErrorCode();
                        log = " onAdShowFailed "+ model.getErrorCode() +" msg " +model.getErrorMessage();
                    }
                    log(log );
                    notifyShowAdError(errorCode,log);
                }
            });
            // A loaded ad without revenue info or a winning ecpm is treated as a failed load,
            // because the price and winning network come from these.
            PAGRevenueInfo revenueInfo = pagBannerAd.getPAGRevenueInfo();
            if(revenueInfo == null){
                log(" revenueInfo is null");
                if(!isBidding()){
                    reportRequestAd();
                }
                notifyRequestAdFail(-999,"revenueInfo is null");
                return;
            }

            PAGAdEcpmInfo ecpmInfo=revenueInfo.getWinEcpm();
            if(ecpmInfo == null){
                log(" ecpmInfo is null");
                if(!isBidding()){
                    reportRequestAd();
                }
                notifyRequestAdFail(-999,"ecpmInfo is null");
                return;
            }
            log(" onAdLoaded adSourceName "+ ecpmInfo.getAdnName() +" adSourceId "+ ecpmInfo.getPlacement()+" ecpm "+ ecpmInfo.getRevenue()+" isBiddingNetwork "+ ecpmInfo.getBiddingType() + " jhID "+ecpmInfo.getAdUnit());
            log(" onAdLoaded getCpm "+ ecpmInfo.getCpm() +" getCurrency "+ ecpmInfo.getCurrency()+" getAdFormat "+ ecpmInfo.getAdFormat()+" getPrecision "+ ecpmInfo.getPrecision());
            childPlacementId = ecpmInfo.getPlacement();
            mVirIds =  PangleVirIdManager.getInstance().getPangleVirIdsByUnionId(childPlacementId,jhId);
            // Stored for getSDKPrice and passed as the bid price below.
            ecpm = CommonUtils.toDouble(ecpmInfo.getRevenue(),0);

            // Bidding sets the report flags, notifies with the price and reports union bid
            // success. Waterfall sets the flags, and for a Pangle win also reports the request,
            // before notifying plain success.
            if(isBidding()){
                setBidPlatformId(ecpmInfo.getAdnName());

                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);

            }else{
                setWFPlatformId(ecpmInfo.getAdnName());
                notifyRequestAdSuccess();

            }
        }

        @Override
        public void onError(@NonNull PAGErrorModel model) {
            String log = " onAdLoadFailed 请求失败 code:" + model.getErrorCode() + " msg " + model.getErrorMessage();
            log(log);
            if(!isBidding()){
                reportRequestAd();
            }
            notifyRequestAdFail(model.getErrorCode(), model.getErrorMessage());
        }
    };

    /**
     * When Pangle itself won, data reporting is on, and bid reporting is on only if mVirIds exists
     * with bidding == 1. For any other network, data reporting is off and bid reporting follows
     * the same mVirIds rule. In both cases the extra parameters are filled only when mVirIds is
     * present, e.g. another network with no mapping leaves both flags false and the map empty.
     */
    private void setBidPlatformId(String adnName){
        if(TextUtils.equals(adnName,"pangle")){
            if(mVirIds == null){
                canReportData = true;
                canReportBidding = false;
            }else{
                canReportData = true;
                if(mVirIds.bidding == 1){
                    canReportBidding = true;
                }else{
                    canReportBidding = false;
                }
                extraReportParameter.put("platformId",mVirIds.platformId);
                extraReportParameter.put("adzPlat",mVirIds.adzPlat);
                extraReportParameter.put("adIdVals",mVirIds.virId);
                extraReportParameter.put("isSubPlat",getMediationType());
                extraReportParameter.put("pPlatId",adPlatConfig.platId);
            }

        }else{
            canReportData = false;

            if(mVirIds == null){
                canReportBidding = false;
                return;
            }
            if(mVirIds.bidding == 1){
                canReportBidding = true;
            }else{
                canReportBidding = false;
            }
            extraReportParameter.put("platformId",mVirIds.platformId);
            extraReportParameter.put("adzPlat",mVirIds.adzPlat);
            extraReportParameter.put("adIdVals",mVirIds.virId);
            extraReportParameter.put("isSubPlat",getMediationType());
            extraReportParameter.put("pPlatId",adPlatConfig.platId);
        }

    }

    /**
     * In waterfall mode only a Pangle win turns data reporting on and calls reportRequestAd, with
     * the extra parameters added first when mVirIds exists. For any other network, data reporting
     * is turned off and no request report is made here.
     */
    private void setWFPlatformId(String adnName){
        if(TextUtils.equals(adnName,"pangle")){
            if(mVirIds == null){
                canReportData = true;
                reportRequestAd();
            }else {
                canReportData = true;
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", getMediationType());
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                reportRequestAd();
            }

        }else{
            canReportData = false;
        }
    }


    /**
     * Cleared at each request start and filled after a load; getExtraReportParameter returns this
     * same map, not a copy.
     */
    private volatile HashMap<String,Object> extraReportParameter = new HashMap<>();
    @Override
    public HashMap<String,Object> getExtraReportParameter(){
        return extraReportParameter;
    }

    public PangleBannerAdapter(ViewGroup viewGroup, Context ctx, PlatConfig platConfig,
                               PlatDistribConfig platDistribConfig,
                               AdListener adListener) {
        super(viewGroup,ctx,platConfig,platDistribConfig,adListener);
    }

    @Override
    public double getSDKPrice() {
        double price = this.ecpm;
        // A zero or negative stored ecpm is returned as 0.
        if (price > 0) {
            return price;
        }

        return 0;
    }

    @Override
    protected int getMediationType() {
        // Also put into the extra report parameters as isSubPlat.
        return 581;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public void onFinishClearCache() {
        if(pagBannerAd != null){
            pagBannerAd.destroy();
            pagBannerAd = null;
        }

    }

    /**
     * Nothing is reported when the info is null or the price is not positive. Price is scaled by
     * 1,000,000 before being turned into a string, e.g. 0.0025 gives 2500. The advertiser price
     * report is sent only for Pangle, while the union price report is sent for every network.
     */
    public void reportAdRevenue(PAGAdEcpmInfo ecpmInfo,double price){
        if(ecpmInfo == null){
            return;
        }
        if(price > 0){
            String adnName = ecpmInfo.getAdnName();
            PangleReportManager.PangleRevenueReport bean = new PangleReportManager.PangleRevenueReport(price,adPlatConfig.platId,adzConfig.adzCode, adnName);
            bean.setPrecisionTypeStr(ecpmInfo.getPrecision());
            bean.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
            bean.setSecond_price_max(getMaxSecondPrice());
            bean.setSecond_price_backup(getMaxSecondPriceBackUp());
            PangleReportManager.getInstance().reportPangleAppPurchase(bean);

            String ecpm = CommonUtils.numberToString(price * 1000000);

            if(TextUtils.equals(adnName,"pangle")){
                reportAdvPrice(ecpm,1);
            }
            reportUnionAdvPrice(ecpm);
        }
    }



    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adIdVal = adPlatConfig.adIdVals;

        // The first comma-separated entry is the app key and the second is the unit id, e.g.
        // "k,u"; fewer than two entries fails the request.
        String[] adIdVals = adIdVal.split(",");
        if(adIdVals.length < 2){
            return false;
        }
        String appKey = adIdVals[0];
        String jhId = adIdVals[1];

        log("appkey : " + appKey);
        log("pid : " + jhId);

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(jhId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // When the SDK is not ready, this starts init and returns false, so this round loads
        // nothing.
        if(!PangleSdkManager.getInstance().isInit()){
            PangleSdkManager.getInstance().initSDK(ctx, appKey, null);
            return false;
        }

        log("start load");
        // State from the previous load is reset before a new one, so old prices, ids or parameters
        // do not leak into this request's reports.
        extraReportParameter.clear();
        ecpm = 0;
        this.jhId = jhId;
        mVirIds = null;
        // Requested at 320x50; startShowAd gives the container a matching 50dp height.
        PAGBannerSize bannerSize = new PAGBannerSize(320, 50);
        PAGBannerAd.loadAd(jhId, new PAGBannerRequest(ctx, bannerSize), loadListener);

        // Request reports are sent right after loadAd is called; bidding sends the child and union
        // bid reports, and waterfall sends the union request report.
        if(isBidding()){
            reportChildBidRequest();
            reportUnionBidRequest();
        }else{
            reportUnionRequest();
        }
        setRotaRequestTime();
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {


            @Override
            public void run() {
                // A new centred container is built on each show. The banner view is first removed
                // from any earlier parent, because Android lets a view have only one parent.
                ViewGroup mExpressContainer = new RelativeLayout(ctx);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(ctx,50));
                rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                // With no loaded ad or no banner view, nothing is added and no error is reported.
                if(pagBannerAd != null){
                    bannerView = pagBannerAd.getBannerView();
                    if(bannerView != null){

                        ViewGroup parent = (ViewGroup)bannerView.getParent();
                        if(parent != null){
                            parent.removeView(bannerView);
                        }
                        mExpressContainer.addView(bannerView, rl);
                        addAdView(mExpressContainer);
                    }
                }

            }
        });

    }

}
