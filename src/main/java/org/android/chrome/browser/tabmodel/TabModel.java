package org.android.chrome.browser.tabmodel;

import java.util.ArrayList;
import java.util.List;

import org.android.chrome.browser.tab.Tab;

/**
 * One ordered list of tabs (normal or incognito) and the index of the selected one.
 */
public class TabModel {

    /**
     * How a tab came to be opened.
     */
    public enum TabLaunchType {
        FROM_EXTERNAL_APP,
        FROM_MENU_OR_OVERVIEW,
        FROM_LONGPRESS_FOREGROUND,
    }

    private final boolean mIncognito;
    private final List<Tab> mTabs = new ArrayList<Tab>();
    // -1 while the model holds no tab.
    private int mIndex = -1;

    public TabModel(boolean incognito) {
        mIncognito = incognito;
    }

    public boolean isIncognito() {
        return mIncognito;
    }

    public int getCount() {
        return mTabs.size();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < mTabs.size() ? mTabs.get(index) : null;
    }

    public int index() {
        return mIndex;
    }

    public int indexOf(Tab tab) {
        return mTabs.indexOf(tab);
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * Adds the tab after the selected one (at the end when nothing is selected) and returns its
     * index.
     */
    public int addTab(Tab tab) {
        int position = mIndex < 0 ? mTabs.size() : mIndex + 1;
        mTabs.add(position, tab);
        return position;
    }

    /**
     * Removes and destroys the tab. The selection stays on the same tab, or moves to the tab
     * before the closed one when that was selected.
     */
    public void closeTab(Tab tab) {
        int position = mTabs.indexOf(tab);
        if (position < 0) return;
        mTabs.remove(position);
        if (position <= mIndex) {
            mIndex--;
        }
        if (mIndex < 0 && !mTabs.isEmpty()) {
            mIndex = 0;
        }
        tab.destroy();
    }

    public void closeAllTabs() {
        while (!mTabs.isEmpty()) {
            closeTab(mTabs.get(mTabs.size() - 1));
        }
    }

    /**
     * The model with every tab it holds; tabs here are closed at once, so it is this model.
     */
    public TabModel getComprehensiveModel() {
        return this;
    }
}
