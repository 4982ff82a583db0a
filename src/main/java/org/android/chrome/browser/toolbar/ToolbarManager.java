package org.android.chrome.browser.toolbar;

import android.content.res.Configuration;
import android.view.View;

import org.android.chrome.browser.tab.Tab;

/**
 * Owns the toolbars and hands them the tab events: which tab is shown, how many tabs there are,
 * load progress and history changes. In portrait the BottomBar carries the buttons; in landscape
 * the TopBar and the navigation part in the top toolbar do.
 */
public class ToolbarManager {

    private final ToolbarPhone mToolbar;
    private final TopBar mTopBar;
    private final BottomBar mBottomBar;
    private final BaseToolBar[] mBars;

    public ToolbarManager(ToolbarPhone toolbar, TopBar topBar, View navPart, BottomBar bottomBar,
            View.OnClickListener tabSwitcherListener) {
        mToolbar = toolbar;
        mTopBar = topBar;
        mBottomBar = bottomBar;
        mTopBar.setNavPart(navPart);
        mBars = new BaseToolBar[] {mTopBar, mBottomBar};
        for (BaseToolBar bar : mBars) {
            bar.setOnTabSwitcherClickHandler(tabSwitcherListener);
        }
        updateBarsForOrientation(toolbar.getResources().getConfiguration().orientation);
    }

    public ToolbarPhone getToolbar() {
        return mToolbar;
    }

    public BottomBar getBottomBar() {
        return mBottomBar;
    }

    /**
     * A new tab is shown (or none, when the last one closed).
     */
    public void onTabSelected(Tab tab, int tabCount) {
        for (BaseToolBar bar : mBars) {
            bar.updateTabCountVisuals(tabCount);
            bar.onTabOrModelChanged();
            if (tab != null) {
                bar.setProgress(tab.getProgress());
                bar.onTabChanged(tab);
            }
        }
    }

    /**
     * The shown tab went to another page, or its history or title changed.
     */
    public void onTabStateChanged(Tab tab) {
        for (BaseToolBar bar : mBars) {
            bar.onTabChanged(tab);
        }
    }

    public void onTabLoadProgress(Tab tab, int progress) {
        for (BaseToolBar bar : mBars) {
            bar.setProgress(progress);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (BaseToolBar bar : mBars) {
            bar.onConfigurationChanged(newConfig);
        }
        updateBarsForOrientation(newConfig.orientation);
    }

    private void updateBarsForOrientation(int orientation) {
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        mTopBar.setVisibility(landscape ? View.VISIBLE : View.GONE);
        mBottomBar.setVisibility(landscape ? View.GONE : View.VISIBLE);
    }

    public void onDestroy() {
        for (BaseToolBar bar : mBars) {
            bar.onDestroy();
        }
    }
}
