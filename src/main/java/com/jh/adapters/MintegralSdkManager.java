/*
 * Holds the one MintegralSdkManager, built when the class loads, so Mintegral starts once.
 */
package com.jh.adapters;

/**
 * Starts the Mintegral SDK once for the app.
 */
public class MintegralSdkManager extends SdkInitManager {
    private static final MintegralSdkManager instance = new MintegralSdkManager();

    public static MintegralSdkManager getInstance() {
        return instance;
    }
}
