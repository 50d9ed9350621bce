/*
 * Shows a Vungle native ad inside a NatGameAdContainer. startRequestAd reads "appId,placementId",
 * starts SDK init and refuses the request if the SDK is not ready, and otherwise loads on the UI
 * thread. Load results that arrive after the request timed out are ignored. startShowAd renders
 * title, optional description, call-to-action and a MediaView into rootView and registers the
 * container's click views. Closing the container runs onFinishClearCache and then reports the
 * close.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jh.utils.LogUtil;
import com.jh.view.NatGameAdContainer;
import com.vungle.ads.BaseAd;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;

public class VungleNativeGameAdapter extends BaseNativeAdapter {

    public static final int ADPLAT_ID = 196 ;
    private static final String TAG = "------Vungle Native Ad ";

    private NativeAd mNativeAd;
    private String placementId;

    /**
     * Rebuilt by each render and destroyed in onFinishClearCache.
     */
    private NatGameAdContainer natGameAdContainer;

    public VungleNativeGameAdapter(RelativeLayout mBannerLayout, Context context, adconfig.AdzConfig platConfig, adconfig.PlatDistribConfig appConfig, adlisteners.AdListener cbListener) {
        super(mBannerLayout, context, platConfig, appConfig, cbListener);
    }

    /**
     * Called on the UI thread from startRequestAd.
     */
    private void loadAd() {
        mNativeAd = new NativeAd(ctx, placementId);
        mNativeAd.setAdListener(adListener);
        mNativeAd.load(null);
    }

    NativeAdListener adListener = new NativeAdListener() {

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log(" onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log(" onAdEnd ");
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            log(" onAdFailedToLoad " + adError.getErrorMessage());
            notifyRequestAdFail(adError.getCode(), adError.getErrorMessage()) ;
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            notifyShowAdError(adError.getCode(), adError.getErrorMessage());
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log(" onAdImpression ");
            notifyShowAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            log(" onAdLeftApplication ");
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            // After a timeout the load is dropped without recording the creative id or reporting
            // success.
            if (isTimeOut) {
                return ;
            }
            log(" onAdLoaded ");
            setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
            log(" onAdStart ");
        }
    };

    /**
     * Unlike the banner adapter, there is no title check, so a loaded ad always renders.
     */
    private void renderNatGameAdView(NatGameAdContainer.AdShowParams natGameAdLimitSize) {
        if (mNativeAd == null || ctx == null ||
                ((Activity) ctx).isFinishing()) {
            return;
        }
        FrameLayout nativeAdLayout = new FrameLayout(ctx);
        MediaView nativeAdIconView = new MediaView(ctx);

        TextView mTitleTextView = new TextView(ctx);

        mTitleTextView.setText(mNativeAd.getAdTitle());

        // The description view stays null when the body text is empty and is passed to the builder
        // as null.
        TextView mDetailTextView = null;
        if (!TextUtils.isEmpty(mNativeAd.getAdBodyText())) {
            mDetailTextView = new TextView(ctx);
            mDetailTextView.setText(mNativeAd.getAdBodyText());
        }
        TextView mCallButton = new TextView(ctx);
        mCallButton.setText(mNativeAd.getAdCallToActionText());

        natGameAdContainer = new NatGameAdContainer.NatGameBuilder()
                .setNativeAdLayout(nativeAdLayout)
                .setCloseButtonLocation(9)
                .setImageView(nativeAdIconView)
                .setTitleView(mTitleTextView)
                .setDescView(mDetailTextView)
                .setActionView(mCallButton).build();

        // Captured by the callback so registration uses exactly the views built in this render.
        final FrameLayout finalNativeAdLayout = nativeAdLayout;
        final MediaView finalNativeAdIconView = nativeAdIconView;
        natGameAdContainer.render((Activity) ctx, natGameAdLimitSize, new NatGameAdContainer.RenderCallback() {
            @Override
            public void onRenderSuccess(NatGameAdContainer.NatGameBuilder natRenderBuilder) {
                log(" onRenderSuccess ");
                // Click views come from the builder, so the container decides which views open the
                // ad.
                mNativeAd.registerViewForInteraction(finalNativeAdLayout, finalNativeAdIconView, null, natRenderBuilder.getClickView());
            }


            @Override
            public void onRenderFailure() {
                log(" onRenderFailure ");
            }

            @Override
            public void close() {
                // Teardown runs before the close is reported to the listener.
                onFinishClearCache();
                notifyCloseAd();
            }

        }, rootView);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // This runs while the activity is finishing too, so its teardown destroys the container
        // and unregisters the view.
        if (ctx != null) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (natGameAdContainer != null) {
                        natGameAdContainer.destory();
                    }
                    if (mNativeAd != null) {
                        mNativeAd.unregisterView();
                    }
                }
            });
        }
    }

    @Override
    public boolean startRequestAd() {
        String adidStr = adPlatConfig.adIdVals;
        String[] adid = adidStr.split(",");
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

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // When the SDK is not ready, init is started with the appId and no callback and this
        // request fails, so loading happens on a later request.
        if (!VungleSdkManager.getInstance().isInit()) {
            VungleSdkManager.getInstance().initSDK(ctx, adid[0], null);
            log(" vungle not init");
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
        return true;
    }

    @Override
    public void startShowAd(NatGameAdContainer.AdShowParams natGameAdLimitSize) {
        log(" startShowAd natGameAdLimitSize " + natGameAdLimitSize);
        // Rendering is posted to the UI thread and skipped while the activity is finishing.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderNatGameAdView(natGameAdLimitSize);
                }

            });
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
