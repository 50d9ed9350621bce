/*
 * The parameterless startShowAd delegates to the params version with default AdShowParams, so
 * every show goes through the one method subclasses must implement. switchRootView replaces the
 * container that later shows render into.
 */
package com.jh.adapters;

import android.content.Context;
import android.widget.RelativeLayout;

import com.jh.view.NatGameAdContainer;

import adconfig.AdzConfig;
import adconfig.PlatDistribConfig;
import adlisteners.AdListener;

/**
 * The base of the native game ad adapters: a shown ad is rendered into the placement's root view,
 * as the show's params ask.
 */
public abstract class BaseNativeAdapter extends AdPlatAdapter {
    protected RelativeLayout rootView;

    public BaseNativeAdapter(RelativeLayout rootView, Context context, AdzConfig adzConfig, PlatDistribConfig platDistribConfig, AdListener listener) {
        super(context, adzConfig, platDistribConfig, listener);
        this.rootView = rootView;
    }

    @Override
    public abstract void startShowAd(NatGameAdContainer.AdShowParams params);

    @Override
    public void startShowAd() {
        // Shows started without params get a fresh default AdShowParams each time.
        startShowAd(new NatGameAdContainer.AdShowParams());
    }

    @Override
    public void switchRootView(RelativeLayout rootView) {
        this.rootView = rootView;
    }
}
