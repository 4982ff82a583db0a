/*
 * WebView subclass that implements IMiView and tracks the state the browser needs for each view.
 * That state covers its holder and group, whether it has been destroyed, whether a find is active,
 * and the night-mode flag that page script reports back through NightModeJsCallback. The factory
 * creates, wires and destroys these views. inForeground asks the group whether this view is the
 * current one, and capture draws the visible page into a thumbnail bitmap scaled to that bitmap's
 * width.
 */
package org.android.chrome.browser.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

import calvovia.common.util.DeviceUtils;

import java.lang.reflect.Method;

import org.android.chrome.browser.errorpage.ErrorPageHelper;
import org.android.chrome.browser.webviewclient.NightModeHelper;

public class MiWebView extends WebView implements IMiView {
    private MiViewHolder mMiViewHolder;
    private MiWebViewGroup mMiWebViewGroup;
    private boolean mIsShowingErrorPage;
    private boolean mDestroyed;
    private boolean mIsFinding;
    private boolean mNightMode;
    private ErrorPageHelper mErrorPageHelper;

    public MiWebView(Context context) {
        super(context);
    }

    public MiWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * Looks up a public no-argument getWebViewProvider method by reflection and invokes it; any
     * exception, including the method not existing, yields null.
     */
    public Object getWebViewProvider_2() {
        Class<?> clazz = this.getClass();
        Object wvp = null;
        try {
            Method m = clazz.getMethod("getWebViewProvider");
            wvp = m.invoke(this);
        } catch (Exception e) {
            wvp = null;
        }
        return wvp;
    }

    @Override
    public boolean hasVisualPainting() {
        return true;
    }

    /**
     * True only when a group is set, the group is in the foreground and this view is its current
     * one; the factory treats false as meaning this view may be recycled.
     */
    @Override
    public boolean inForeground() {
        if (mMiWebViewGroup == null) {
            return false;
        }
        return mMiWebViewGroup.inForeground() && this == mMiWebViewGroup.getCurrentMiView();
    }

    /**
     * Worked case: a view 1080 wide and a bitmap 270 wide give a scale of 0.25. The translate
     * brings the scrolled region to the origin, so the visible page lands at the bitmap's top-left
     * at a quarter size. If the view has not been laid out yet (width 0), the screen width is used
     * as the divisor.
     */
    @Override
    public void capture(Bitmap b) {
        Canvas c = new Canvas(b);
        int sc = c.save();
        int contentHeight = getContentHeight();
        if (contentHeight <= 0) {
            // No content to draw yet, so nothing is captured.
            return;
        }
        int sy = getScrollY(), sx = getScrollX();
        c.translate(-sx, -sy);
        float widthDiv = 0.0f;
        if (getWidth() == 0) {
            int width = DeviceUtils.getScreenWidth(getContext());
            widthDiv = (float) b.getWidth() / width;
        } else {
            widthDiv = (float) b.getWidth() / getWidth();
        }
        float scale = widthDiv;
        c.scale(scale, scale, sx, sy);

        draw(c);
        // Restores the drawing state and detaches the bitmap so the canvas no longer refers to the
        // caller's bitmap.
        c.restoreToCount(sc);
        c.setBitmap(null);
    }

    @Override
    public void setMiViewHolder(MiViewHolder miViewHolder) {
        mMiViewHolder = miViewHolder;
    }

    @Override
    public MiViewHolder getMiViewHolder() {
        return mMiViewHolder;
    }

    public MiWebViewGroup getMiWebViewGroup() {
        return mMiWebViewGroup;
    }

    @Override
    public void setMiWebViewGroup(MiWebViewGroup miWebViewGroup) {
        mMiWebViewGroup = miWebViewGroup;
    }

    public void setIsShowingErrorPage(boolean isShowingErrorPage) {
        mIsShowingErrorPage = isShowingErrorPage;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public boolean isFinding(){
        return mIsFinding;
    }

    @Override
    public void findAllAsync(String find) {
        super.findAllAsync(find);
        // Set after starting the search so clearMatches knows there are matches to clear.
        mIsFinding = true;
    }

    @Override
    public void clearMatches() {
        // Skips the call when no find was started, so repeated clears never reach WebView.
        if(!mIsFinding){
            return;
        }
        super.clearMatches();
        mIsFinding = false;
    }

    @Override
    public void updateThemeMode() {
    }

    @Override
    public void destroy() {
        super.destroy();
        mDestroyed = true;
    }

    public boolean isNightMode() {
        return mNightMode;
    }

    public void onNightModeResult(boolean nightMode) {
        mNightMode = nightMode;
    }

    /**
     * A true result from script means night mode is now off, so the flag is its negation.
     */
    public void onDisableNightModeResult(boolean isDisable) {
        mNightMode = !isDisable;
    }

    public void onAlreadyNightMode() {
    }

    public void onAlreadyDay() {
    }

    /**
     * With force, the enabling script always runs; without it, the script runs only when the flag
     * says night mode is off. The flag changes only when page script reports back through
     * NightModeJsCallback.
     */
    public void enableNightMode(boolean force) {
        if (force) {
            NightModeHelper.enableNightMode(this);
            return;
        } else if (!isNightMode()) {
            NightModeHelper.enableNightMode(this);
        }
    }

    /**
     * Mirrors enableNightMode: force always runs the script, otherwise it runs only while the flag
     * says night mode is on.
     */
    public void disableNightMode(boolean force) {
        if (force) {
            NightModeHelper.disableNightMode(this);
            return;
        } else if (isNightMode()) {
            NightModeHelper.disableNightMode(this);
        }
    }

    public ErrorPageHelper getErrorPageHelper() {
        return mErrorPageHelper;
    }

    public void setErrorPageHelper(ErrorPageHelper errorPageHelper) {
        mErrorPageHelper = errorPageHelper;
    }

}
