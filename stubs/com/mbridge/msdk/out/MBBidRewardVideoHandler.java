/*
 * Stand-in for the Mintegral ad SDK (ad services are not rebuilt here): a reward video loaded from
 * a won bid's token. loadFromBid answers on the main looper (onLoadSuccess, onVideoLoadSuccess; a
 * missing token gives onVideoLoadFail). showFromBid puts the plain placeholder screen
 * (adnet.AdScreen) over the activity given at construction: onAdShow at once, onVideoAdClicked on
 * a click; Close counts as watched to the end, so onVideoComplete and onEndcardShow come before
 * onAdClose. An ad shows once. A null listener drops the events.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import adnet.AdNetworks;
import adnet.AdScreen;

public class MBBidRewardVideoHandler {
    private final Context context;
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private String requestId;
    private boolean shown;

    /**
     * placementId is dropped here, so MBridgeIds holds only the unit id, while Mintegral's also
     * gives the placement id.
     */
    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        this.context = context;
        this.ids = new MBridgeIds(unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Only checks that the token is not empty, whereas Mintegral loads the ad that the token
     * names.
     */
    public void loadFromBid(String token) {
        requestId = null;
        shown = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(token)) {
                if (listener != null) {
                    listener.onVideoLoadFail(ids, "no bid token");
                }
                return;
            }
            requestId = AdNetworks.newId(ids.getUnitId());
            if (listener != null) {
                listener.onLoadSuccess(ids);
                listener.onVideoLoadSuccess(ids);
            }
        });
    }

    public boolean isBidReady() {
        return requestId != null && !shown;
    }

    public String getRequestId() {
        return requestId;
    }

    public void showFromBid() {
        if (!isBidReady() || !AdScreen.show(context, "Mintegral", Color.rgb(191, 54, 12), () -> {
            if (listener != null) {
                listener.onVideoAdClicked(ids);
            }
        }, () -> {
            if (listener != null) {
                listener.onVideoComplete(ids);
                listener.onEndcardShow(ids);
                listener.onAdClose(ids, new RewardInfo());
            }
        })) {
            if (listener != null) {
                listener.onShowFail(ids, "ad not ready or no activity to show in");
            }
            return;
        }
        shown = true;
        if (listener != null) {
            listener.onAdShow(ids);
        }
    }
}
