/*
 * Holds the container that banner views go into and a fixed refresh interval. Subclasses build the
 * network's view and pass it to addAdView.
 */
package com.jh.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adconfig.PlatConfig;
import adconfig.PlatDistribConfig;
import adlisteners.AdListener;

/**
 * The base of the banner adapters: a shown banner goes into the placement's root view.
 */
public abstract class BaseBannerAdapter extends AdPlatAdapter {
    /** How long a banner stays on screen before the next one, unless the placement's table says otherwise. */
    private static final int BANNER_REFRESH_TIME = 15000;
    protected ViewGroup rootView;

    public BaseBannerAdapter(ViewGroup rootView, Context context, PlatConfig platConfig, PlatDistribConfig platDistribConfig, AdListener listener) {
        super(context, platConfig, platDistribConfig, listener);
        this.rootView = rootView;
    }

    protected void addAdView(View view) {
        if (rootView != null) {
            // Clearing first leaves only the newest banner in the container. Without a root view
            // the banner view is dropped and nothing is shown.
            rootView.removeAllViews();
            rootView.addView(view);
        }
    }

    public int getBannerRefreshTime() {
        // Always 15000 ms here, whatever the placement.
        return BANNER_REFRESH_TIME;
    }
}
