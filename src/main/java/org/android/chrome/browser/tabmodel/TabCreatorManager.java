package org.android.chrome.browser.tabmodel;

import org.android.chrome.browser.tab.Tab;

/**
 * Gives the creator of normal or incognito tabs.
 */
public interface TabCreatorManager {

    /**
     * Opens new tabs in one of the two models.
     */
    interface TabCreator {
        /**
         * Opens the url in a new tab, which becomes the selected one.
         */
        Tab launchUrl(String url, TabModel.TabLaunchType type);
    }

    TabCreator getTabCreator(boolean incognito);
}
