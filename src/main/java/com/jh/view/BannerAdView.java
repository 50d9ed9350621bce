/*
 * Builds a banner from a native ad's parts. A BannerAdViewBuilder collects the network's ad
 * layout, media view, texts and sizes, and build wraps them in a BannerAdView. render inflates the
 * banner template into the network's layout, fills its text and media slots, adds that layout to
 * this view and reports the result through the callback. Any other render or media type fails
 * without touching the views.
 */
package com.jh.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import bubble.shooter.game.match.pop.puzzle.R;

/**
 * A native ad shown as a banner: the network's ad layout filled from jh_banner_ad_view (media view
 * at the start, title and text, call to action) and held by this view.
 */
public class BannerAdView extends FrameLayout {
    /** The one layout there is: render type 1 with media layout 1 (the media at the start). */
    private static final int RENDER_TYPE_NATIVE = 1;
    private static final int MEDIA_AT_START = 1;

    private final BannerAdViewBuilder builder;

    public interface BannerRenderCallback {
        void onRenderSuccess(BannerAdView bannerAdView);

        void onRenderFail(String msg);
    }

    private BannerAdView(Context context, BannerAdViewBuilder builder) {
        super(context);
        this.builder = builder;
    }

    public void render(BannerRenderCallback callback) {
        // Both values default to 0 in the builder, so each must be set to 1 or render fails.
        if (builder.renderType != RENDER_TYPE_NATIVE || builder.mediaLayoutType != MEDIA_AT_START) {
            callback.onRenderFail("no layout for render type " + builder.renderType + " media " + builder.mediaLayoutType);
            return;
        }
        FrameLayout layout = builder.nativeAdLayout;
        // attachToRoot is true, so the template's views become children of the network's layout
        // and are then found inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.jh_banner_ad_view, layout, true);
        ((TextView) layout.findViewById(R.id.jh_banner_title)).setText(builder.title);
        ((TextView) layout.findViewById(R.id.jh_banner_desc)).setText(builder.desc);
        ((TextView) layout.findViewById(R.id.jh_banner_cta)).setText(builder.ctaText);
        ((ViewGroup) layout.findViewById(R.id.jh_banner_media)).addView(builder.mediaView, new LayoutParams(builder.mediaW, builder.mediaH));
        // Render once per view: a second call would add the layout again while this view is
        // already its parent, which addView rejects.
        addView(layout);
        callback.onRenderSuccess(this);
    }

    public static class BannerAdViewBuilder {
        private int renderType;
        private FrameLayout nativeAdLayout;
        /**
         * Must be set before render, as addView takes no null child.
         */
        private View mediaView;
        private String title;
        private String desc;
        private String ctaText;
        private int mediaLayoutType;
        /**
         * Together with mediaW, the media's size in pixels or a LayoutParams constant such as
         * MATCH_PARENT; both stay 0 unless set, which gives the media no size.
         */
        private int mediaH;
        private int mediaW;

        public BannerAdViewBuilder setRenderType(int renderType) {
            this.renderType = renderType;
            return this;
        }

        public BannerAdViewBuilder setNativeAdLayout(FrameLayout nativeAdLayout) {
            this.nativeAdLayout = nativeAdLayout;
            return this;
        }

        public BannerAdViewBuilder setMediaView(View mediaView) {
            this.mediaView = mediaView;
            return this;
        }

        public BannerAdViewBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public BannerAdViewBuilder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public BannerAdViewBuilder setCtaText(String ctaText) {
            this.ctaText = ctaText;
            return this;
        }

        public BannerAdViewBuilder setMediaLayoutType(int mediaLayoutType) {
            this.mediaLayoutType = mediaLayoutType;
            return this;
        }

        public BannerAdViewBuilder setMediaH(int mediaH) {
            this.mediaH = mediaH;
            return this;
        }

        public BannerAdViewBuilder setMediaW(int mediaW) {
            this.mediaW = mediaW;
            return this;
        }

        public BannerAdView build(Context context) {
            return new BannerAdView(context, this);
        }
    }
}
