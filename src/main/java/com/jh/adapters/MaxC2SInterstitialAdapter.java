/*
 * Loads an AppLovin Max interstitial and reports it through the video callbacks, so a shown and
 * closed ad counts as completed and rewarded. startRequestAd starts the Max SDK through
 * MaxSdkManager. It then either loads a new ad or takes over one that a timed-out request left in
 * MaxAdStore under the key "<pid>_<zone key>". requestC2STimeOut is what puts an in-flight ad into
 * that store, and isRequestingC2SInstanceAds reports whether such a stored ad is still loading.
 * Load success goes through notifyAdLoad, which waits 500 ms on the main looper, records revenue
 * as the price and computes the Max bid price data.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.common.common.utils.CommonUtils;
import com.jh.bean.MaxPriceBean;
import com.jh.utils.MaxBidManager;
import com.jh.utils.MaxNetworkUtils;

import java.util.HashMap;

public class MaxC2SInterstitialAdapter extends AdAdapterBase {

    public static final int ADPLAT_C2S_ID = 242;//c2s max
    public static final String TAG = "------Max C2S Inters To Video ";
    /**
     * Set to true only in onAdDisplayed and cleared by the show runnable, so onAdHidden reports
     * completion only for an ad displayed since the last startShowAd; volatile because SDK
     * callbacks and the UI-thread runnable both write it.
     */
    private volatile boolean canReportVideoComplete = false;
    private MaxInterstitialAd interstitialAd;
    /**
     * Set only by loadAd and never cleared here; requestC2STimeOut stores the ad only once this is
     * true.
     */
    private boolean isStartLoad;
    private String mPid;
    /**
     * Revenue of the latest loaded ad, reset to 0 by each loadAd and read by getSDKPrice.
     */
    private double ecpm = 0;
    /**
     * Cleared at the start of each request and filled by setBidPlatformId only when the winning
     * network is the Max exchange.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    private String loadNetWorkName = "";
    private String mIntersLoadName;
    /**
     * Holds the stored MaxAdHolder when requestC2STimeOut ran before a creative id existed, so
     * loadAd's review listener can pass a late id on to it.
     */
    private MaxAdReviewListener maxCreativeIdListener;
    /**
     * Shared by freshly loaded ads and ads taken over from MaxAdStore, so both report through the
     * same notify calls.
     */
    MaxAdListener maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            log("onAdLoaded");
            notifyAdLoad(maxAd);
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            log("onAdDisplayed");
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            log("onAdHidden");
            // Close is reported every time, but completion and reward only when a display happened
            // after the last show request.
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                // 视频直接奖励
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError maxError) {
            log("onAdLoadFailed: " + maxError.getMessage());
            notifyRequestAdFail(maxError.getCode(), maxError.getMessage());
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            log(" onAdDisplayFailed :" + maxError.getMessage());
            notifyShowAdError(maxError.getCode(), maxError.getMessage());
        }
    };

    // 构造函数
    public MaxC2SInterstitialAdapter(Context ctx, adconfig.AdzConfig platConfig, adconfig.PlatDistribConfig baseConfig, adlisteners.AdListener listener) {
        super(ctx, platConfig, baseConfig, listener);
    }

    // 判断广告是否全部加载完成
    @Override
    public boolean isLoaded() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            log(" isInterstitialReady true : ");
            return true;
        }
        return false;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    @Override
    public boolean startRequestAd() {
        // Clears the previous load's exchange fields so they are not reported with this request.
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }

        String appKey = "";
        // adIdVals is comma-separated and only the first entry is used as the ad unit id: "u1,x"
        // gives mPid "u1". An empty string splits to [""], so the isEmpty check below rejects it.
        String adidStr = adPlatConfig.adIdVals;
        String[] keyPid = adidStr.split(",");
        if (keyPid.length < 1) {
            return false;
        }
        mPid = keyPid[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        // The context is cast to Activity, so this adapter requires an Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (!MaxSdkManager.getInstance().InitAtRequest()) {
            return false;
        }
        MaxSdkManager.getInstance().setMediationProvider("max");
        MaxSdkManager.getInstance().initSDK(ctx, appKey, new SdkInitManager.InitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                // If the request timed out or the activity is finishing before init completes,
                // nothing is loaded or taken over.
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    return;
                }
                log("onInitSucceed");
                // Same key format that requestC2STimeOut stores under, so a stored ad is found
                // only for the same pid and zone.
                String adKey = mPid + "_" + getPlatAdzCodeAdzTypeKey();
                MaxAdHolder maxAdHolder = MaxAdStore.getMaxAds(adKey);
                // No stored ad: load fresh. Stored and finished loading: remove it from the store
                // so it is used once, and rebind our listener. Stored but still loading: neither
                // branch runs and this request reports nothing.
                if (maxAdHolder == null) {
                    loadAd();
                } else if (maxAdHolder.isLoadAds() && maxAdHolder.getInterstitialAd() != null) {
                    MaxAdStore.removeMaxAds(adKey);
                    interstitialAd = maxAdHolder.getInterstitialAd();
                    interstitialAd.setListener(maxAdListener);

                    // If the holder already has the creative id it is applied now; otherwise the
                    // holder gets a listener that applies it when Max generates it.
                    if (!TextUtils.isEmpty(maxAdHolder.getCreativeId())) {
                        setCreativeId(maxAdHolder.getCreativeId());
                    } else {
                        maxAdHolder.setMaxAdReviewListener(new MaxAdReviewListener() {
                            @Override
                            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                                setCreativeId(creativeId);
                            }
                        });
                    }
                    // Uses the same delayed path as a fresh load, so price and network name come
                    // from the stored ad's info.
                    notifyAdLoad(maxAdHolder.getAdInfo());
                }

            }

            @Override
            public void onInitFail(Object o) {
                log("onInitFail");
                // Init failure is reported as a request failure with code -999 and the callback
                // object in the message.
                notifyRequestAdFail(-999, "init fail " + o);
            }
        });
        return true;
    }

    @Override
    public boolean isRequestingC2SInstanceAds() {
        // Parses the pid again from config rather than using mPid. Returns true only when a stored
        // holder exists for this key and has not finished loading.
        log("isRequestingC2SInstanceAds");
        String adIdVals = adPlatConfig.adIdVals;
        String[] keyPid = adIdVals.split(",");

        if (keyPid.length < 1) {
            return false;
        }

        String pid = keyPid[0];
        if (TextUtils.isEmpty(pid)) {
            return false;
        }

        String adKey = pid + "_" + getPlatAdzCodeAdzTypeKey();
        MaxAdHolder maxAdHolder = MaxAdStore.getMaxAds(adKey);
        if (maxAdHolder == null) {
            return false;
        } else {
            return !maxAdHolder.isLoadAds();
        }
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reset before each show so completion reflects only this display.
                    canReportVideoComplete = false;
                    if (interstitialAd != null && interstitialAd.isReady()) {
                        interstitialAd.showAd((Activity) ctx);

                    }
                }
            });
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Skipped after a timeout, because requestC2STimeOut may have put this ad in MaxAdStore
        // for a later request to take over.
        if (interstitialAd != null && !isTimeOut) {
            interstitialAd.setListener(null);
            interstitialAd = null;
        }
    }

    private void loadAd() {
        isStartLoad = true;

        interstitialAd = new MaxInterstitialAd(mPid);
        // Cleared so getSDKPrice does not report the previous ad's revenue while this one loads.
        ecpm = 0;

        interstitialAd.setListener(maxAdListener);

        // Records the creative id and forwards it to a holder stored by requestC2STimeOut, if any.
        interstitialAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                if (maxCreativeIdListener != null) {
                    maxCreativeIdListener.onCreativeIdGenerated(creativeId, ad);
                }
            }
        });

        // Floor price is applied before loadAd so it affects this load.
        backFloorPriceToMax(interstitialAd);
        interstitialAd.loadAd();
    }

    // Logging is disabled for this adapter.
    private void log(String msg) {
    }

    private void notifyAdLoad(final MaxAd maxAd) {
        // Null ad info is ignored. Otherwise the rest runs 500 ms later on the main looper,
        // whatever thread the callback came from.
        if (maxAd == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null network name leaves the previous name in place, which is "" or null
                // before any load.
                if (maxAd.getNetworkName() != null) {
                    mIntersLoadName = maxAd.getNetworkName();
                    loadNetWorkName = maxAd.getNetworkName();
                }
                log(" Inter Loaded name : " + mIntersLoadName + " pid " + maxAd.getNetworkPlacement());
                // Revenue becomes ecpm and is reported as the price of this successful request.
                ecpm = maxAd.getRevenue();
                setBidPlatformId(mIntersLoadName);
                notifyRequestAdSuccess(ecpm);
                // 上报给max价格
                MaxPriceBean priceBean = MaxBidManager.getInstance().getMaxPriceBean(maxAd, adzConfig, isBidding(), getMaxPricePlatId(null), getMaxPriceAdzPlat(null), maxAd.getRevenue());
                // The price bean supplies the winning platform and second-price values that are
                // stored and reported for bidding.
                setMaxPriceSuccessPlat(priceBean.getMaxPriceSuccessPlat());
                setSecondPriceMax(priceBean.getSecondBidPrice(), priceBean.getSecondBidPriceBackUp(), priceBean.getPriceAdzPlat());
                reportMaxBidPriceRequestSuccess(priceBean.getMaxPriceSuccessPlat(), maxAd.getNetworkPlacement(), mPid);

                log("id: " + adPlatConfig.platId + ", isBidding:" + isBidding());
            }
        }, 500);
    }


    private void setBidPlatformId(String name) {
        // Only the Max exchange network gets overridden report fields: platformId from
        // getMaxExchangePlatId, isSubPlat 3 and this adapter's platId as parent.
        if (MaxNetworkUtils.isMaxApplovinExchange(name)) {
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    /**
     * Passes the floor price to Max when the "SetMaxIdPrice" custom param is "1".
     */
    public void backFloorPriceToMax(MaxInterstitialAd interstitialAd) {
        // A missing SetMaxIdPrice defaults to "0", so the floor price is set only when the value
        // is exactly "1".
        if (TextUtils.equals(CommonUtils.valueOrDefault(adzConfig.customParams.get("SetMaxIdPrice"), "0"), "1")) {
            MaxPriceUtils.setIntBackFloorPriceToMax(interstitialAd, getBidOrWfFloorPrice());
        }
    }

    @Override
    public double getSDKPrice() {
        // Revenue of zero or below is reported as 0.
        return ecpm > 0 ? ecpm : 0;
    }

    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " interstitialAd " + interstitialAd);
        // Nothing is stored unless loadAd ran and the ad object still exists.
        if (!isStartLoad || interstitialAd == null) {
            return;
        }

        String adKey = mPid + "_" + getPlatAdzCodeAdzTypeKey();
        MaxAdHolder maxAdHolder = new MaxAdHolder(adKey, interstitialAd);

        // A known creative id is copied into the holder; otherwise the holder becomes
        // maxCreativeIdListener and receives the id when it is generated.
        if (!TextUtils.isEmpty(creativeId)) {
            maxAdHolder.setCreativeId(creativeId);
        } else {
            maxCreativeIdListener = maxAdHolder;
        }
        // The next startRequestAd with the same key finds this holder and either takes it over or
        // waits while it loads.
        MaxAdStore.putMaxAds(adKey, maxAdHolder);
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 248;
    }

}
