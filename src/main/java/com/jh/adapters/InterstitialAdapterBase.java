/*
 * Gives interstitial adapters a shared base type, and its constructor passes the context,
 * placement config, platform config and listener straight to AdPlatAdapter.
 */
package com.jh.adapters;

import android.content.Context;

import adconfig.AdzConfig;
import adconfig.PlatDistribConfig;
import adlisteners.AdListener;

/**
 * The base of the interstitial adapters: shown, clicked and closed.
 */
public abstract class InterstitialAdapterBase extends AdPlatAdapter {

    public InterstitialAdapterBase(Context context, AdzConfig adzConfig, PlatDistribConfig platDistribConfig, AdListener listener) {
        super(context, adzConfig, platDistribConfig, listener);
    }
}
