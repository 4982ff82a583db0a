/*
 * Single callback that NightModeHandler implements and registers with BrowserSettings.
 */
package org.android.chrome.browser.menu;

public interface NightModeStateListener {

    public void updateNightModeState();

}
