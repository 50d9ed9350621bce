/*
 * start hooks the monitor onto the decor view's layout pass and stop unhooks it, so onGlobalLayout
 * runs after every layout in between. The open field remembers the last verdict, so the listener
 * hears only changes, never each layout.
 */
package com.common.game;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard: after each layout it compares the
 * window's visible frame with the window's height, and tells its listener when the keyboard
 * opens or closes, with the height the keyboard covers.
 */
public class KeyboardStatusMonitor implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View root;
    private final Rect visible = new Rect();
    private KeyboardStatusListener listener;
    private boolean open;

    public KeyboardStatusMonitor(Activity activity) {
        root = activity.getWindow().getDecorView();
    }

    public void start() {
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void stop() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void setOnKeyboardStatusChangeListener(KeyboardStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        root.getWindowVisibleDisplayFrame(visible);
        // The rows below the visible frame count as covered. For example, a window 2000 high whose
        // visible bottom is 1200 gives 800, and 800 > 2000 / 4 = 500 counts as open.
        int covered = root.getHeight() - visible.bottom;
        // a keyboard covers more than a quarter of the window; a navigation bar less
        boolean nowOpen = covered > root.getHeight() / 4;
        // Layouts that keep the verdict return here, so repeated layouts while the keyboard stays
        // up send nothing.
        if (nowOpen == open) {
            return;
        }
        // The state is updated even without a listener, so a listener set later hears only the
        // next change.
        open = nowOpen;
        if (listener == null) {
            return;
        }
        if (open) {
            listener.onKeyboardOpen(covered);
        } else {
            listener.onKeyboardClose(covered);
        }
    }

    public interface KeyboardStatusListener {
        void onKeyboardOpen(int height);

        void onKeyboardClose(int height);
    }
}
