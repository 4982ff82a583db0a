package org.android.chrome.browser.bookmark;

/**
 * The host of the bookmark and history lists: opens a chosen entry in the browser.
 */
public interface CombinedBookmarksCallbacks {
    void openUrl(String url);
}
