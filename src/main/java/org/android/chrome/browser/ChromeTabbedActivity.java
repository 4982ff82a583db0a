package org.android.chrome.browser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.UUID;

import org.android.chrome.browser.menu.MenuController;
import org.android.chrome.browser.omnibox.LocationBarLayout;
import org.android.chrome.browser.search.SearchNotification;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.tabmodel.TabModel;
import org.android.content_public.browser.LoadUrlParams;

/**
 * The main browser activity: opens what its intents ask for. A VIEW intent's url opens in the
 * current tab, "--restart--" from this app resets the preferences and restarts the browser, and a
 * plain launch shows the home page.
 */
public class ChromeTabbedActivity extends ChromeActivity {

    /** Sent by the settings' "reset to defaults"; its extra of this name holds RESTART_TOKEN. */
    public static final String ACTION_RESTART = "--restart--";
    /** Known only inside this process, so no other app can send a restart. */
    public static final String RESTART_TOKEN = UUID.randomUUID().toString();

    /** The home page's download list is tab 2 of the home page url. */
    private static final String HOME_TAB_INDEX = "tabIdx";
    private static final String HOME_DOWNLOAD_TAB = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (ACTION_RESTART.equals(intent.getAction())
                && RESTART_TOKEN.equals(intent.getStringExtra(ACTION_RESTART))) {
            restart();
            return;
        }
        if (SearchNotification.ACTION.equals(intent.getAction())) {
            ((LocationBarLayout) getToolbar().getLocationBar()).setUrlBarFocus(true);
        }
        String url = intent.getDataString();
        String scheme = url == null ? null
                : Uri.parse(url.replaceAll("[\\t\\n\\r]", "").trim()).getScheme();
        if ("javascript".equalsIgnoreCase(scheme)) return;
        if (TextUtils.isEmpty(url)) {
            url = getActivityTab() == null ? BrowserSettings.getInstance().getHomePage() : null;
        }
        if (url == null) return;
        Tab tab = getActivityTab();
        if (tab == null) {
            tab = getTabCreator(false).launchUrl(url, TabModel.TabLaunchType.FROM_EXTERNAL_APP);
        } else {
            tab.loadUrl(new LoadUrlParams(url));
        }
        if (Tab.isNativeHomeUrl(url)
                && HOME_DOWNLOAD_TAB.equals(Uri.parse(url).getQueryParameter(HOME_TAB_INDEX))) {
            getHomeView().getMiuiHome().showDownload();
        }
    }

    /**
     * Puts every preference back to its default, then closes this browser (and its tabs) and
     * starts a new one.
     */
    private void restart() {
        BrowserSettings.getInstance().getPreferences().edit().clear().commit();
        finish();
        startActivity(new Intent(this, ChromeTabbedActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MenuController.PREFERENCES_PAGE) {
            onSettingsChanged();
        }
    }

    /**
     * Back from the settings: the pages and the toolbars take the current settings.
     */
    private void onSettingsChanged() {
        updateThemeMode();
        Tab tab = getActivityTab();
        if (tab != null) onTabStateChanged(tab);
    }
}
