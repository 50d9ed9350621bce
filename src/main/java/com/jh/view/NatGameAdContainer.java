/*
 * Shows a native game ad as a card centred over the game. A NatGameBuilder collects the network's
 * ad layout, its asset views and the Close button's placement, and build gives the container.
 * render inflates the card template into that layout, moves the asset views into their slots,
 * wires Close to the callback and adds the card to the placement's root view. On success the
 * caller gets the builder back, for its clickable views, and later takes the card down with
 * destory.
 */
package com.jh.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bubble.shooter.game.match.pop.puzzle.R;

/**
 * A native game ad shown as a card over the game: the network's ad layout filled from
 * jh_nat_game_ad (the network's image, title, text and action views in its slots) and a Close
 * button, put in the middle of the placement's root view.
 */
public class NatGameAdContainer {
    private final NatGameBuilder builder;

    private NatGameAdContainer(NatGameBuilder builder) {
        this.builder = builder;
    }

    /** What the game asks of a show; it asks nothing of the card yet. */
    public static class AdShowParams {
    }

    public interface RenderCallback {
        void onRenderSuccess(NatGameBuilder natRenderBuilder);

        void onRenderFailure();

        /** The user closed the ad. */
        void close();
    }

    public void render(Activity activity, AdShowParams params, RenderCallback callback, RelativeLayout rootView) {
        // A missing root view or a finishing activity fails before any view is touched.
        if (rootView == null || activity.isFinishing()) {
            callback.onRenderFailure();
            return;
        }
        FrameLayout layout = builder.nativeAdLayout;
        // Inflated with attachToRoot true into the network's layout, so the slots are found inside
        // it.
        LayoutInflater.from(activity).inflate(R.layout.jh_nat_game_ad, layout, true);
        putInSlot(layout, R.id.jh_nat_game_image, builder.imageView);
        putInSlot(layout, R.id.jh_nat_game_title, builder.titleView);
        putInSlot(layout, R.id.jh_nat_game_desc, builder.descView);
        putInSlot(layout, R.id.jh_nat_game_action, builder.actionView);
        // The Close button's layout params must be RelativeLayout ones, or the cast below fails.
        View close = layout.findViewById(R.id.jh_nat_game_close);
        // the location is a rule of the card's RelativeLayout (9: at the parent's left, on top)
        ((RelativeLayout.LayoutParams) close.getLayoutParams()).addRule(builder.closeButtonLocation);
        // Close only tells the callback; taking the card down is left to the caller, through
        // destory.
        close.setOnClickListener(v -> callback.close());
        RelativeLayout.LayoutParams inRoot = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The card keeps its own size and sits in the middle of the root view.
        inRoot.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(layout, inRoot);
        callback.onRenderSuccess(builder);
    }

    private static void putInSlot(View layout, int slot, View view) {
        // A null view leaves its slot empty, as for an ad without text.
        if (view != null) {
            ((ViewGroup) layout.findViewById(slot)).addView(view);
        }
    }

    /** Takes the card off the screen. */
    public void destory() {
        // Does nothing when the layout has no parent.
        ViewGroup parent = (ViewGroup) builder.nativeAdLayout.getParent();
        if (parent != null) {
            parent.removeView(builder.nativeAdLayout);
        }
    }

    public static class NatGameBuilder {
        private FrameLayout nativeAdLayout;
        /**
         * A RelativeLayout rule constant, added to the Close button's layout params.
         */
        private int closeButtonLocation;
        private View imageView;
        private TextView titleView;
        private TextView descView;
        private TextView actionView;

        public NatGameBuilder setNativeAdLayout(FrameLayout nativeAdLayout) {
            this.nativeAdLayout = nativeAdLayout;
            return this;
        }

        public NatGameBuilder setCloseButtonLocation(int closeButtonLocation) {
            this.closeButtonLocation = closeButtonLocation;
            return this;
        }

        public NatGameBuilder setImageView(View imageView) {
            this.imageView = imageView;
            return this;
        }

        public NatGameBuilder setTitleView(TextView titleView) {
            this.titleView = titleView;
            return this;
        }

        /** Null when the ad has no text. */
        public NatGameBuilder setDescView(TextView descView) {
            this.descView = descView;
            return this;
        }

        public NatGameBuilder setActionView(TextView actionView) {
            this.actionView = actionView;
            return this;
        }

        public NatGameAdContainer build() {
            return new NatGameAdContainer(this);
        }

        /** The views whose taps are taps on the ad: all but the Close button. */
        public List<View> getClickView() {
            List<View> views = new ArrayList<>();
            // The order is image, title, text, action, with unset views left out.
            for (View view : new View[]{imageView, titleView, descView, actionView}) {
                if (view != null) {
                    views.add(view);
                }
            }
            return views;
        }
    }
}
