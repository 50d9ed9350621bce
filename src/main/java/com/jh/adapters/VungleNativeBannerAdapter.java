/*
 * Shows a Vungle native ad as a banner. startRequestAd reads "appId,placementId", starts SDK init
 * and refuses the request if the SDK is not ready, and otherwise loads a NativeAd. Load success is
 * reported only when the ad has a title. startShowAd then builds a BannerAdView on the UI thread
 * around a new FrameLayout and MediaView, registers that layout for clicks and adds the banner.
 * onFinishClearCache removes the banner from rootView and unregisters the ad.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.common.common.utils.DensityUtils;
import com.jh.view.BannerAdView;
import com.vungle.ads.BaseAd;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;
import com.jh.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class VungleNativeBannerAdapter extends BaseBannerAdapter {

    public static final int ADPLAT_ID = 196 ;
    private static final String TAG = "------Vungle Native Banner ";

    private NativeAd mNativeAd;
    private String placementId;
    /**
     * Replaced by each render; onFinishClearCache uses its parent to find the banner view in
     * rootView.
     */
    private FrameLayout mBannerLayout;

    public VungleNativeBannerAdapter(ViewGroup mBannerLayout, Context context, adconfig.PlatConfig platConfig, adconfig.PlatDistribConfig appConfig, adlisteners.AdListener cbListener) {
        super(mBannerLayout, context, platConfig, appConfig, cbListener);
    }

    private void loadAd() {

        mNativeAd = new NativeAd(ctx, placementId);
        mNativeAd.setAdListener(nativeAdListener);
        mNativeAd.load(null);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // the banner in the root view is the BannerAdView that holds mBannerLayout
        if (rootView != null && mBannerLayout != null) {
            rootView.removeView((View) mBannerLayout.getParent());
        }
        // Unregisters the views before dropping the ad so it no longer tracks the removed layout.
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        String adidStr = adPlatConfig.adIdVals;
        String[] adid = adidStr.split(",");
        // Needs at least two entries: "a1,p1" gives appId a1 and placementId p1, while "a1" alone
        // fails the request.
        if (adid.length < 2) {
            return false;
        }
        String appId = adid[0];
        placementId = adid[1];

        log("广告开始 appId：" + appId + " placementId:" + placementId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }

        // When the SDK is not ready, init is started with the appId and no callback and this
        // request fails; a load happens only on a later request.
        if (!VungleSdkManager.getInstance().isInit()) {
            VungleSdkManager.getInstance().initSDK(ctx, adid[0], null);
            log(" vungle not init");
            return false;
        }
        loadAd();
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
                // An ad with an empty title is treated as unusable, matching the check in
                // onAdLoaded.
                if (mNativeAd == null || TextUtils.isEmpty(mNativeAd.getAdTitle())) {
                    return;
                }
                renderBannerView();
            }
        });
    }

    NativeAdListener nativeAdListener = new NativeAdListener() {

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            log("onAdFailedToLoad " + adError.getErrorMessage());
            notifyRequestAdFail(adError.getCode(), adError.getErrorMessage()) ;
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            notifyShowAdError(adError.getCode(), adError.getErrorMessage());
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            // Shown is reported on the SDK impression, not when the banner is added.
            log("onAdImpression ");
            notifyShowAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // The creative id is recorded before the title check, so it is set even when success
            // is withheld.
            setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            // With no title, neither success nor failure is reported for this load.
            if (mNativeAd == null || TextUtils.isEmpty(mNativeAd.getAdTitle())) {
                return;
            }

            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }
    };

    private void renderBannerView() {
        // Runs on the UI thread from startShowAd and reads the loaded ad's title, body and
        // call-to-action text; media area is 100 by 56 dp.
        final MediaView mediaView = new MediaView(ctx);

        // A new layout is created for each render. onFinishClearCache removes the view that holds
        // it from rootView.
        mBannerLayout = new FrameLayout(ctx);

        BannerAdView bannerAdView = new BannerAdView.BannerAdViewBuilder()
                .setRenderType(1)
                .setNativeAdLayout(mBannerLayout)
                .setMediaView(mediaView)
                .setTitle(mNativeAd.getAdTitle())
                .setDesc(mNativeAd.getAdBodyText())
                .setCtaText(mNativeAd.getAdCallToActionText())
                .setMediaLayoutType(1)
                .setMediaH(DensityUtils.dpToPx(ctx, 56.0f))
                .setMediaW(DensityUtils.dpToPx(ctx, 100.0f))
                .build(ctx);

        bannerAdView.render(new BannerAdView.BannerRenderCallback() {

            @Override
            public void onRenderSuccess(BannerAdView bannerAdView) {
                log("onRenderSuccess ");
                // The whole layout is the click area, and it is registered only after a successful
                // render.
                List<View> clickViews = new ArrayList<>();
                clickViews.add(mBannerLayout);
                mNativeAd.registerViewForInteraction(mBannerLayout, mediaView, null, clickViews);
                addAdView(bannerAdView);
            }

            @Override
            public void onRenderFail(String msg) {
                log("onRenderFail ");
                // A render failure is reported as a request failure with code -999.
                notifyRequestAdFail(-999, msg);
            }
        });
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
