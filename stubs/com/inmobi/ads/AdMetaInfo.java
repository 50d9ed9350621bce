/*
 * Stand-in for the InMobi ad SDK (ad services are not rebuilt here): facts about a loaded ad.
 */
package com.inmobi.ads;

public class AdMetaInfo {
    private final String creativeId;

    AdMetaInfo(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeID() {
        return creativeId;
    }
}
