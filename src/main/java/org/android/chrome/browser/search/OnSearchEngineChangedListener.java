package org.android.chrome.browser.search;

/**
 * Told through ObserverManager when the stored search engine changes.
 */
public interface OnSearchEngineChangedListener {
    void onSearchEngineChanged();
}
