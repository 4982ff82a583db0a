package org.android.chrome.browser.omnibox;

/**
 * The address bar of a toolbar.
 */
public interface LocationBar {
}
