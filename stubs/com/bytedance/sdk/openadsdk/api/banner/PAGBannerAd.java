/*
 * Stand-in for the Pangle ad SDK (ad services are not rebuilt here): a banner ad. loadAd answers
 * on the main looper with a fill or a no-fill as adnet.AdNetworks says for the unit, and the price
 * in getPAGRevenueInfo. getBannerView is a plain placeholder view of the requested size (a solid
 * colour with the words "Pangle Ad"); when it is first attached to a window the banner counts as
 * shown (onAdShowed, onAdReturnRevenue), and a click on it is a click on the ad.
 */
package com.bytedance.sdk.openadsdk.api.banner;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import adnet.AdNetworks;

import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.model.PAGRevenueInfo;

public class PAGBannerAd {
    private final PAGRevenueInfo revenueInfo;
    private PAGBannerAdInteractionCallback callback;
    private TextView view;
    private boolean shown;

    private PAGBannerAd(String unitId, PAGBannerRequest request) {
        revenueInfo = new PAGRevenueInfo(new PAGAdEcpmInfo(unitId, "banner", AdNetworks.price(unitId)));
        float density = request.context.getResources().getDisplayMetrics().density;
        view = new TextView(request.context);
        view.setText("Pangle Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0, 105, 120));
        view.setGravity(Gravity.CENTER);
        view.setMinimumWidth((int) (request.size.width * density));
        view.setMinimumHeight((int) (request.size.height * density));
        view.setOnClickListener(v -> {
            if (callback != null) {
                callback.onAdClicked();
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!shown && callback != null) {
                    shown = true;
                    callback.onAdShowed();
                    callback.onAdReturnRevenue(revenueInfo.getWinEcpm());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public static void loadAd(String unitId, PAGBannerRequest request, PAGBannerAdLoadCallback callback) {
        AdNetworks.load(unitId, () -> callback.onAdLoaded(new PAGBannerAd(unitId, request)),
                () -> callback.onError(new PAGErrorModel(20001, "no fill")));
    }

    public void setAdInteractionCallback(PAGBannerAdInteractionCallback callback) {
        this.callback = callback;
    }

    public PAGRevenueInfo getPAGRevenueInfo() {
        return revenueInfo;
    }

    public View getBannerView() {
        return view;
    }

    public void destroy() {
        callback = null;
        view = null;
    }
}
