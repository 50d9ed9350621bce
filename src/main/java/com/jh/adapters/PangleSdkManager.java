/*
 * Holds the one PangleSdkManager, built when the class loads, so Pangle starts once.
 */
package com.jh.adapters;

/**
 * Starts the Pangle SDK once for the app.
 */
public class PangleSdkManager extends SdkInitManager {
    private static final PangleSdkManager instance = new PangleSdkManager();

    public static PangleSdkManager getInstance() {
        return instance;
    }
}
