package org.android.chrome.browser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.happy.browser.R;

import miui.support.app.AlertDialog;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.setting.preferences.DevelopModePreferencesFragment;
import org.android.chrome.browser.setting.preferences.PrivacySecurityPreferencesFragment;
import org.android.chrome.browser.setting.preferences.VersionPreferenceFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screens as the menu and the main settings open them.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserSettingsActivityTest {

    static BrowserSettingsActivity open(Class<?> fragment, int titleRes) {
        return start(fragment, titleRes).get();
    }

    static ActivityController<BrowserSettingsActivity> start(Class<?> fragment, int titleRes) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserSettingsActivity.class);
        if (fragment != null) {
            intent.putExtra("browser_preference_show_fragment", fragment.getName());
        }
        intent.putExtra("browser_preference_show_fragment_title", titleRes);
        return Robolectric.buildActivity(BrowserSettingsActivity.class, intent).setup();
    }

    static PreferenceFragment shown(Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.browser_settings_container);
    }

    /** Clicks the row of the preference in the screen's list, as a tap would. */
    static void click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(key + " is not shown");
    }

    @Test
    public void privacySwitchOffAsksThenApplies() {
        BrowserSettingsActivity activity =
                open(PrivacySecurityPreferencesFragment.class, R.string.pref_privacy_security_title);
        assertEquals(activity.getString(R.string.pref_privacy_security_title), activity.getTitle());
        WebView webView = new WebView(activity);
        BrowserSettings.getInstance().startManagingSettings(webView);
        PreferenceFragment fragment = shown(activity);
        CheckBoxPreference cookies = (CheckBoxPreference) fragment.findPreference("accept_cookies");
        assertTrue(cookies.isChecked());

        // Cancelled: the box is ticked again.
        click(fragment, "accept_cookies");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(cookies.isChecked());
        assertTrue(CookieManager.getInstance().acceptCookie());

        // Confirmed: stored off, and the web views take it.
        click(fragment, "accept_cookies");
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(cookies.isChecked());
        assertFalse(BrowserSettings.getInstance().getPreferences().getBoolean("accept_cookies", true));
        assertFalse(CookieManager.getInstance().acceptCookie());

        assertTrue(webView.getSettings().getSavePassword());
        click(fragment, "remember_passwords");
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(webView.getSettings().getSavePassword());
    }

    @Test
    public void versionScreenUnlocksDeveloperModeAfterFiveQuickTaps() {
        BrowserSettingsActivity activity =
                open(VersionPreferenceFragment.class, R.string.pref_version_title);
        View icon = shown(activity).getView().findViewById(R.id.icon);
        for (int i = 0; i < 4; i++) {
            icon.performClick();
        }
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        icon.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserSettingsActivity.class.getName(), intent.getComponent().getClassName());
        BrowserSettingsActivity develop =
                Robolectric.buildActivity(BrowserSettingsActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.pref_develop_mode_title), develop.getTitle());
        assertTrue(shown(develop) instanceof DevelopModePreferencesFragment);
        click(shown(develop), "use_sandbox_domain");
        assertTrue(BrowserSettings.getInstance().isUseSandbox());
    }

    @Test
    public void slowTapsStartTheCountAgain() throws InterruptedException {
        BrowserSettingsActivity activity =
                open(VersionPreferenceFragment.class, R.string.pref_version_title);
        View icon = shown(activity).getView().findViewById(R.id.icon);
        for (int i = 0; i < 4; i++) {
            icon.performClick();
        }
        // The preference times the taps by the wall clock.
        Thread.sleep(600);
        for (int i = 0; i < 4; i++) {
            icon.performClick();
        }
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void versionCheckButtonTellsWhenOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        BrowserSettingsActivity activity =
                open(VersionPreferenceFragment.class, R.string.pref_version_title);
        android.widget.Button button =
                (android.widget.Button) shown(activity).getView().findViewById(R.id.button);
        assertEquals(activity.getString(R.string.version_check_button_default), button.getText());

        button.performClick();
        assertEquals(activity.getString(R.string.update_no_network_toast),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anonymousIdRowCopiesOnTap() {
        BrowserSettingsActivity activity =
                open(VersionPreferenceFragment.class, R.string.pref_version_title);
        PreferenceFragment fragment = shown(activity);
        ((android.widget.TextView) fragment.getView().findViewById(R.id.tv_preference_uuid))
                .setText("id-1");
        click(fragment, "pref_key_uuid");

        ClipboardManager clipboard =
                (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("id-1 | ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.uuid_copy_success),
                ShadowToast.getTextOfLatestToast());
    }
}
