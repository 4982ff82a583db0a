package org.android.chrome.browser.omnibox;

/**
 * The address bar as the toolbars know it (ToolbarLayout.getLocationBar).
 */
public interface LocationBar {
}
