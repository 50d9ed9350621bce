/*
 * Stand-in for the Pangle ad SDK (ad services are not rebuilt here): banner load results.
 */
package com.bytedance.sdk.openadsdk.api.banner;

import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public interface PAGBannerAdLoadCallback {
    void onAdLoaded(PAGBannerAd ad);

    void onError(PAGErrorModel error);
}
