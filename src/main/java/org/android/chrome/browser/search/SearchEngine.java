package org.android.chrome.browser.search;

/**
 * The engine searches go to (BrowserSettings.getSearchEngine); made by SearchEngines.get.
 */
public class SearchEngine {
    private final SearchEngineInfo mInfo;

    public SearchEngine(SearchEngineInfo info) {
        mInfo = info;
    }

    public String getSearchUriForQuery(String query) {
        return mInfo.getSearchUriForQuery(query);
    }
}
