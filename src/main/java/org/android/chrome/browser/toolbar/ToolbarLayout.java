package org.android.chrome.browser.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.ChromeActivity;
import org.android.chrome.browser.menu.CustomMenuHandler;
import org.android.chrome.browser.omnibox.LocationBar;
import org.android.chrome.browser.tab.Tab;

/**
 * Base of the browser's bars: gives them the activity, its current tab and its menu handler, and
 * the hooks the ToolbarManager calls on tab events.
 */
public abstract class ToolbarLayout extends FrameLayout {

    protected ChromeActivity mChromeActivity;
    protected boolean mIsNightMode;

    public ToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bars are inflated by the activity, so their context is the activity.
        if (context instanceof ChromeActivity) {
            mChromeActivity = (ChromeActivity) context;
        }
        mIsNightMode = BrowserSettings.getInstance().isNightModeEnabled();
    }

    public Tab getCurrentTab() {
        return mChromeActivity == null ? null : mChromeActivity.getActivityTab();
    }

    public CustomMenuHandler getCustomMenuHandler() {
        return mChromeActivity.getCustomMenuHandler();
    }

    public boolean isIncognito() {
        Tab tab = getCurrentTab();
        return tab != null && tab.isIncognito();
    }

    protected void updateTabCountVisuals(int numberOfTabs) {
    }

    public void onDestroy() {
    }

    public void updateButtonsState(Tab tab) {
    }

    public void setOnTabSwitcherClickHandler(View.OnClickListener listener) {
    }

    public void onProgressStarted() {
    }

    public void onProgressStopped() {
    }

    protected void onTabOrModelChanged() {
    }

    public abstract LocationBar getLocationBar();
}
