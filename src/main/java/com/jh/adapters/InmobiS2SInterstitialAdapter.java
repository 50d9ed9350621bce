/*
 * Serves an InMobi interstitial through a server-to-server bid. preLoadBid builds the bid request
 * from the "appid,unitid" config, an SDK token and an optional floor price. onBidResult keeps the
 * returned bidder and its payload and reports the bid price, and receiveBidResult passes the
 * auction outcome on along with the bidder's win and loss URLs. startRequestAd then creates the
 * interstitial on the UI thread and loads it from the stored payload, so onBidResult must have run
 * first; the SDK callbacks are turned into the base class notifications. startShowAd shows the ad
 * once it is ready, and onFinishClearCache drops it.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.utils.CommonUtils;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.jh.utils.LogUtil;

import bidding.BidRequest;
import bidding.BidResult;
import adconfig.AdzConfig;
import adconfig.PlatDistribConfig;
import adlisteners.AdListener;

import java.util.HashMap;
import java.util.Map;

public class InmobiS2SInterstitialAdapter extends InterstitialAdapterBase {
    public static final int ADPLAT_S2S_ID = 331;
    /**
     * Bid payload from the last onBidResult. While it is empty, startRequestAd creates the
     * interstitial but never loads it.
     */
    private String mPayload = "";
    private BidResult resultBidder;

    private InMobiInterstitial mInterstitial;

    public InmobiS2SInterstitialAdapter(Context context, AdzConfig adsBidConfig, PlatDistribConfig platDistribConfig, AdListener adsRequestParams) {
        super(context, adsBidConfig, platDistribConfig, adsRequestParams);
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // ctx is cast to Activity here and in the other entry points, so it must be an Activity.
        if(ctx == null || ((Activity)ctx).isFinishing())
            return null;

        // adIdVals is expected in the form "appid,unitid"; with fewer than two comma-separated
        // parts, no bid is made.
        String idVals = adPlatConfig.adIdVals;
        String[] ids = idVals.split(",");
        if(ids == null || ids.length < 2) {
            return null;
        }
        String appid = ids[0];
        String unitid = ids[1];
        // If the SDK is not ready yet, this call only starts initialisation and skips the bid. A
        // later preLoadBid, made after init completes, can then bid.
        if(!InmobiSdkManager.getInstance().isInit()){
            InmobiSdkManager.getInstance().initSDK(ctx,appid,null);
            return null;
        }

        // The token is generated with the same extras that are later set on the interstitial.
        String token = InMobiSdk.getToken(getExtras(),"");
        BidRequest bidRequest = new BidRequest().setAppId(appid).setPlacementId(unitid)
                .setPlatId(CommonUtils.numberToString(3))
                .setAdzTag(CommonUtils.numberToString(adPlatConfig.platId))
                .setInstl(1).setToken(token).setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);
        // The floor price is sent unless this custom parameter is exactly "0". A missing parameter
        // is null, which does not equal "0", so the floor is still sent.
        String s2s_return_floor_price = adzConfig.customParams.get("s2s_return_floor_price");
        boolean bidFlag = true;
        if(TextUtils.equals(s2s_return_floor_price,"0")){
            bidFlag = false;
        }
        if(bidFlag) {
            bidRequest.setS2s_return_floor_price(bidFlag);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }
        return  bidRequest;
    }

    @Override
    public void onBidResult(BidResult bidder) {
        log(" onBidResult");
        // The bidder is kept for the win and loss URLs in receiveBidResult, and its payload is
        // kept for the later load.
        resultBidder = bidder;
        mPayload = bidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
    }

    /**
     * Builds a fresh map on each call. It is used both for the bid token and for the
     * interstitial's extras.
     */
    private Map<String, String> getExtras() {
        Map<String, String> extras = new HashMap<>();
        extras.put("tp", "c_adv");
        extras.put("tp-ver", CommonUtils.numberToString(2.87));
        return extras;
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double winPrice, String secondPrice, Map<String, Object> notifyInfos) {
        super.receiveBidResult(isWinBid, winPrice, secondPrice, notifyInfos);
        // Without a bid result there are no URLs to notify, so only the base class handling runs.
        if(resultBidder == null)
            return;
       notifyDisplayWinner(isWinBid,resultBidder.getNurl(),resultBidder.getLurl(),winPrice,secondPrice);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }
        String idVals = adPlatConfig.adIdVals;
        final String[] ids = idVals.split(",");
        if(ids == null || ids.length < 2) {
            return false;
        }
        String appid = ids[0];
        final String unitid = ids[1];
        log(" unitid: " + unitid);
        if(TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid)) {
            return false;
        }

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A unit id that is not a number becomes placement id 0.
                long placementId = CommonUtils.toLong(unitid, 0);
                mInterstitial = new InMobiInterstitial(ctx, placementId, new InterstitialAdEventListener() {

                    @Override
                    public void onAdLoadSucceeded(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo info) {
                        log(" onAdLoadSucceeded ");
                        if(info!=null){
                            String creativeId = info.getCreativeID();
                            log("creativeId:"+creativeId);
                            setCreativeId(creativeId);
                        }
                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void onAdLoadFailed(@NonNull InMobiInterstitial ad, @NonNull InMobiAdRequestStatus status) {
                        log(" onAdLoadFailed code "+status.getStatusCode()+" msg "+status.getMessage());
                        // The ordinal of the status-code enum is passed on as the numeric failure
                        // code.
                        notifyRequestAdFail(status.getStatusCode().ordinal(), status.getMessage());
                    }

                    @Override
                    public void onAdDisplayFailed(@NonNull InMobiInterstitial ad) {
                        log(" onAdDisplayFailed ");
                        // Display failures are reported with code -999 and an empty message.
                        notifyShowAdError(-999,"");
                    }

                    @Override
                    public void onAdDisplayed(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo info) {
                        log(" onAdDisplayed ");
                        notifyShowAd();
                    }

                    @Override
                    public void onAdDismissed(@NonNull InMobiInterstitial ad) {
                        log("onAdDismissed");
                        notifyCloseAd();
                    }

                    @Override
                    public void onAdClicked(@NonNull InMobiInterstitial ad, Map<Object, Object> params) {
                        log(" onAdClicked ");
                        notifyClickAd();
                    }

                    // Fetch callbacks are only logged; load success and failure are reported from
                    // onAdLoadSucceeded and onAdLoadFailed.
                    @Override
                    public void onAdFetchFailed(@NonNull InMobiInterstitial ad, @NonNull InMobiAdRequestStatus status) {
                        log("onAdFetchFailed");
                    }

                    @Override
                    public void onAdFetchSuccessful(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo info) {
                        log(" onAdFetchSuccessful ");
                    }
                });

                mInterstitial.setExtras(getExtras());

                // The ad is loaded from the server-side payload bytes rather than by a plain
                // placement request. With no payload, no load callback follows, even though
                // startRequestAd has already returned true.
                if(mInterstitial != null && !TextUtils.isEmpty(mPayload)){
                    mInterstitial.load(mPayload.getBytes());
                }
            }
        });
        // Returns true once the work has been posted to the UI thread; the actual outcome arrives
        // later through the listener.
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
                // Showing is skipped silently when the ad is missing or not ready.
                if (mInterstitial != null && mInterstitial.isReady()) {
                    mInterstitial.show();
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return mInterstitial != null && mInterstitial.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log( " onFinishClearCache");
        if(mInterstitial != null) {
            // Dropping the reference makes isLoaded return false until startRequestAd creates a
            // new interstitial.
            mInterstitial = null;
        }
    }

    private void log(String log) {
        String logTag = "Inter ";
        String platId = "------Inmobi S2S ";
        // Produces messages such as platId + "------Inmobi S2S Inter " + text.
        LogUtil.LogDByDebug(adPlatConfig.platId + platId + logTag + log);
    }
}
