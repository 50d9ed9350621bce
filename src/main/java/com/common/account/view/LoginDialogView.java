/*
 * Base for login dialogs that inflate a layout into themselves and attach, centred and full width,
 * to the current activity's content. Their measured width is capped at a density-independent
 * maximum. The constructor inflates the layout, records the tag and log prefix, wires any close
 * view tagged login_close_iv, and then calls onContentInflated for subclasses. show or
 * showInActivity attaches the view, and finish, dismiss or the close button detach it. onClosed
 * runs only after a close click.
 */
package com.common.account.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.utils.LoginLogger;
import com.common.common.ActivityStack;
import com.common.common.KeyboardUtils;
import com.common.common.utils.DensityUtils;

import callback.LoginCallback;
import loginview.LoginView;
import loginview.LoginViewUtils;

public abstract class LoginDialogView extends KeyboardAwareOverlay implements LoginView {

    private float maxWidth = -1;
    private float widthOverride = -1;
    protected ViewGroup contentView;
    private String logPrefix;

    public LoginDialogView(@NonNull Context context, String tag, int contentViewId) {
        super(context);

        // With attachToRoot true, inflate returns the root, so contentView is this view itself,
        // now holding the inflated children.
        contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(contentViewId, this, true);

        // The cap is 360 dp in portrait and 380 dp otherwise, converted to pixels once at
        // construction.
        maxWidth = DensityUtils.dpToPx(context, isPortraitScreen() ? 360 : 380);

        logPrefix = String.format("%s --- ", tag);

        setTag(tag);

        attachToActivity(contentView);

        bindCloseButton();

        // This runs inside the superclass constructor, so a subclass's own field initializers have
        // not run yet when it is called.
        onContentInflated(contentView);
    }

    public void onContentInflated(ViewGroup rootView) {

    }

    /**
     * dismiss runs first, so an onClosed override sees the view already detached.
     */
    private void onCloseClick(View view) {
        dismiss();
        // The view is already removed from its parent when onClosed runs.
        onClosed();
    }

    private void bindCloseButton() {
        View close = contentView.findViewWithTag("login_close_iv");
        if (close != null) {
            close.setOnClickListener(this::onCloseClick);
        }
    }


    /**
     * Hides the keyboard, removes the view only if it has a parent, then detaches. It still works
     * when the view was never shown.
     */
    public void dismiss() {
        KeyboardUtils.hideKeyboard(this);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        detach();
    }


    @Override
    public void show(String content) {
        showInActivity();
    }

    public void logMessage(String msg) {
        LoginLogger.log(logPrefix + msg);
    }

    @Override
    public void release() {
        LoginViewUtils.release(this);
    }

    @Override
    public void finish() {
        dismiss();
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public void showInActivity() {
        final Activity activity = ActivityStack.getInstance().getCurrentActivity();
        // With no live activity the call does nothing, and the view stays unattached.
        if (activity != null && !activity.isFinishing()) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            activity.addContentView(this, lp);
        }
    }



    @Override
    public void setCallback(LoginCallback callback) {
        LoginViewUtils.setCallback(this, callback);
    }

    /**
     * 关闭按钮移除页面后调用
     */
    public void onClosed() {

    }

    /**
     * 限制最大宽度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width size is clamped, and its mode is kept. For example, a 1080 px spec with a
        // 990 px maximum becomes 990 px, while a 720 px spec is left as it is.
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        float maxW = getMaxWidth();
        if (sizeWidth > maxW) {
            sizeWidth = (int) maxW;
        }
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(sizeWidth, modeWidth);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter loginAdapter) {
        LoginViewUtils.setLoginAdapter(this, loginAdapter);
    }

    @Override
    public boolean isCompact() {
        return LoginViewUtils.isCompact(this);
    }
}
