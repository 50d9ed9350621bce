/*
 * Stand-in for the Pangle ad SDK (ad services are not rebuilt here): events of a shown rewarded ad.
 */
package com.bytedance.sdk.openadsdk.api.reward;

import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public interface PAGRewardedAdInteractionCallback {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();

    void onAdReturnRevenue(PAGAdEcpmInfo info);

    void onAdShowFailed(PAGErrorModel error);

    void onUserEarnedReward(PAGRewardItem item);

    void onUserEarnedRewardFail(PAGErrorModel error);
}
