/*
 * Each video event maps onto AdPlatAdapter's general notices. A start counts a show and reports
 * onAdStarted, and a close sets the state back to NONE and reports onAdClosed. A reward goes
 * straight to the listener, and completion is only logged.
 */
package com.jh.adapters;

import android.content.Context;

import com.jh.utils.LogUtil;

import adconfig.AdzConfig;
import adconfig.PlatDistribConfig;
import adlisteners.AdListener;

/**
 * The base of the video adapters (and of interstitials shown as videos): started, completed,
 * rewarded and closed.
 */
public abstract class AdAdapterBase extends AdPlatAdapter {

    public AdAdapterBase(Context context, AdzConfig adzConfig, PlatDistribConfig platDistribConfig, AdListener listener) {
        super(context, adzConfig, platDistribConfig, listener);
    }

    protected void notifyVideoStarted() {
        notifyShowAd();
    }

    protected void notifyVideoCompleted() {
        LogUtil.LogDByDebug(getAdPlatId() + " video completed");
    }

    protected void notifyVideoRewarded(String reward) {
        // The reward string is not passed on; the listener gets only this adapter.
        listener.onAdRewarded(this);
    }

    protected void notifyCloseVideoAd() {
        notifyCloseAd();
    }
}
