/*
 * Stand-in for the InMobi ad SDK (ad services are not rebuilt here): an interstitial loaded from a
 * server-side bid's payload (the price comes from that bid, not from here). load answers on the
 * main looper with a fill (onAdFetchSuccessful, onAdLoadSucceeded) or a no-fill (onAdFetchFailed,
 * onAdLoadFailed) as adnet.AdNetworks says for the placement. show puts the plain placeholder
 * screen (adnet.AdScreen) over the activity given at construction: onAdDisplayed at once,
 * onAdClicked on a click, onAdDismissed on Close. An ad shows once.
 */
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;

import adnet.AdNetworks;
import adnet.AdScreen;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    private final Context context;
    private final String placementId;
    private final InterstitialAdEventListener listener;
    private AdMetaInfo info;
    private boolean shown;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = String.valueOf(placementId);
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
        // the extras only go to the ad server, which is not rebuilt
    }

    /**
     * The payload is ignored here, though InMobi builds the ad from it.
     */
    public void load(byte[] payload) {
        info = null;
        shown = false;
        AdNetworks.load(placementId, () -> {
            info = new AdMetaInfo(AdNetworks.newId(placementId));
            listener.onAdFetchSuccessful(this, info);
            listener.onAdLoadSucceeded(this, info);
        }, () -> {
            InMobiAdRequestStatus status = new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL, "no fill");
            listener.onAdFetchFailed(this, status);
            listener.onAdLoadFailed(this, status);
        });
    }

    public boolean isReady() {
        return info != null && !shown;
    }

    public void show() {
        if (!isReady() || !AdScreen.show(context, "InMobi", Color.rgb(106, 27, 154),
                () -> listener.onAdClicked(this, new HashMap<>()), () -> listener.onAdDismissed(this))) {
            listener.onAdDisplayFailed(this);
            return;
        }
        shown = true;
        listener.onAdDisplayed(this, info);
    }
}
