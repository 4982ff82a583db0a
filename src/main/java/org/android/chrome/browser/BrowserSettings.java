package org.android.chrome.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import calvovia.common.util.ContextUtils;
import calvovia.common2.utils.PreferenceKeys;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

import calvovia.common2.transaction.runtime.ObserverManager;

import org.android.chrome.browser.bookmark.util.BrowserHistoryUtils;
import org.android.chrome.browser.bookmark.util.BrowserUtil;
import org.android.chrome.browser.menu.NightModeStateListener;
import org.android.chrome.browser.omnibox.suggestions.TopSearchProvider;
import org.android.chrome.browser.search.DefaultSearchEnginesUtil;
import org.android.chrome.browser.search.OnSearchEngineChangedListener;
import org.android.chrome.browser.search.SearchEngine;
import org.android.chrome.browser.search.SearchEngineDataProvider;
import org.android.chrome.browser.search.SearchEngines;

/**
 * The browser's preferences (the default shared preferences, under the keys of
 * {@link PreferenceKeys}) and the web views whose settings follow them: a managed web view gets
 * the settings when it starts being managed and again on every later change.
 */
public class BrowserSettings implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The url of the native home page, the default home page.
     */
    public static final String NATIVE_HOME_URL = "calvovia://newtab/";

    private static final String DEFAULT_TEXT_ZOOM = "100";

    private static BrowserSettings sInstance;
    private static boolean sLaunchFromNavScreen;
    private static boolean sShouldUpdateSearchEngine;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final LinkedList<WeakReference<WebView>> mManagedWebViews =
            new LinkedList<WeakReference<WebView>>();
    private NightModeStateListener mNightModeStateListener;
    private SearchEngine mSearchEngine;
    private String mSearchEngineName;

    /**
     * The settings of the running application.
     */
    public static synchronized BrowserSettings getInstance() {
        Context context = ContextUtils.getApplicationContext();
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new BrowserSettings(context);
        }
        return sInstance;
    }

    private BrowserSettings(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    public SharedPreferences getPreferences() {
        return mPrefs;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        syncManagedSettings();
    }

    // Web views whose settings follow the preferences.

    public void startManagingSettings(WebView webView) {
        synchronized (mManagedWebViews) {
            mManagedWebViews.add(new WeakReference<WebView>(webView));
        }
        syncSettings(webView);
    }

    private void syncManagedSettings() {
        synchronized (mManagedWebViews) {
            for (Iterator<WeakReference<WebView>> it = mManagedWebViews.iterator(); it.hasNext(); ) {
                WebView webView = it.next().get();
                if (webView == null) {
                    it.remove();
                } else {
                    syncSettings(webView);
                }
            }
        }
    }

    private void syncSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        String userAgent = mPrefs.getString(PreferenceKeys.PREF_USER_AGENT, null);
        settings.setUserAgentString(TextUtils.isEmpty(userAgent) ? null : userAgent);
        settings.setJavaScriptEnabled(mPrefs.getBoolean(PreferenceKeys.PREF_ENABLE_JAVASCRIPT, true));
        settings.setJavaScriptCanOpenWindowsAutomatically(
                !mPrefs.getBoolean(PreferenceKeys.PREF_BLOCK_POPUP_WINDOWS, true));
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(mPrefs.getBoolean(PreferenceKeys.PREF_WIDE_VIEWPORT, true));
        settings.setLoadWithOverviewMode(mPrefs.getBoolean(PreferenceKeys.PREF_AUTOFIT_PAGES, true));
        settings.setTextZoom(getTextZoom());
        boolean saveBandwidth = isSaveBandwidthModeEnabled();
        settings.setLoadsImagesAutomatically(!saveBandwidth);
        settings.setBlockNetworkImage(saveBandwidth);
        settings.setGeolocationEnabled(enableGeolocation());
        settings.setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(
                mPrefs.getBoolean(PreferenceKeys.PREF_ACCEPT_COOKIES, true));
        settings.setSavePassword(mPrefs.getBoolean(PreferenceKeys.PREF_REMEMBER_PASSWORDS, true));
        settings.setSaveFormData(mPrefs.getBoolean(PreferenceKeys.PREF_SAVE_FORMDATA, true));
    }

    private int getTextZoom() {
        try {
            return Integer.parseInt(mPrefs.getString(PreferenceKeys.PREF_TEXT_ZOOM_SIZE, DEFAULT_TEXT_ZOOM));
        } catch (NumberFormatException e) {
            return Integer.parseInt(DEFAULT_TEXT_ZOOM);
        }
    }

    public static boolean isDefaultTextZoom(String value) {
        return DEFAULT_TEXT_ZOOM.equals(value);
    }

    // Night mode and saving bandwidth.

    public boolean isNightModeEnabled() {
        return mPrefs.getBoolean(PreferenceKeys.PREF_ENABLE_NIGHT_READ_MODE, false);
    }

    /**
     * Stores the mode, then tells the registered listener, which reads the new value back.
     */
    public void setNightModeEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(PreferenceKeys.PREF_ENABLE_NIGHT_READ_MODE, enabled).apply();
        if (mNightModeStateListener != null) {
            mNightModeStateListener.updateNightModeState();
        }
    }

    public void setNightModeStateListener(NightModeStateListener listener) {
        mNightModeStateListener = listener;
    }

    public boolean isSaveBandwidthModeEnabled() {
        return mPrefs.getBoolean(PreferenceKeys.PREF_IS_USE_SAVE_BANDWIDTH_MODE, false);
    }

    public void setSaveBandwidthModeEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(PreferenceKeys.PREF_IS_USE_SAVE_BANDWIDTH_MODE, enabled).apply();
    }

    // Pages and the tab overview.

    public String getHomePage() {
        return mPrefs.getString(PreferenceKeys.PREF_HOMEPAGE, NATIVE_HOME_URL);
    }

    public String getNavScreenLayoutState() {
        return mPrefs.getString(PreferenceKeys.PREF_NAVSCREEN_LAYOUTSTATE, "0");
    }

    public static boolean isLaunchFromNavScreen() {
        return sLaunchFromNavScreen;
    }

    public static void setLastTimeLaunchFromNavScreen(boolean fromNavScreen) {
        sLaunchFromNavScreen = fromNavScreen;
    }

    public String getUserAgentString() {
        String userAgent = mPrefs.getString(PreferenceKeys.PREF_USER_AGENT, null);
        return TextUtils.isEmpty(userAgent) ? WebSettings.getDefaultUserAgent(mContext) : userAgent;
    }

    public boolean isUseSandbox() {
        return mPrefs.getBoolean(PreferenceKeys.PREF_DEVELOP_USE_SANDBOX_DOMAIN, false);
    }

    // Toolbar CMS buttons, per button type (1 = back, 2 = forward).

    public boolean getToolBarButtonHasEffect(int type) {
        return mPrefs.getBoolean(PreferenceKeys.PREF_TOOLBAR_BUTTON_EFFECT + type, false);
    }

    public void setToolBarButtonHasEffect(boolean hasEffect, int type) {
        mPrefs.edit().putBoolean(PreferenceKeys.PREF_TOOLBAR_BUTTON_EFFECT + type, hasEffect).apply();
    }

    public String getToolBarButtonHash(int type) {
        return mPrefs.getString(PreferenceKeys.PREF_TOOLBAR_BUTTON_HASH + type, "");
    }

    public void setToolBarButtonHash(String hash, int type) {
        mPrefs.edit().putString(PreferenceKeys.PREF_TOOLBAR_BUTTON_HASH + type, hash).apply();
    }

    public boolean getToolBarButtonNeedNotify(int type) {
        return mPrefs.getBoolean(PreferenceKeys.PREF_TOOLBAR_BUTTON_NOTIFY + type, false);
    }

    public void setToolBarButtonNeedNotify(boolean needNotify, int type) {
        mPrefs.edit().putBoolean(PreferenceKeys.PREF_TOOLBAR_BUTTON_NOTIFY + type, needNotify).apply();
    }

    // Exit.

    public boolean isClearCacheForExitEnabled() {
        return mPrefs.getBoolean(PreferenceKeys.PREF_CLEAR_CACHE_FOR_EXIT_ENABLED, false);
    }

    public boolean isClearHistoryForExitEnabled() {
        return mPrefs.getBoolean(PreferenceKeys.PREf_CLEAR_HISTORY_FOR_EXIT_ENABLED, false);
    }

    public void setClearHistoryForExitEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(PreferenceKeys.PREf_CLEAR_HISTORY_FOR_EXIT_ENABLED, enabled).apply();
    }

    /** On until the exit dialog's "don't remind again" box turns it off. */
    public boolean isConfirmForExitEnabled() {
        return mPrefs.getBoolean(PreferenceKeys.PREF_CONFIRM_FOR_EXIT_ENABLED, true);
    }

    public void setConfirmForExitEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(PreferenceKeys.PREF_CONFIRM_FOR_EXIT_ENABLED, enabled).apply();
    }

    /**
     * Empties the web views' resource cache.
     */
    public void clearCache() {
        WebView webView = getAnyManagedWebView();
        if (webView != null) {
            webView.clearCache(true);
        }
    }

    /**
     * Deletes the pages' stored data (web storage, form data, saved http auth).
     */
    public void clearDatabases() {
        WebStorage.getInstance().deleteAllData();
        WebViewDatabase database = WebViewDatabase.getInstance(mContext);
        database.clearFormData();
        database.clearHttpAuthUsernamePassword();
    }

    /**
     * Deletes the browsing history.
     */
    public void clearHistory() {
        BrowserHistoryUtils.clearHistory(mContext.getContentResolver());
    }

    /**
     * Deletes the history of watched videos.
     */
    public void clearVideoHistory() {
        BrowserUtil.deleteVideoHistory(mContext);
    }

    private WebView getAnyManagedWebView() {
        synchronized (mManagedWebViews) {
            for (WeakReference<WebView> ref : mManagedWebViews) {
                if (ref.get() != null) return ref.get();
            }
        }
        return null;
    }

    // Downloads.

    public String getDefaultDownloadPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    public String getDownLoadPath() {
        return mPrefs.getString(PreferenceKeys.PREF_DEFAULT_DOWNLOAD_PATH, getDefaultDownloadPath());
    }

    public void setDownLoadPath(String path) {
        mPrefs.edit().putString(PreferenceKeys.PREF_DEFAULT_DOWNLOAD_PATH, path).apply();
    }

    public boolean getIsUseDefaultDownLoadPath() {
        return mPrefs.getBoolean(PreferenceKeys.PREF_IS_USE_DEFAULT_DOWNLOAD_PATH, false);
    }

    public void setIsUseDefaultDownLoadPath(boolean useDefault) {
        mPrefs.edit().putBoolean(PreferenceKeys.PREF_IS_USE_DEFAULT_DOWNLOAD_PATH, useDefault).apply();
    }

    public boolean isSettingJSDownloaderEnabled() {
        return mPrefs.getBoolean(PreferenceKeys.PREF_JS_DOWNLOADER_ENABLED, true);
    }

    // Privacy and notifications.

    public boolean enableGeolocation() {
        return mPrefs.getBoolean(PreferenceKeys.PREF_ENABLE_GEOLOCATION, true);
    }

    public void setNotificationEnable(Boolean enabled) {
        mPrefs.edit().putBoolean(PreferenceKeys.PREF_ENABLE_NOTIFICATIONS, enabled).apply();
    }

    // Home page and omnibox.

    public int getTopSearchIndex() {
        return mPrefs.getInt(TopSearchProvider.TOP_SEARCH_INDEX, 0);
    }

    public void setTopSearchIndex(int index) {
        mPrefs.edit().putInt(TopSearchProvider.TOP_SEARCH_INDEX, index).apply();
    }

    // Account and sync.

    public int getLastSignInType() {
        return mPrefs.getInt(PreferenceKeys.LAST_SIGN_IN_TYPE, 0);
    }

    public void setLastSignInType(int type) {
        mPrefs.edit().putInt(PreferenceKeys.LAST_SIGN_IN_TYPE, type).apply();
    }

    public long getBookmarkLastUpdateTime() {
        return mPrefs.getLong(PreferenceKeys.BOOKMARK_LAST_UPDATE_TIME, 0L);
    }

    public void setBookmarkLastUpdateTime(long time) {
        mPrefs.edit().putLong(PreferenceKeys.BOOKMARK_LAST_UPDATE_TIME, time).apply();
    }

    public long getHistoryLastUpdateTime() {
        return mPrefs.getLong(PreferenceKeys.HISTORY_LAST_UPDATE_TIME, 0L);
    }

    public void setHistoryLastUpdateTime(long time) {
        mPrefs.edit().putLong(PreferenceKeys.HISTORY_LAST_UPDATE_TIME, time).apply();
    }

    // Remote configuration.

    public void setEnableAds(boolean enabled) {
        mPrefs.edit().putBoolean(PreferenceKeys.ENABLE_ADS, enabled).apply();
    }

    public void setSplashUnitId(String unitId) {
        mPrefs.edit().putString(PreferenceKeys.SPLASH_UNIT_ID, unitId).apply();
    }

    public void setPermissionRequire(boolean require) {
        mPrefs.edit().putBoolean(PreferenceKeys.PERMISSION_REQUIRE, require).apply();
    }

    // Search engine.

    public String getSearchEngineNameFromPref() {
        return mPrefs.getString(PreferenceKeys.PREF_SEARCH_ENGINE, null);
    }

    /**
     * The stored engine; without one, the downloaded set's default, else the first shipped engine.
     */
    public String getSearchEngineName() {
        String name = getSearchEngineNameFromPref();
        if (TextUtils.isEmpty(name)) {
            name = SearchEngineDataProvider.getInstance(mContext).getDefaultSearchEngineName();
        }
        if (TextUtils.isEmpty(name)) {
            name = DefaultSearchEnginesUtil.getInstance(mContext).getDefaultSearchEngineArray()[0];
        }
        return name;
    }

    /**
     * Stores the engine and tells the OnSearchEngineChangedListeners.
     */
    public void setSearchEngineName(String name) {
        mPrefs.edit().putString(PreferenceKeys.PREF_SEARCH_ENGINE, name).apply();
        ObserverManager.getCallBackInterface(OnSearchEngineChangedListener.class)
                .onSearchEngineChanged();
    }

    /**
     * The engine searches go to, or null when the current name is unknown. It is looked up again
     * when the name changed or the engine data was refreshed (setShouldUpdateSearchEngine).
     */
    public SearchEngine getSearchEngine() {
        String name = getSearchEngineName();
        if (mSearchEngine == null || sShouldUpdateSearchEngine
                || !TextUtils.equals(name, mSearchEngineName)) {
            mSearchEngine = SearchEngines.get(mContext, name);
            mSearchEngineName = name;
            sShouldUpdateSearchEngine = false;
        }
        return mSearchEngine;
    }

    public static void setShouldUpdateSearchEngine(boolean update) {
        sShouldUpdateSearchEngine = update;
    }

    public boolean containsPrefKey(String key) {
        return mPrefs.contains(key);
    }

    public boolean isDefaultSearchEngineModified() {
        return mPrefs.getBoolean(PreferenceKeys.PREF_SEARCH_ENGINE_MODIFIED, false);
    }

    public void setDefaultSearchEngineModified(boolean modified) {
        mPrefs.edit().putBoolean(PreferenceKeys.PREF_SEARCH_ENGINE_MODIFIED, modified).apply();
    }

    /**
     * A downloaded set that offers a single engine makes it the stored one.
     */
    public void checkIsOnlyGoogleSearchEngine() {
        String[] engines = SearchEngineDataProvider.getInstance(mContext).getSearchEngines();
        if (engines != null && engines.length == 1
                && !TextUtils.equals(engines[0], getSearchEngineNameFromPref())) {
            setSearchEngineName(engines[0]);
        }
    }

    public boolean isUserSetShowQuickLinkAd() {
        return mPrefs.getBoolean(PreferenceKeys.PREF_CHECK_RECOMMENDATION_APP_QUICKLINK, true);
    }

    public void setUserSetShowQuickLinkAd(boolean show) {
        mPrefs.edit().putBoolean(PreferenceKeys.PREF_CHECK_RECOMMENDATION_APP_QUICKLINK, show).apply();
    }

    /**
     * The recommended app quick links hold no state of their own: they read
     * {@link #isUserSetShowQuickLinkAd()} each time they are checked, so there is nothing to update.
     */
    public void updateAppQuickLinksStatus(boolean active) {
    }
}
