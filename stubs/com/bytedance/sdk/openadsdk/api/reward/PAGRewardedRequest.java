/*
 * Stand-in for the Pangle ad SDK (ad services are not rebuilt here): a rewarded ad request.
 */
package com.bytedance.sdk.openadsdk.api.reward;

import android.content.Context;

public class PAGRewardedRequest {
    public PAGRewardedRequest(Context context) {
    }
}
