package org.android.chrome.browser.toolbar;

import android.content.res.Configuration;
import android.view.View;

import org.android.chrome.browser.omnibox.NavigationBar;
import org.android.chrome.browser.tab.Tab;

/**
 * Owns the toolbars and hands them the tab events: which tab is shown, how many tabs there are,
 * load progress and history changes. In portrait the BottomBar carries the buttons; in landscape
 * the TopBar and the navigation part in the top toolbar do.
 */
public class ToolbarManager implements ToolbarDataProvider {

    private final ToolbarPhone mToolbar;
    private final TopBar mTopBar;
    private final BottomBar mBottomBar;
    private final BaseToolBar[] mBars;
    private final NavigationBar mNavigationBar;
    private Tab mTab;
    private boolean mTabLoading;

    public ToolbarManager(ToolbarPhone toolbar, TopBar topBar, View navPart, BottomBar bottomBar,
            View.OnClickListener tabSwitcherListener) {
        mToolbar = toolbar;
        mTopBar = topBar;
        mBottomBar = bottomBar;
        mTopBar.setNavPart(navPart);
        mBars = new BaseToolBar[] {mTopBar, mBottomBar};
        mNavigationBar = (NavigationBar) toolbar.getLocationBar();
        mNavigationBar.setToolbarDataProvider(this);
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
        mTab = tab;
        mNavigationBar.onContentViewChanged();
        updateLoading();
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
        mNavigationBar.setUrlToPageUrl();
        updateLoading();
        for (BaseToolBar bar : mBars) {
            bar.onTabChanged(tab);
        }
    }

    public void onTabLoadProgress(Tab tab, int progress) {
        updateLoading();
        for (BaseToolBar bar : mBars) {
            bar.setProgress(progress);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (BaseToolBar bar : mBars) {
            bar.onConfigurationChanged(newConfig);
        }
        updateBarsForOrientation(newConfig.orientation);
        mNavigationBar.updateOrientation(
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * The address bar hears when the shown tab starts or stops loading.
     */
    private void updateLoading() {
        boolean loading = mTab != null && mTab.isLoading();
        if (loading == mTabLoading) return;
        mTabLoading = loading;
        if (loading) {
            mNavigationBar.onProgressStarted();
        } else {
            mNavigationBar.onProgressStopped();
            mNavigationBar.setUrlToPageUrl();
        }
    }

    private void updateBarsForOrientation(int orientation) {
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        mTopBar.setVisibility(landscape ? View.VISIBLE : View.GONE);
        mBottomBar.setVisibility(landscape ? View.GONE : View.VISIBLE);
    }

    public void onDestroy() {
        mNavigationBar.onDestroy();
        for (BaseToolBar bar : mBars) {
            bar.onDestroy();
        }
    }

    // ToolbarDataProvider, for the address bar.

    @Override
    public Tab getTab() {
        return mTab;
    }

    @Override
    public String getCurrentUrl() {
        return mTab == null || mTab.getUrl() == null ? "" : mTab.getUrl();
    }

    @Override
    public boolean isIncognito() {
        return mTab != null && mTab.isIncognito();
    }

    @Override
    public int getPrimaryColor() {
        return 0;
    }

    @Override
    public boolean isUsingBrandColor() {
        return false;
    }

    @Override
    public String getText() {
        return getCurrentUrl();
    }

    @Override
    public boolean wouldReplaceURL() {
        return false;
    }

    @Override
    public String getCorpusChipText() {
        return "";
    }

    @Override
    public boolean hasTab() {
        return mTab != null;
    }
}
