package org.android.chrome.browser.tabmodel;

import org.android.chrome.browser.ChromeActivity;
import org.android.chrome.browser.tab.Tab;
import org.android.content_public.browser.LoadUrlParams;

/**
 * Holds the normal and the incognito tab model and which of them is shown.
 */
public class TabModelSelector {

    private final ChromeActivity mActivity;
    private final TabModel mNormalModel = new TabModel(false);
    private final TabModel mIncognitoModel = new TabModel(true);
    private boolean mIncognitoSelected;

    public TabModelSelector(ChromeActivity activity) {
        mActivity = activity;
    }

    public boolean isIncognitoSelected() {
        return mIncognitoSelected;
    }

    public TabModel getModel(boolean incognito) {
        return incognito ? mIncognitoModel : mNormalModel;
    }

    public TabModel getCurrentModel() {
        return getModel(mIncognitoSelected);
    }

    public Tab getCurrentTab() {
        TabModel model = getCurrentModel();
        return model.getTabAt(model.index());
    }

    public void selectModel(boolean incognito) {
        if (mIncognitoSelected == incognito) return;
        mIncognitoSelected = incognito;
        mActivity.onTabSelected(getCurrentTab());
    }

    /**
     * Makes the tab the selected one of its model and of the selector.
     */
    public void selectTab(Tab tab) {
        TabModel model = getModel(tab.isIncognito());
        model.setIndex(model.indexOf(tab));
        mIncognitoSelected = tab.isIncognito();
        mActivity.onTabSelected(tab);
    }

    /**
     * Closes the tab; the activity is told which tab is shown afterwards.
     */
    public void closeTab(Tab tab) {
        getModel(tab.isIncognito()).closeTab(tab);
        mActivity.onTabSelected(getCurrentTab());
    }

    public void closeAllTabs() {
        mNormalModel.closeAllTabs();
        mIncognitoModel.closeAllTabs();
        mActivity.onTabSelected(null);
    }

    /**
     * Creates a tab in the normal or incognito model, selects it and loads the params into it.
     * The parent tab is the one the new tab was opened from, or null.
     */
    public Tab openNewTab(LoadUrlParams params, TabModel.TabLaunchType type, Tab parent,
            boolean incognito) {
        Tab tab = new Tab(mActivity, incognito);
        getModel(incognito).addTab(tab);
        selectTab(tab);
        tab.loadUrl(params);
        return tab;
    }
}
