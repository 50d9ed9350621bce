/*
 * Part of the ad network stand-ins (ad services are not rebuilt here): the plain full-screen
 * placeholder that a stand-in shows for a full-screen ad. It covers the activity's content with a
 * solid colour and the words "<network> Ad"; a click on it is a click on the ad, and the "Close"
 * button (dark text on yellow) removes it and closes the ad. click() and close() tap the ad in
 * front and its Close button, as the user would (the start command's game calls can name them).
 */
package adnet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdScreen {

    private static View shownAd;
    private static View shownClose;

    private AdScreen() {
    }

    public static void click() {
        if (shownAd != null) {
            shownAd.performClick();
        }
    }

    public static void close() {
        if (shownClose != null) {
            shownClose.performClick();
        }
    }

    /** False when there is no live activity to show in; the caller reports a show failure. */
    public static boolean show(Context context, String network, int colour, Runnable onClick, Runnable onClose) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return false;
        }
        Activity activity = (Activity) context;
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout screen = new FrameLayout(activity);
        screen.setBackgroundColor(colour);
        screen.setOnClickListener(v -> onClick.run());

        TextView word = new TextView(activity);
        word.setText(network + " Ad");
        word.setTextColor(Color.WHITE);
        word.setTextSize(32);
        word.setGravity(Gravity.CENTER);
        screen.addView(word, new FrameLayout.LayoutParams(-1, -1));

        TextView close = new TextView(activity);
        close.setText("Close");
        close.setTextColor(Color.rgb(30, 30, 30));
        close.setBackgroundColor(Color.rgb(255, 214, 0));
        close.setTextSize(20);
        close.setPadding(32, 16, 32, 16);
        close.setOnClickListener(v -> {
            if (screen.getParent() != null) {
                content.removeView(screen);
                onClose.run();
            }
        });
        screen.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));

        content.addView(screen, new FrameLayout.LayoutParams(-1, -1));
        shownAd = screen;
        shownClose = close;
        return true;
    }
}
