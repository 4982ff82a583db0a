package org.android.chrome.browser.toolbar;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.android.chrome.browser.tab.Tab;

/**
 * A provider for the toolbar to access data (Title, Url...) from the embedding
 * application.
 */
public interface ToolbarDataProvider {
    /**
     * @return Current Tab.
     */
    @Nullable Tab getTab();

    /**
     * @return The URL without any formatting.
     */
    @NonNull String getCurrentUrl();

    /**
     * @return True if the UI is currently in an incognito model.
     */
    boolean isIncognito();

    /**
     * @return The primary color to use with the current tab.
     */
    int getPrimaryColor();

    /**
     * @return True if the color of the toolbar should be used to tint some of its elements.
     */
    boolean isUsingBrandColor();

    /**
     * @return The text to display in the URL bar.
     */
    String getText();

    /**
     * @return True if the autocomplete text in the URL would get appended instead of replacing the
     *         previous contents of the URL.
     */
    boolean wouldReplaceURL();

    /**
     * @return The search term when corpus chip is shown in the omnibox if there is one.
     *         Otherwise, empty string.
     */
    String getCorpusChipText();

    /**
     * @return True if there is an active tab.
     */
    boolean hasTab();
}
