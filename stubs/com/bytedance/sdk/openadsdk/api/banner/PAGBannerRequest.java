/*
 * Stand-in for the Pangle ad SDK (ad services are not rebuilt here): a banner request.
 */
package com.bytedance.sdk.openadsdk.api.banner;

import android.content.Context;

public class PAGBannerRequest {
    final Context context;
    final PAGBannerSize size;

    public PAGBannerRequest(Context context, PAGBannerSize size) {
        this.context = context;
        this.size = size;
    }
}
