package org.android.chrome.browser.omnibox;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields between tests while it gives each test a new application, so
 * the address bar's singletons (which hold the application and its preferences) and the observer
 * registry start anew for each test.
 */
public final class OmniboxTestState {
    private static final String[][] SINGLETONS = {
            {"org.android.chrome.browser.BrowserSettings", "sInstance"},
            {"org.android.chrome.browser.search.DefaultSearchEnginesUtil", "sInstance"},
            {"org.android.chrome.browser.search.SearchEngineDataProvider", "mInstance"},
            {"org.android.chrome.browser.search.SearchEngineSwitchUtil", "mInstance"},
            {"org.android.chrome.browser.omnibox.suggestions.SuggestionWrapper", "mInstance"},
            {"org.android.chrome.browser.omnibox.suggestions.SearchHistoryDataProvider", "mInstance"},
            {"org.android.chrome.browser.omnibox.suggestions.SearchSuggestionProvider", "sInstance"},
            {"org.android.chrome.browser.omnibox.suggestions.MiuiSuggestionProvider", "mInstance"},
            {"org.android.chrome.browser.omnibox.suggestions.HomepageKeywordsProvider", "sInstance"},
    };

    private OmniboxTestState() {
    }

    public static void reset() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        org.android.chrome.browser.BrowserSettings.setLastTimeLaunchFromNavScreen(false);
        // Address bars of earlier tests' activities would still hear engine changes and build the
        // engine data singleton on their own (earlier) application.
        calvovia.common2.transaction.runtime.ObserverManager.clearAll();
    }
}
