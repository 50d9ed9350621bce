/*
 * Holds one shared instance whose lookup returns the very code it is given, so "A" gives "A".
 */
package com.jh.sdk;

/**
 * The game's scenes and the placement each shows; with no scenes set up, a placement shows as
 * itself.
 */
public class AdsSceneManager {
    private static final AdsSceneManager instance = new AdsSceneManager();

    public static AdsSceneManager getInstance() {
        return instance;
    }

    public String getCurrentShowAdsCode(String adzCode) {
        return adzCode;
    }
}
