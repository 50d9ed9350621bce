/*
 * Holds the one VungleSdkManager, built when the class loads, so Vungle starts once.
 */
package com.jh.adapters;

/**
 * Starts the Vungle SDK once for the app.
 */
public class VungleSdkManager extends SdkInitManager {
    private static final VungleSdkManager instance = new VungleSdkManager();

    public static VungleSdkManager getInstance() {
        return instance;
    }
}
