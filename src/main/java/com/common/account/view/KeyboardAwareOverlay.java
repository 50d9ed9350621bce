package com.common.account.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.common.common.ActivityStack;
import com.common.common.KeyboardUtils;
import com.common.common.utils.DensityUtils;
import com.common.game.KeyboardStatusMonitor;

/**
 * Adds a translucent touch mask over the Activity and animates a view's
 * Y-translation when the IME keyboard appears or disappears.
 */
public class KeyboardAwareOverlay extends FrameLayout {
    /**
     * Window height when the keyboard is hidden; used as the baseline for delta calculations.
     */
    private int screenHeight;
    private ObjectAnimator translationAnimator;
    /**
     * Animated Y-translation offset applied while the keyboard is visible.
     */
    private int keyboardOffset;
    /**
     * The root content view of the host Activity, used to detect keyboard transitions.
     */
    private View rootContent;
    private Rect visibleFrame;
    // Navigation bar height, read at construction.
    private int navigationBarHeight = 0;
    // Tag used to look up the full-screen touch mask in the Activity's DecorView.
    private String MASK_TAG = "LOGIN_NO_TOUCH_TAG";
    // Translucent touch mask added over the Activity content.
    private FrameLayout touchMask;
    private boolean isPortrait;
    private KeyboardStatusMonitor keyboardListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public KeyboardAwareOverlay(@NonNull Context context) {
        super(context);
        readNavigationBarHeight();
        addTouchMask();
        isPortrait = isPortraitScreen();
    }

    /**
     * Adds a translucent touch mask over the full Activity content so that tapping
     * outside this view dismisses the keyboard.
     * Guards against duplicate insertion by checking for an existing mask with the same tag.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addTouchMask() {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity.getWindow().getDecorView().findViewWithTag(MASK_TAG) != null) {
            // Mask already present; skip re-adding.
            return;
        }
        touchMask = new FrameLayout(activity);
        touchMask.setTag(MASK_TAG);
        touchMask.setBackgroundColor(Color.argb(0xA0, 0x00, 0x00, 0x00));
        touchMask.setOnTouchListener((v, event) -> {
            // Dismiss keyboard when the user taps outside this view.
            KeyboardUtils.hideKeyboard(KeyboardAwareOverlay.this);
            return true;
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(touchMask, params);
    }

    /**
     * Repositions the view when the keyboard state changes.
     * <ul>
     *   <li>Keyboard open: animates the view upward.</li>
     *   <li>Keyboard closed: animates the view back to its original position (offset = 0).</li>
     * </ul>
     *
     * @param focused the view to move
     */
    private void moveForKeyboard(View focused) {
        // Capture the baseline height lazily.
        if (screenHeight == 0) {
            screenHeight = rootContent.getHeight();
        }
        rootContent.getWindowVisibleDisplayFrame(visibleFrame);
        if (screenHeight > visibleFrame.bottom) {
            // Keyboard is open: shift view upward so it clears the keyboard.
            Rect rowRect = new Rect();
            focused.getLocalVisibleRect(rowRect);
            int distance = visibleFrame.bottom - focused.getHeight() / 2 - screenHeight / 2 - 15;
            keyboardOffset = distance;
            if (translationAnimator == null) {
                translationAnimator = ObjectAnimator.ofFloat(focused, "translationY", distance);
                translationAnimator.setDuration(200);
            } else {
                translationAnimator.setFloatValues(distance);
            }
            translationAnimator.start();
        } else if (keyboardOffset != 0) {
            // Keyboard dismissed: reset translation to zero.
            if (translationAnimator != null) {
                translationAnimator.setFloatValues(0f);
                translationAnimator.start();
            }
        }
    }

    /**
     * Queries the system resource for the navigation bar height.
     */
    private void readNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        navigationBarHeight = resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Registers a keyboard status listener and a global layout listener on the root view.
     *
     * @param anchor the view whose Y-position will be adjusted when the keyboard appears
     */
    public void attachToActivity(View anchor) {
        // Only an Activity context has a window to observe.
        Context context = getContext();
        if (!(context instanceof Activity)) {
            return;
        }
        rootContent = ((Activity) context).getWindow().getDecorView();

        screenHeight = rootContent.getHeight();
        visibleFrame = new Rect();

        keyboardListener = new KeyboardStatusMonitor((Activity) getContext());
        keyboardListener.start();
        keyboardListener.setOnKeyboardStatusChangeListener(new KeyboardStatusMonitor.KeyboardStatusListener() {
            @Override
            public void onKeyboardOpen(int height) {
                moveForKeyboard(anchor);
            }

            @Override
            public void onKeyboardClose(int height) {
                moveForKeyboard(anchor);
            }
        });

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isPortrait) {
                    return;
                }
                ViewParent parent = anchor.getParent();
                if (parent == null) {
                    return;
                }
                int count = ((ViewGroup) anchor.getParent()).getChildCount();
                View lastChild = ((ViewGroup) anchor.getParent()).getChildAt(count - 1);
                if (lastChild != anchor) {
                    anchor.setVisibility(INVISIBLE);
                } else {
                    anchor.setVisibility(VISIBLE);
                }
            }
        };
        getRootView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Removes the touch mask, resets the translation and stops the keyboard monitor and the layout
     * listener.
     */
    public void detach() {
        if (touchMask != null) {
            ViewGroup parent = (ViewGroup) touchMask.getParent();
            if (parent != null) {
                parent.removeView(touchMask);
            }
        }
        if (translationAnimator != null) {
            translationAnimator.setFloatValues(0f);
            translationAnimator.start();
        }
        keyboardListener.stop();
        rootContent.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Returns the current screen orientation as {@link Configuration#ORIENTATION_PORTRAIT}
     * or {@link Configuration#ORIENTATION_LANDSCAPE}, defaulting to portrait when the
     * context is null.
     */
    protected int getScreenOrientation() {
        return getContext() == null
                ? Configuration.ORIENTATION_PORTRAIT
                : getContext().getResources().getConfiguration().orientation;
    }

    /**
     * Returns {@code true} when the current screen is in portrait orientation.
     */
    public boolean isPortraitScreen() {
        return getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Converts a density-independent pixel value to pixels.
     */
    public int dpToPx(float dpValue) {
        return DensityUtils.dpToPx(getContext(), dpValue);
    }
}
