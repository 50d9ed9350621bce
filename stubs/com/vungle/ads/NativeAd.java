/*
 * Stand-in for the Vungle ad SDK (ad services are not rebuilt here): a native ad. load answers on
 * the main looper with a fill or a no-fill as adnet.AdNetworks says for the placement; a filled ad
 * has a title, a body and a call-to-action text. registerViewForInteraction counts the ad as seen
 * (onAdImpression, on the main looper) and makes each given view a click on the ad (onAdClicked,
 * then onAdLeftApplication, as a click opens the advertiser); unregisterView undoes the clicks.
 */
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import adnet.AdNetworks;

import com.vungle.ads.internal.ui.view.MediaView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NativeAd extends BaseAd {
    private final String placementId;
    private NativeAdListener listener;
    private String title;
    private String body;
    private String callToAction;
    private final List<View> clickViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * adMarkup is ignored here, though Vungle builds the bid's ad from it.
     */
    public void load(String adMarkup) {
        AdNetworks.load(placementId, () -> {
            creativeId = AdNetworks.newId(placementId);
            title = "Vungle Ad";
            body = "A native ad for placement " + placementId;
            callToAction = "Open";
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        }, () -> {
            if (listener != null) {
                listener.onAdFailedToLoad(this, new VungleError(10001, "no fill"));
            }
        });
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBodyText() {
        return body;
    }

    public String getAdCallToActionText() {
        return callToAction;
    }

    /**
     * rootView, mediaView and iconView go unused here; Vungle puts the ad's main image in the
     * media view and its icon in the icon view.
     */
    public void registerViewForInteraction(FrameLayout rootView, MediaView mediaView, ImageView iconView, Collection<View> clickable) {
        unregisterView();
        clickViews.addAll(clickable);
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                    listener.onAdLeftApplication(this);
                }
            });
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdImpression(this);
            }
        });
    }

    public void unregisterView() {
        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
        clickViews.clear();
    }
}
