/*
 * Wraps the SDK's interstitial ad in the base interstitial adapter. startRequestAd splits the
 * configured id pair and initialises the SDK through PangleSdkManager. Once init succeeds it loads
 * an ad, and the result comes back in loadListener. On load, the adapter keeps the ad and routes
 * show, click, close, revenue and show-error callbacks to the base notify methods. It also reads
 * the winning eCPM and looks up virtual ids for the winning placement. Bidding and waterfall loads
 * then set different report flags and send different success notifications, while isLoaded and
 * startShowAd depend on the ad kept in pagInterstitialAd.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadCallback;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.model.PAGRevenueInfo;
import com.common.common.utils.CommonUtils;
import com.jh.utils.LogUtil;
import com.jh.utils.PangleReportManager;
import com.jh.utils.PangleVirIdManager;
import adconfig.AdzConfig;
import adconfig.PlatDistribConfig;
import adconfig.VirIdsInfo;
import adlisteners.AdListener;

import java.util.HashMap;

public class PangleInterstitialAdapter extends InterstitialAdapterBase {
    // 加载到的广告的 eCPM
    private double ecpm = 0;
    //pangle广告使用
    private PAGInterstitialAd pagInterstitialAd;
    private String childPlacementId;// 广告源ID
    /**
     * Reset to null at the start of each load, then looked up from the winning placement and jhId
     * in onAdLoaded. While it is null, setBidPlatformId and setWFPlatformId add nothing to
     * extraReportParameter.
     */
    private VirIdsInfo mVirIds = null;// 虚拟ID

    /**
     * Second entry of adIdVals, stored when a load starts so that onAdLoaded can pair it with the
     * winning placement for the virtual id lookup.
     */
    private String jhId;

    /**
     * Cleared at the start of each load and filled only when a virtual id entry is found.
     * getExtraReportParameter returns this same map, so callers see later changes to it.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();// 数据上报所需额外参数

    public PangleInterstitialAdapter(Context ctx, AdzConfig adsBidConfig, PlatDistribConfig adPlatConfig, AdListener reqParams) {
        super(ctx, adsBidConfig, adPlatConfig, reqParams);
    }

    public static final int ADPLAT_ID = 393;
    public static final int ADPLAT_C2S_ID = 439;

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (pagInterstitialAd != null) {
            pagInterstitialAd = null;
        }
    }

    private void log(String msg) {
        // The tag separates bidding and waterfall logs from the same platform id.
        String pTag = isBidding() ? (adPlatConfig.platId + "------PangleJH C2S Inter ") : (adPlatConfig.platId + "------PangleJH Inter ");
        LogUtil.LogDByDebug(pTag + msg);
    }


    /**
     * Sets report flags for a bidding load. canReportData is true only when the winning network
     * name equals "pangle". canReportBidding is true only when a virtual id entry exists with
     * bidding == 1. Example: network "pangle" with mVirIds.bidding 0 gives data true and bidding
     * false. When an entry exists, its fields, the mediation type and platId are copied into
     * extraReportParameter whatever the network.
     */
    private void setBidPlatformId(String networkName) {
        if (TextUtils.equals(networkName, "pangle")) {
            if (mVirIds == null) {
                canReportData = true;
                canReportBidding = false;
            } else {
                canReportData = true;
                if (mVirIds.bidding == 1) {
                    canReportBidding = true;
                } else {
                    canReportBidding = false;
                }
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", getMediationType());
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
            }
        } else {
            canReportData = false;
            if (mVirIds == null) {
                canReportBidding = false;
            } else {
                if (mVirIds.bidding == 1) {
                    canReportBidding = true;
                } else {
                    canReportBidding = false;
                }
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", getMediationType());
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
            }
        }
    }

    /**
     * Waterfall counterpart: only a "pangle" winner sets canReportData, copies any virtual id
     * fields and sends reportRequestAd. Any other network only clears canReportData, and no
     * request report is sent here.
     */
    private void setWFPlatformId(String networkName) {
        if (TextUtils.equals(networkName, "pangle")) {
            if (mVirIds == null) {
                canReportData = true;
                reportRequestAd();
            } else {
                canReportData = true;
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", getMediationType());
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                reportRequestAd();
            }
        } else {
            canReportData = false;
        }
    }

    @Override
    public double getSDKPrice() {
        // Zero and negative prices are reported as 0. The field is also 0 when the revenue string
        // did not parse.
        if (ecpm > 0f) {
            return ecpm;
        } else {
            return 0f;
        }
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    protected int getMediationType() {
        return 581;
    }

    @Override
    public boolean isLoaded() {
        // Needs both a kept ad and the SDK's own readiness. After onFinishClearCache drops the ad,
        // this returns false.
        return pagInterstitialAd != null && pagInterstitialAd.isReady();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // adIdVals holds "appid,placementId". For "123,456", appid is "123" and jhID is "456", and
        // any entries after the second are ignored. Java's split drops trailing empty parts, so
        // "123," gives one part and the request fails at once.
        String[] adIdArray = adPlatConfig.adIdVals.split(",");
        if (adIdArray.length < 2) {
            return false;
        }
        String appid = adIdArray[0];
        String jhID = adIdArray[1];
        log("appkey : " + appid);
        log("pid : " + jhID);

        // Empty parts or a finishing activity end the request with false and no failure
        // notification.
        if (TextUtils.isEmpty(appid)
                || TextUtils.isEmpty(jhID)
                || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        PangleSdkManager.getInstance().initSDK(ctx, appid, new SdkInitManager.InitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                log("start load");
                // Per-load state is reset inside init success, so values from an earlier ad do not
                // carry into this load's reports.
                extraReportParameter.clear();
                ecpm = 0;

                jhId = jhID;
                mVirIds = null;
                // 请求广告
                PAGInterstitialRequest request = new PAGInterstitialRequest(ctx);
                PAGInterstitialAd.loadAd(jhID, request, loadListener);

                // Bidding loads report the child and union bid requests here. Waterfall loads
                // report the union request here and send reportRequestAd later, in setWFPlatformId
                // or on a failure path.
                if (isBidding()) {
                    reportChildBidRequest();
                    reportUnionBidRequest();
                } else {
                    reportUnionRequest();
                }
                setRotaRequestTime();
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "init fail " + o);
            }
        });
        // Returns true once SDK initialisation is requested. The load result arrives later through
        // loadListener, or an init failure through onInitFail.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        // When the activity is gone, nothing is shown and no error is notified.
        if (ctx == null || ((Activity) ctx).isFinishing())
            return;

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pagInterstitialAd != null && pagInterstitialAd.isReady()) {
                    log(" showInterstitial ");
                    pagInterstitialAd.show((Activity) ctx);
                }

            }
        });
    }

    private PAGInterstitialAdLoadCallback loadListener = new PAGInterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(PAGInterstitialAd ad) {
            // Callbacks arriving after a timeout or after the activity finishes are dropped
            // without notifying anyone.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing())
                return;

            log(" onAdLoaded ");
            // In waterfall mode each failure path calls reportRequestAd before
            // notifyRequestAdFail, matching the success path in setWFPlatformId. Bidding loads
            // already reported their request when the load started.
            if (ad == null) {
                log(" ad is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "ad is null");
                return;
            }

            pagInterstitialAd = ad;
            //设置广告的互动监听回调
            pagInterstitialAd.setAdInteractionCallback(new PAGInterstitialAdInteractionCallback() {

                @Override
                public void onAdShowed() {
                    log(" onAdShowed ");
                    notifyShowAd();
                }

                @Override
                public void onAdClicked() {
                    log("onAdClicked");
                    notifyClickAd();
                }

                @Override
                public void onAdDismissed() {
                    log("onAdDismissed");
                    notifyCloseAd();
                }

                @Override
                public void onAdReturnRevenue(PAGAdEcpmInfo pagAdEcpmInfo) {
                    log(" onAdReturnRevenue " + pagAdEcpmInfo);
                    if (pagAdEcpmInfo == null) {
                        return;
                    }
                    // The revenue string is parsed with a default of 0. If the result is not
                    // positive, the adapter's own getAdPrice() is used instead. reportAdRevenue
                    // still skips the report when that price is not positive either.
                    double revenue = CommonUtils.toDouble(pagAdEcpmInfo.getRevenue(), 0);
                    if (!(revenue > 0)) {
                        revenue = getAdPrice();
                    }
                    reportAdRevenue(pagAdEcpmInfo, revenue);
                }

                @Override
                public void onAdShowFailed(@NonNull PAGErrorModel pagErrorModel) {
                    // With no error model, the code stays 0 and only the callback name is logged.
                    int errorCode = 0;
                    String result;
                    if (pagErrorModel != null) {
                        errorCode = pagErrorModel.getErrorCode();
                        result = " onAdShowFailed " + pagErrorModel.getErrorCode() + " msg " + pagErrorModel.getErrorMessage();
                    } else {
                        result = "onAdShowFailed";
                    }
                    log(result);

                    notifyShowAdError(errorCode, result);
                }
            });
            //获取广告真实的收益信息
            PAGRevenueInfo revenueInfo = pagInterstitialAd.getPAGRevenueInfo();
            if (revenueInfo == null) {
                log(" revenueInfo is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "revenueInfo is null");
                return;
            }
            PAGAdEcpmInfo ecpmInfo = revenueInfo.getWinEcpm();
            if (ecpmInfo == null) {
                log(" ecpmInfo is null");
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(-999, "ecpmInfo is null");
                return;
            }

            final String adSourceName = ecpmInfo.getAdnName();  //渠道名称
            final String adSourceId = ecpmInfo.getPlacement();  //pid
            String ecpm = ecpmInfo.getRevenue();
            final int isBiddingNetwork = ecpmInfo.getBiddingType();
            final String jhID = ecpmInfo.getAdUnit(); // jhID


            log(" onAdLoaded adSourceName " + adSourceName + " adSourceId " + adSourceId + " ecpm " + ecpm + " isBiddingNetwork " + isBiddingNetwork + " jhID " + jhID);

            final String cpmFrom = ecpmInfo.getCpm();
            final String currency = ecpmInfo.getCurrency();
            final String show_AdFormat = ecpmInfo.getAdFormat();
            final String show_Precision = ecpmInfo.getPrecision();

            log(" onAdLoaded getCpm " + cpmFrom + " getCurrency " + currency + " getAdFormat " + show_AdFormat + " getPrecision " + show_Precision);

            childPlacementId = adSourceId;
            // The lookup pairs the winning placement with the jhId stored when the load started.
            mVirIds = PangleVirIdManager.getInstance().getPangleVirIdsByUnionId(childPlacementId, jhId);

            // The local string named ecpm hides the field, so the field is written through the
            // outer instance. For example, "1.25" becomes 1.25 and unparseable text becomes 0.
            PangleInterstitialAdapter.this.ecpm = CommonUtils.toDouble(ecpm, 0);

            // 竞价与瀑布流分别处理
            if (isBidding()) {
                // Bidding notifies success with the parsed price and reports the win to the union.
                // The waterfall branch notifies success without a price.
                setBidPlatformId(adSourceName);
                notifyRequestAdSuccess(PangleInterstitialAdapter.this.ecpm);
                reportUnionBidRequestSuccess(PangleInterstitialAdapter.this.ecpm);// 上报胜利
            } else {
                setWFPlatformId(adSourceName);
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onError(@NonNull PAGErrorModel pagErrorModel) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            final String error = pagErrorModel != null ? (" onAdLoadFailed 请求失败 code:" + pagErrorModel.getErrorCode() + " msg " + pagErrorModel.getErrorMessage()) : "onError";
            log(error);

            if (!isBidding()) {
                reportRequestAd();
            }
            notifyRequestAdFail(pagErrorModel.getErrorCode(), pagErrorModel.getErrorMessage());
        }
    };

    /**
     * Builds one revenue report from the price, platform id, adz code, network name, precision,
     * rotation ids and both second prices, then hands it to PangleReportManager. After that it
     * sends the price scaled by one million. The platform-level price is sent only for a "pangle"
     * network, while the union price is sent for every network.
     */
    public void reportAdRevenue(PAGAdEcpmInfo pagAdEcpmInfo, double revenue) {
        // The check is written as !(revenue > 0), so a NaN price is skipped as well as zero and
        // negative prices.
        if (pagAdEcpmInfo == null || !(revenue > 0)) {
            return;
        }
        final String adSourceName = pagAdEcpmInfo.getAdnName();  //渠道名称
        // 收益上报
        PangleReportManager.PangleRevenueReport report = new PangleReportManager.PangleRevenueReport(revenue, adPlatConfig.platId, adzConfig.adzCode, adSourceName);
        report.setPrecisionTypeStr(pagAdEcpmInfo.getPrecision());
        report.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        report.setSecond_price_max(getMaxSecondPrice());
        report.setSecond_price_backup(getMaxSecondPriceBackUp());

        PangleReportManager.getInstance().reportPangleAppPurchase(report);
        // Scales revenue by one million before turning it into text; for example, a revenue of
        // 0.002 gives 2000.
        final String advPrice = CommonUtils.numberToString(revenue * 1000000);

        if (TextUtils.equals(adSourceName, "pangle")) {
            reportAdvPrice(advPrice, 1);
        }
        reportUnionAdvPrice(advPrice);
    }
}
