package org.android.chrome.browser.toolbar;

/**
 * A set of actions that Toolbar can trigger.
 */
public interface ToolbarTabController {
    /**
     * Triggered when the user presses the stop or reload button.
     */
    public void stopOrReloadCurrentTab();

    /**
     * Triggered when the user presses the back button.
     * @return Whether the back navigation actually happened.
     */
    public boolean back();

    /**
     * Triggered when the user presses the forward button.
     * @return Whether the forward navigation actually happened.
     */
    public boolean forward();

    /**
     * Opens the homepage in the current tab.
     */
    public void openHomepage();
}
