package org.android.chrome.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings reach the web views and the night-mode listener.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserSettingsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void managedWebViewsFollowLaterChanges() {
        BrowserSettings settings = BrowserSettings.getInstance();
        WebView webView = new WebView(mContext);
        settings.startManagingSettings(webView);
        assertFalse(webView.getSettings().getBlockNetworkImage());

        settings.setSaveBandwidthModeEnabled(true);
        assertTrue(webView.getSettings().getBlockNetworkImage());
        assertFalse(webView.getSettings().getLoadsImagesAutomatically());

        // A change written by the settings screen straight into the preferences.
        settings.getPreferences().edit().putString("pref_text_zoom_size", "150").commit();
        assertEquals(150, webView.getSettings().getTextZoom());
    }

    @Test
    public void nightModeSetterStoresThenTellsTheListener() {
        BrowserSettings settings = BrowserSettings.getInstance();
        final boolean[] seen = new boolean[1];
        settings.setNightModeStateListener(() -> seen[0] = settings.isNightModeEnabled());
        settings.setNightModeEnabled(true);
        assertTrue(seen[0]);
    }
}
