/*
 * Enum of six routing businesses; getBizName() returns the lowercase text given at declaration, so
 * CDN gives "cdn" while name() gives "CDN".
 */
package com.common.common;

/**
 * The businesses the app's requests belong to; a request names its business so that the network
 * layer can route it (see the volley.host.<business> setting).
 */
public enum HostConstants {
    ATTRIBUTION("attribution"),
    REMOTECFG("remotecfg"),
    CDN("cdn"),
    FEEDBACK("feedback"),
    ACCOUNT("account"),
    BIDDING("bidding");

    private final String bizName;

    HostConstants(String bizName) {
        this.bizName = bizName;
    }

    public String getBizName() {
        return bizName;
    }
}
