/*
 * Stand-in for the Pangle ad SDK (ad services are not rebuilt here): a banner size in dp.
 */
package com.bytedance.sdk.openadsdk.api.banner;

public class PAGBannerSize {
    final int width;
    final int height;

    public PAGBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
