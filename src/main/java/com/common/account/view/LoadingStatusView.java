/*
 * Shows a modal loading indicator over the current activity: a translucent black mask that
 * swallows every touch, with this 100 dp rounded white box centred above it and a 60 dp icon
 * spinning inside. showLoading (or show) builds and attaches both views, and finish detaches them
 * again. The mask lives in a field, not inside this view, because it is added to the activity
 * separately. Keeping it there lets a later show replace it and lets finish remove it.
 */
package com.common.account.view;

import resources.ResourceUtils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.utils.LoginLogger;
import com.common.common.ActivityStack;
import com.common.common.utils.DensityUtils;

import callback.LoginCallback;
import loginview.LoginView;
import loginview.LoginViewUtils;

/**
 * 菊花加载页
 */
public class LoadingStatusView extends RelativeLayout implements LoginView {

    /**
     * Full-screen mask added next to this view in the activity content. It stays null until the
     * first showLoading that finds a usable activity.
     */
    private RelativeLayout maskView;

    /**
     * Builds an empty container. Nothing is visible until showLoading adds the icon and attaches
     * it.
     */
    public LoadingStatusView(Context context, String tag) {
        super(context);
        setPadding(0, 0, 0, 0);
        setTag(tag);
    }

    private void logMessage(String msg) {
        LoginLogger.log(" StatusView  ---" + msg);
    }

    /**
     * Clears the spinner child, then detaches this view, then detaches the mask. Each removal
     * first checks for a parent, so it also works when nothing was ever shown.
     */
    private void removeFromParent() {
        logMessage(" 移除小状态窗");
        removeAllViews();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (maskView != null) {
            ViewGroup maskParent = (ViewGroup) maskView.getParent();
            if (maskParent != null) {
                maskParent.removeView(maskView);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addMaskView(Activity activity) {
        // Detaches any mask left by an earlier show before creating a new one, so repeated shows
        // do not stack masks.
        if (maskView != null) {
            ViewGroup viewGroup = (ViewGroup) maskView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(maskView);
            }
        }

        maskView = new RelativeLayout(activity);
        maskView.setBackgroundColor(Color.argb(160, 0, 0, 0));
        // Returning true consumes every touch, so the screen beneath cannot be used while loading.
        maskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        activity.addContentView(maskView, lp);
    }

    //显示菊花
    public LoadingStatusView showLoading() {
        logMessage(" showRequestingView 展示登录小状态窗");
        final Activity activity = ActivityStack.getInstance().getCurrentActivity();
        // With no live activity nothing is attached, and the view is returned unchanged.
        if (activity == null || activity.isFinishing()) {
            return this;
        }

        // The mask is added first so that this box, added next, draws above it.
        addMaskView(activity);
        setBackgroundResource(ResourceUtils.getResourceId("drawable", "login_shape_round_bg_white"));
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        fl.width = DensityUtils.dpToPx(activity, 100);
        fl.height = DensityUtils.dpToPx(activity, 100);
        fl.gravity = Gravity.CENTER;
        activity.addContentView(this, fl);

        ImageView loginIcon = new ImageView(activity);
        loginIcon.setId(10006);
        loginIcon.setBackgroundResource(ResourceUtils.getResourceId("drawable", "login_logging"));
        LayoutParams lpIcon = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpIcon.addRule(CENTER_IN_PARENT);
        lpIcon.width = DensityUtils.dpToPx(activity, 60);
        lpIcon.height = DensityUtils.dpToPx(activity, 60);
        addView(loginIcon, lpIcon);

        // Rotates the icon one full turn every 2000 ms, repeating indefinitely.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(loginIcon, "rotation", 0f, 360f);
        objectAnimator.setDuration(2000);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();
        return this;
    }

    @Override
    public void show(String content) {
        // The content text is ignored; only the spinner is shown.
        showLoading();
    }

    @Override
    public void release() {
        LoginViewUtils.release(this);
    }

    @Override
    public boolean isCompact() {
        return false;
    }

    @Override
    public void finish() {
        logMessage(" finish");
        removeFromParent();
    }

    @Override
    public void setCallback(LoginCallback callback) {
        LoginViewUtils.setCallback(this, callback);
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter loginAdapter) {
        LoginViewUtils.setLoginAdapter(this, loginAdapter);
    }
}
