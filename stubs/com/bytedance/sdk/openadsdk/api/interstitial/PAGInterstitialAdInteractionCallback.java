/*
 * Stand-in for the Pangle ad SDK (ad services are not rebuilt here): events of a shown
 * interstitial.
 */
package com.bytedance.sdk.openadsdk.api.interstitial;

import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public interface PAGInterstitialAdInteractionCallback {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();

    void onAdReturnRevenue(PAGAdEcpmInfo info);

    void onAdShowFailed(PAGErrorModel error);
}
