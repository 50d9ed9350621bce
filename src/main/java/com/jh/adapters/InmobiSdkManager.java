/*
 * Holds the one InmobiSdkManager, built when the class loads, so Inmobi's start happens only once.
 */
package com.jh.adapters;

/**
 * Starts the Inmobi SDK once for the app.
 */
public class InmobiSdkManager extends SdkInitManager {
    private static final InmobiSdkManager instance = new InmobiSdkManager();

    public static InmobiSdkManager getInstance() {
        return instance;
    }
}
