/*
 * Holds the one MaxSdkManager, which starts MAX through the shared SdkInitManager logic. It
 * answers true to InitAtRequest and keeps a mediation provider name set through
 * setMediationProvider.
 */
package com.jh.adapters;

/**
 * Starts the AppLovin MAX SDK once for the app, under the mediation provider the adapters name.
 */
public class MaxSdkManager extends SdkInitManager {
    private static final MaxSdkManager instance = new MaxSdkManager();
    private String mediationProvider;

    public static MaxSdkManager getInstance() {
        return instance;
    }

    /** MAX starts at its first request rather than with the app. */
    public boolean InitAtRequest() {
        return true;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }
}
