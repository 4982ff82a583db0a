package org.android.chrome.browser.bookmark;

/**
 * A screen part that draws itself for night mode when told to.
 */
public interface NightModeSupportable {
    void updateNightMode(boolean isNightMode);
}
