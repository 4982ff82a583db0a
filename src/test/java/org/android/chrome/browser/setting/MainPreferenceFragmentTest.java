package org.android.chrome.browser.setting;

import static org.android.chrome.browser.setting.BrowserSettingsActivityTest.click;
import static org.android.chrome.browser.setting.BrowserSettingsActivityTest.open;
import static org.android.chrome.browser.setting.BrowserSettingsActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.webkit.WebView;

import com.happy.browser.R;

import calvovia.common2.provider.KVPrefs;
import calvovia.common2.utils.PreferenceKeys;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.ChromeTabbedActivity;
import org.android.chrome.browser.menu.MenuAdapter;
import org.android.chrome.browser.setting.defaultbrowser.DefaultBrowserSettingActivity;
import org.android.chrome.browser.setting.preferences.MainPreferenceFragment;
import org.android.chrome.browser.setting.preferences.NotificationsPreferencesFragment;
import org.android.chrome.browser.setting.preferences.PrivacySecurityPreferencesFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main settings as the menu opens them (title "Settings", no fragment named).
 */
@RunWith(RobolectricTestRunner.class)
public class MainPreferenceFragmentTest {

    private static BrowserSettingsActivity openMain() {
        return open(null, R.string.menu_preferences);
    }

    private static void pickInListDialog(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        // The list closes its dialog through a post to the dialog's window, which the test host
        // never runs; close it as that post would.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsMainSettingsAndOpensSubScreenWithItsTitle() {
        BrowserSettingsActivity activity = openMain();
        assertEquals(activity.getString(R.string.menu_preferences), activity.getTitle());
        PreferenceFragment main = shown(activity);
        assertTrue(main instanceof MainPreferenceFragment);
        // One search-engine list and no navigation mode are left.
        assertEquals(null, main.findPreference("external_search_engine"));
        assertEquals(null, main.findPreference("pref_header_key_nav_mode"));

        click(main, "pref_header_key_privacy");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        BrowserSettingsActivity privacy =
                Robolectric.buildActivity(BrowserSettingsActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.pref_privacy_security_title), privacy.getTitle());
        assertTrue(shown(privacy) instanceof PrivacySecurityPreferencesFragment);
    }

    @Test
    public void notificationsRowOpensItsScreen() {
        BrowserSettingsActivity activity = openMain();
        click(shown(activity), "pref_header_key_notifications");
        BrowserSettingsActivity notifications = Robolectric.buildActivity(BrowserSettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(activity.getString(R.string.pref_notifications_title), notifications.getTitle());
        assertTrue(shown(notifications) instanceof NotificationsPreferencesFragment);
    }

    @Test
    public void textZoomAndSearchEngineAreStoredAndReachTheWebViews() {
        BrowserSettingsActivity activity = openMain();
        PreferenceFragment main = shown(activity);
        WebView webView = new WebView(activity);
        BrowserSettings.getInstance().startManagingSettings(webView);

        click(main, "pref_text_zoom_size");
        pickInListDialog(3);
        assertEquals("150", BrowserSettings.getInstance().getPreferences()
                .getString(PreferenceKeys.PREF_TEXT_ZOOM_SIZE, null));
        assertEquals(150, webView.getSettings().getTextZoom());
        assertEquals(activity.getString(R.string.adjust_text_zoom_toast),
                ShadowToast.getTextOfLatestToast());

        Preference engine = main.findPreference("search_engine");
        click(main, "search_engine");
        android.preference.ListPreference list = (android.preference.ListPreference) engine;
        int last = list.getEntryValues().length - 1;
        pickInListDialog(last);
        String chosen = list.getEntryValues()[last].toString();
        assertEquals(chosen, BrowserSettings.getInstance().getSearchEngineName());
        assertEquals(list.getEntries()[last], engine.getSummary());
    }

    @Test
    public void quickSearchSwitchPostsAndRemovesTheNotification() {
        BrowserSettingsActivity activity = openMain();
        NotificationManager manager =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        PreferenceFragment main = shown(activity);

        click(main, "miui_quicksearch_enabled");
        assertEquals(1, shadowOf(manager).size());
        assertTrue(BrowserSettings.getInstance().getPreferences()
                .getBoolean(PreferenceKeys.PREF_QUICKSEARCH_ENABLE, false));
        click(main, "miui_quicksearch_enabled");
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void linksFeedbackAndResetAreHandedOn() {
        BrowserSettingsActivity activity = openMain();
        PreferenceFragment main = shown(activity);

        click(main, "pref_header_privacy_policy");
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://app.example/privacy.html", policy.getDataString());
        assertTrue(activity.getPackageManager().resolveActivity(policy, 0) != null);

        click(main, "pref_header_send_feedback");
        assertEquals("miui.intent.action.BUGREPORT",
                shadowOf(activity).getNextStartedActivity().getAction());

        click(main, "reset_default_preferences");
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("--restart--", restart.getAction());
        assertEquals(ChromeTabbedActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void defaultBrowserRowShowsTheDefaultOrOpensTheSystemScreen() {
        // Robolectric resolves web links to this app's browser activity: it is the default.
        BrowserSettingsActivity activity = openMain();
        PreferenceFragment main = shown(activity);
        assertNull(main.findPreference("set_default_browser"));
        Preference show = main.findPreference("show_default_browser");
        assertEquals(activity.getString(R.string.app_name), show.getSummary().toString());
        assertFalse(show.isEnabled());

        // Another app answers web links: the row offers to set this one.
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName ours = new ComponentName(activity, ChromeTabbedActivity.class);
        pm.clearIntentFilterForActivity(ours);
        ComponentName chooser = new ComponentName("android", "ResolverActivity");
        pm.addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(chooser, filter);
        ActivityController<BrowserSettingsActivity> controller =
                BrowserSettingsActivityTest.start(null, R.string.menu_preferences);
        activity = controller.get();
        main = shown(activity);
        assertNull(main.findPreference("show_default_browser"));

        click(main, "set_default_browser");
        // The hint is started last, over the system screen.
        Intent hint = shadowOf(activity).getNextStartedActivity();
        assertEquals(DefaultBrowserSettingActivity.class.getName(),
                hint.getComponent().getClassName());
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        Robolectric.buildActivity(DefaultBrowserSettingActivity.class, hint).setup();

        // Back from the system screen with this app chosen.
        pm.clearIntentFilterForActivity(chooser);
        IntentFilter ourFilter = new IntentFilter(filter);
        pm.addIntentFilterForActivity(ours, ourFilter);
        controller.pause().resume();
        assertNull(main.findPreference("set_default_browser"));
        assertFalse(main.findPreference("show_default_browser").isEnabled());
        assertEquals(activity.getString(R.string.pref_set_default_browser_toast),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openedFromTheBrowserMenuAndItsResultReachesTheBrowser() {
        KVPrefs.setNeedShowPrivacyAlert(false);
        ChromeTabbedActivity browser = Robolectric.buildActivity(ChromeTabbedActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://a.test/"))
                        .setClass(RuntimeEnvironment.getApplication(), ChromeTabbedActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) browser.getActivityTab().getCurrentMiView();
        ((View) browser.getBottomBar()).findViewById(R.id.action_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.menu_gridview);
        grid.performItemClick(grid.getAdapter().getView(MenuAdapter.MENU_SETTING, null, grid),
                MenuAdapter.MENU_SETTING, MenuAdapter.MENU_SETTING);

        ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        ActivityController<BrowserSettingsActivity> settings =
                Robolectric.buildActivity(BrowserSettingsActivity.class, started.intent).setup();
        assertEquals(browser.getString(R.string.menu_preferences), settings.get().getTitle());
        click(shown(settings.get()), "pref_text_zoom_size");
        pickInListDialog(3);
        settings.get().finish();
        settings.pause().stop().destroy();

        shadowOf(browser).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(browser.isFinishing());
        assertEquals(150, page.getSettings().getTextZoom());
        assertEquals("https://a.test/", browser.getActivityTab().getUrl());
    }
}
