/*
 * Keeps a tab's place in the layout while its content view comes and goes. When a view is present,
 * showHoldMiView moves it into this frame at full size and makes it visible. When the factory
 * recycles the view, the holder keeps the url, title and saved history Bundle so the page can be
 * restored later. A null view marks the holder as frozen.
 */
package org.android.chrome.browser.webview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MiViewHolder extends FrameLayout {
    private IMiView mMiView;
    private String mUrl = null;
    private String mTitle = null;
    private boolean mIsCustomView = false;
    // Saved history state of a view that has been recycled.
    public Bundle mState;

    public MiViewHolder(Context context, IMiView miView) {
        super(context);
        mMiView = miView;
        showHoldMiView();
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setIsCustomView(boolean custom) {
        mIsCustomView = custom;
    }

    public boolean isCustomView() {
        return mIsCustomView;
    }

    /**
     * Becomes true when destroyMiWebView clears the view through setMiView(null).
     */
    public boolean isFrozen() {
        return mMiView == null;
    }

    public IMiView getMiView() {
        return mMiView;
    }

    public void setMiView(IMiView miView) {
        mMiView = miView;
    }

    public Bundle getState() {
        return mState;
    }

    public void setState(Bundle state) {
        mState = state;
    }

    /**
     * If the view is already a child, only its visibility is corrected. Otherwise it is first
     * detached from its old parent, because a View can have only one parent and addView throws if
     * one is still set. Then the back-link to this holder is stored.
     */
    public void showHoldMiView() {
        if (mMiView == null) {
            return;
        }
        View webview = (View) mMiView;
        if (webview.getParent() != this) {
            if (webview.getParent() != null) {
                ((ViewGroup) webview.getParent()).removeView(webview);
            }
            addView(webview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mMiView.setMiViewHolder(this);
        }
        if (webview.getVisibility() != View.VISIBLE) {
            webview.setVisibility(View.VISIBLE);
        }
    }
}
