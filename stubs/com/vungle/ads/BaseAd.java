/*
 * Stand-in for the Vungle ad SDK (ad services are not rebuilt here): what every ad has.
 */
package com.vungle.ads;

public abstract class BaseAd {
    String creativeId;

    BaseAd() {
    }

    public String getCreativeId() {
        return creativeId;
    }
}
