package org.android.chrome.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.happy.browser.R;

import calvovia.common2.provider.KVPrefs;

import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.webview.MiWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Browsing in the main screen: pages open in the current tab, the toolbars follow the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private ActivityController<ChromeTabbedActivity> mController;

    @Before
    public void agreed() {
        KVPrefs.setNeedShowPrivacyAlert(false);
    }

    private ChromeTabbedActivity open(String url) {
        mController = Robolectric.buildActivity(ChromeTabbedActivity.class, view(url)).setup();
        idle();
        return mController.get();
    }

    private Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setClass(mContext, ChromeTabbedActivity.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MiWebView webView(Tab tab) {
        return (MiWebView) tab.getCurrentMiView();
    }

    /** The page in the web view starts loading, as the engine reports it. */
    private static void pageStarted(MiWebView webView, String url) {
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    private static View bottom(Activity activity, int id) {
        return ((View) ((ChromeActivity) activity).getBottomBar()).findViewById(id);
    }

    @Test
    public void viewIntentOpensUrlInCurrentTab() {
        ChromeTabbedActivity activity = open("https://a.test/");
        Tab tab = activity.getActivityTab();
        assertEquals("https://a.test/", shadowOf(webView(tab)).getLastLoadedUrl());
        assertTrue(tab.getWebViewGroup().isShown());

        mController.newIntent(view("https://b.test/"));
        assertEquals(1, activity.getTabModelSelector().getCurrentModel().getCount());
        assertEquals("https://b.test/", activity.getActivityTab().getUrl());
    }

    @Test
    public void backAndForwardButtonsWalkTheTabHistory() {
        ChromeTabbedActivity activity = open("https://a.test/");
        Tab tab = activity.getActivityTab();
        MiWebView first = webView(tab);
        pageStarted(first, "https://a.test/");
        tab.getWebViewGroup().notifyLoadProgress(100);
        assertFalse(bottom(activity, R.id.action_back).isEnabled());

        mController.newIntent(view("https://b.test/"));
        MiWebView second = (MiWebView) tab.getWebViewGroup().getPendingWebView();
        pageStarted(second, "https://b.test/");
        tab.getWebViewGroup().notifyLoadProgress(100);
        assertEquals("https://b.test/", tab.getUrl());
        assertTrue(bottom(activity, R.id.action_back).isEnabled());
        assertFalse(bottom(activity, R.id.action_forward).isEnabled());

        bottom(activity, R.id.action_back).performClick();
        assertEquals("https://a.test/", tab.getUrl());
        assertFalse(bottom(activity, R.id.action_back).isEnabled());
        assertTrue(bottom(activity, R.id.action_forward).isEnabled());

        bottom(activity, R.id.action_forward).performClick();
        assertEquals("https://b.test/", tab.getUrl());
        assertTrue(bottom(activity, R.id.action_back).isEnabled());
    }

    @Test
    public void progressTurnsForwardIntoStopUntilTheLoadEnds() {
        ChromeTabbedActivity activity = open("https://a.test/");
        Tab tab = activity.getActivityTab();
        MiWebView webView = webView(tab);
        pageStarted(webView, "https://a.test/");
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertTrue(tab.isLoading());
        View stop = bottom(activity, R.id.action_stop_loading);
        assertTrue(stop.isEnabled());

        stop.performClick();
        assertFalse(tab.isLoading());
        // The slot is the forward button again.
        assertEquals(stop, bottom(activity, R.id.action_forward));

        tab.reload();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void homeButtonShowsHomePageAndBackReturns() {
        ChromeTabbedActivity activity = open("https://a.test/");
        Tab tab = activity.getActivityTab();
        bottom(activity, R.id.action_home).performClick();
        assertTrue(tab.isHome());
        assertTrue(activity.getHomeView().isShown());

        activity.onBackPressed();
        assertFalse(tab.isHome());
        assertEquals("https://a.test/", tab.getUrl());
    }

    @Test
    public void landscapeMovesTheButtonsToTheTopBar() {
        ChromeTabbedActivity activity = open("https://a.test/");
        RuntimeEnvironment.setQualifiers("+land");
        mController.configurationChange();
        assertEquals(View.GONE, activity.getBottomBar().getVisibility());
        View nav = activity.findViewById(R.id.toolbar_nav_part);
        assertEquals(View.VISIBLE, nav.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_bar).getVisibility());

        nav.findViewById(R.id.action_home).performClick();
        assertTrue(activity.getActivityTab().isHome());
        assertTrue(nav.findViewById(R.id.action_back).isEnabled());
    }

    @Test
    public void plainLaunchShowsHomePage() {
        ChromeTabbedActivity activity =
                Robolectric.buildActivity(ChromeTabbedActivity.class).setup().get();
        assertTrue(activity.getActivityTab().isHome());
        assertEquals("1", String.valueOf(((android.widget.TextView) bottom(activity,
                R.id.action_tabs_tv)).getText()));
    }

    @Test
    public void restartResetsPreferencesAndReopensTheBrowser() {
        ChromeTabbedActivity activity = open("https://a.test/");
        BrowserSettings.getInstance().setSaveBandwidthModeEnabled(true);

        mController.newIntent(new Intent("--restart--", null, mContext, ChromeTabbedActivity.class)
                .putExtra(ChromeTabbedActivity.ACTION_RESTART, ChromeTabbedActivity.RESTART_TOKEN));
        assertTrue(activity.isFinishing());
        assertFalse(BrowserSettings.getInstance().isSaveBandwidthModeEnabled());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        ChromeTabbedActivity restarted =
                Robolectric.buildActivity(ChromeTabbedActivity.class, restart).setup().get();
        assertTrue(restarted.getActivityTab().isHome());
    }

    @Test
    public void settingsResultAppliesTheChangedSettings() {
        ChromeTabbedActivity activity = open("https://a.test/");
        Intent settings = new Intent();
        activity.startActivityForResult(settings, 3);
        BrowserSettings.getInstance().getPreferences().edit()
                .putBoolean("enable_night_read_mode", true).commit();

        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        int night = mContext.getResources().getColor(R.color.miwebviewgroup_background_night);
        assertEquals(night, ((ColorDrawable) activity.getActivityTab().getWebViewGroup()
                .getBackground()).getColor());
    }
}
