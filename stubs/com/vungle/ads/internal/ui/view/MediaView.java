/*
 * Stand-in for the Vungle ad SDK (ad services are not rebuilt here): the view that holds a native
 * ad's image, here a plain solid-colour placeholder.
 */
package com.vungle.ads.internal.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(46, 125, 50));
    }
}
