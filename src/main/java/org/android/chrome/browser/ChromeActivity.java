package org.android.chrome.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.happy.browser.R;
import java.util.ArrayList;
import java.util.List;

import calvovia.homepage.HomePageHostApi;
import calvovia.permission.ActivityAndroidPermissionDelegate;
import calvovia.permission.AndroidPermissionDelegate;
import calvovia.permission.PermissionDelegate;

import org.android.chrome.browser.bookmark.AddQuickLinkOrBookmarkActivity;
import org.android.chrome.browser.download.WebViewDownloadListener;
import org.android.chrome.browser.jsdownloader.FileType;
import org.android.chrome.browser.jsdownloader.JSDownloadHandler;
import org.android.chrome.browser.jsdownloader.JSDownloaderHelper;
import org.android.chrome.browser.jsdownloader.JSDownloaderInfo;
import org.android.chrome.browser.menu.CustomMenuHandler;
import org.android.chrome.browser.navscreen.NavScreenContainer;
import org.android.chrome.browser.omnibox.LocationBarLayout;
import org.android.chrome.browser.omnibox.LocationBarVoiceRecognitionHandler;
import org.android.chrome.browser.privacy.BrowserPrivacyHelper;
import org.android.chrome.browser.tab.Tab;
import org.android.chrome.browser.tabmodel.TabCreatorManager;
import org.android.chrome.browser.tabmodel.TabModel;
import org.android.chrome.browser.tabmodel.TabModelSelector;
import org.android.chrome.browser.toolbar.BottomBar;
import org.android.chrome.browser.toolbar.ToolbarManager;
import org.android.chrome.browser.toolbar.ToolbarPhone;
import org.android.chrome.browser.toolbar.TopBar;
import org.android.chrome.browser.update.HomePageDataUpdator;
import org.android.chrome.browser.webview.MiWebViewFactory;
import org.android.content_public.browser.LoadUrlParams;

/**
 * The browser screen: the toolbars, the content area showing the selected tab (its web pages and
 * the home page), and the tab models. Tabs report their load events here and the toolbars follow.
 */
public abstract class ChromeActivity extends Activity
        implements HomePageHostApi, TabCreatorManager, PermissionDelegate {

    private TabModelSelector mTabModelSelector;
    private ToolbarManager mToolbarManager;
    private CustomMenuHandler mCustomMenuHandler;
    private HomeView mHomeView;
    private NavScreenContainer mNavScreenContainer;
    private FrameLayout mTabContentContainer;
    // The tab whose view is in the content area.
    private Tab mShownTab;
    private WebView mYoutubeWebView;
    private LocationBarVoiceRecognitionHandler mVoiceRecognitionHandler;
    private ActivityAndroidPermissionDelegate mPermissionDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in BaseCompatActivity: DetailUtils and the download handlers ask through it.
        mPermissionDelegate = new ActivityAndroidPermissionDelegate(this);
        // Until the user has agreed, the consent screen takes this launch (with its intent).
        if (BrowserPrivacyHelper.checkNeedShowPrivacy(this, getIntent())) {
            finish();
            return;
        }
        setContentView(R.layout.chrome_activity);
        BrowserUIHelper.setMainActivity(this);
        AndroidBug5497Workaround.assistActivity(this,
                new AndroidBug5497Workaround.KeyboardVisibleListener() {
                    @Override
                    public void onKeyboardVisible() {
                        getBottomBar().setVisibility(View.GONE);
                    }

                    @Override
                    public void onKeyboardHide() {
                        getBottomBar().setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
                    }
                });
        MiWebViewFactory.setDownloadListener(new WebViewDownloadListener(this));
        HomePageDataUpdator.getInstance().startUpdate(this, false);
        HomePageDataUpdator.getInstance().cleanOldData(getApplicationContext());

        mTabContentContainer = (FrameLayout) findViewById(R.id.tab_content_container);
        mTabModelSelector = new TabModelSelector(this);
        mHomeView = new HomeView(this);
        // The tab overview: the tabs button shows it, and the tab it leaves on is shown.
        mNavScreenContainer = (NavScreenContainer) findViewById(R.id.nav_screen_container);
        mNavScreenContainer.setTabModelSelector(mTabModelSelector);
        mNavScreenContainer.setTabCreatorManager(this);
        mNavScreenContainer.setEnterAndExitAnimListener(
                new NavScreenContainer.EnterAndExitAnimListener() {
                    @Override
                    public void onEnterAnimStart(Tab tab) {
                    }

                    @Override
                    public void onEnterAnimEnd(Tab tab) {
                    }

                    @Override
                    public void onExitAnimStart(Tab tab) {
                    }

                    @Override
                    public void onExitAnimEnd(Tab tab) {
                        if (tab != null) {
                            mTabModelSelector.selectTab(tab);
                        } else {
                            onTabSelected(getActivityTab());
                        }
                    }
                });
        mToolbarManager = new ToolbarManager((ToolbarPhone) findViewById(R.id.toolbar),
                (TopBar) findViewById(R.id.top_bar), findViewById(R.id.toolbar_nav_part),
                (BottomBar) findViewById(R.id.bottom_bar), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNavScreenContainer.showNavScreen();
                    }
                });
        mCustomMenuHandler = new CustomMenuHandler(this);
        // The floating voice button reaches the handler through ObserverManager; the button shows
        // only where a speech recognizer exists.
        mVoiceRecognitionHandler = new LocationBarVoiceRecognitionHandler(this,
                (LocationBarLayout) getToolbar().getLocationBar());
        mVoiceRecognitionHandler.register();
        findViewById(R.id.voice_search_view).setVisibility(
                LocationBarVoiceRecognitionHandler.checkVoiceSearchEnable(this)
                ? View.VISIBLE : View.GONE);
        mHomeView.getMiuiHome().onCreate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionDelegate != null
                && mPermissionDelegate.handlePermissionResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public AndroidPermissionDelegate getPermissionDelegate() {
        return mPermissionDelegate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LocationBarVoiceRecognitionHandler.VOICE_SEARCH_RESULT) {
            mVoiceRecognitionHandler.onVoiceSearchResult(resultCode, data);
        }
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public Tab getActivityTab() {
        return mTabModelSelector == null ? null : mTabModelSelector.getCurrentTab();
    }

    public TabModelSelector getTabModelSelector() {
        return mTabModelSelector;
    }

    public ToolbarManager getToolbarManager() {
        return mToolbarManager;
    }

    public ToolbarPhone getToolbar() {
        return mToolbarManager == null ? null : mToolbarManager.getToolbar();
    }

    public View getBottomBar() {
        return mToolbarManager == null ? null : mToolbarManager.getBottomBar();
    }

    public ViewGroup getTabContentContainer() {
        return mTabContentContainer;
    }

    public HomeView getHomeView() {
        return mHomeView;
    }

    /** The home page and the pages of every tab take the current theme. */
    public void updateThemeMode() {
        getHomeView().updateThemeMode();
        for (boolean incognito : new boolean[] {false, true}) {
            TabModel model = getTabModelSelector().getModel(incognito);
            for (int i = 0; i < model.getCount(); i++) {
                model.getTabAt(i).getWebViewGroup().updateThemeMode();
            }
        }
    }

    public CustomMenuHandler getCustomMenuHandler() {
        return mCustomMenuHandler;
    }

    @Override
    public TabCreator getTabCreator(final boolean incognito) {
        return new TabCreator() {
            @Override
            public Tab launchUrl(String url, TabModel.TabLaunchType type) {
                return mTabModelSelector.openNewTab(new LoadUrlParams(url), type, null, incognito);
            }
        };
    }

    // Tab events.

    /**
     * The selector changed the selected tab (null when no tab is left): its view takes the
     * content area.
     */
    public void onTabSelected(Tab tab) {
        if (mShownTab != tab) {
            if (mShownTab != null) {
                mShownTab.hide();
                mTabContentContainer.removeView(mShownTab.getWebViewGroup());
            }
            mShownTab = tab;
            if (tab != null) {
                mTabContentContainer.addView(tab.getWebViewGroup(), new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tab.show();
            }
        }
        updateHomeShowing();
        mToolbarManager.onTabSelected(tab, mTabModelSelector.getCurrentModel().getCount());
    }

    /**
     * The tab's page, history, title or icon changed.
     */
    public void onTabStateChanged(Tab tab) {
        if (tab != getActivityTab()) return;
        updateHomeShowing();
        mToolbarManager.onTabStateChanged(tab);
    }

    public void onTabLoadProgress(Tab tab, int progress) {
        if (tab != getActivityTab()) return;
        mToolbarManager.onTabLoadProgress(tab, progress);
    }

    private void updateHomeShowing() {
        Tab tab = getActivityTab();
        if (tab != null && tab.isHome()) {
            mHomeView.getMiuiHome().show();
        } else {
            mHomeView.getMiuiHome().hide();
        }
    }

    // HomePageHostApi

    @Override
    public void loadUrlFromMiuiHome(String url) {
        Tab tab = getActivityTab();
        if (tab != null) {
            tab.loadUrl(new LoadUrlParams(url));
        }
    }

    @Override
    public void handleQuickLinkAddButton(Context context, boolean isEdit) {
        // The home page's add tile opens the add screen on its quick-link tab.
        Intent intent = new Intent(context, AddQuickLinkOrBookmarkActivity.class);
        intent.putExtra(AddQuickLinkOrBookmarkActivity.EXTRA_QUICKLINK_ADDED, true);
        context.startActivity(intent);
    }

    // Lifecycle.

    @Override
    protected void onStart() {
        super.onStart();
        if (mHomeView != null) mHomeView.getMiuiHome().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHomeView == null) return;
        mHomeView.getMiuiHome().onResume();
        if (mShownTab != null) mShownTab.show();
    }

    @Override
    protected void onPause() {
        if (mHomeView != null) {
            mHomeView.getMiuiHome().onPause();
            if (mShownTab != null) mShownTab.hide();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mHomeView != null) mHomeView.getMiuiHome().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mHomeView != null) {
            mVoiceRecognitionHandler.unregister();
            mCustomMenuHandler.onDestroy();
            mToolbarManager.onDestroy();
            mHomeView.getMiuiHome().onDestroy();
            mTabModelSelector.closeAllTabs();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mHomeView == null) return;
        mToolbarManager.onConfigurationChanged(newConfig);
        mHomeView.getMiuiHome().onConfigurationChanged(newConfig);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (mHomeView != null) mHomeView.getMiuiHome().onMultiWindowModeChanged(isInMultiWindowMode);
        if (mNavScreenContainer != null) {
            mNavScreenContainer.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mHomeView != null) mHomeView.getMiuiHome().onWindowFocusChanged(hasFocus);
    }

    /**
     * Back closes what is open over the page (tab overview, menu, find bar), then walks the home
     * page and the tab's history; with nothing left the browser goes to the background, keeping
     * its tabs.
     */
    @Override
    public void onBackPressed() {
        if (mNavScreenContainer.showingNavScreen()) {
            mNavScreenContainer.hideNavScreen(true);
            return;
        }
        if (mCustomMenuHandler.handleBackPressed()) return;
        mCustomMenuHandler.hideFindOnPageBar();
        Tab tab = getActivityTab();
        if (tab != null && tab.isHome() && mHomeView.getMiuiHome().onBackPressed()) return;
        if (tab != null && tab.canGoBack()) {
            tab.goBack();
            return;
        }
        moveTaskToBack(true);
    }

    /**
     * No geolocation permission prompt is ever shown over the page.
     */
    public void hideGeoPermissionPromptIfNeed() {
    }

    /**
     * No rate-the-app dialog is shown on exit, so exiting goes on at once.
     */
    public boolean checkShowScoreDialogWhenExit(Runnable onDone) {
        return false;
    }

    /**
     * Closes a tab that shows nothing, e.g. after its url was handed to another app.
     */
    public void closeEmptyTabIfNeed(Tab tab) {
        if (tab != null && tab.closeBlankWebView() && tab.getCurrentMiView() == null) {
            mTabModelSelector.closeTab(tab);
        }
    }

    // Video and image downloads asked for by the page script (window.calvovia).

    public void setYoutubeWebView(WebView webView) {
        mYoutubeWebView = webView;
    }

    public void beginDownloadYoutubeVideo(String url) {
        JSDownloaderHelper.getInstance().fetchAppAnalyzeTypeInfo(this, FileType.YOUTUBE, url, JSDownloadHandler.SOURCE_LIST);
    }

    public void beginDownloadYoutubeVideoByVideoId(String videoId) {
        beginDownloadYoutubeVideo("https://www.youtube.com/watch?v=" + videoId);
    }

    public void beginDownloadFacebookVideo(String videoUrl, String desc, String thumbUrl) {
        // The page gives the video file itself: no extractor, straight to the format dialog.
        JSDownloaderInfo info = new JSDownloaderInfo();
        info.setUrl(videoUrl);
        info.setName(desc);
        info.setCoverUrl(thumbUrl);
        info.setTypeName("mp4");
        info.setFileType(FileType.INSTAGRAM_VIDEO);
        List<JSDownloaderInfo> list = new ArrayList<>();
        list.add(info);
        JSDownloadHandler.onDownloadVideoStart(this, list, JSDownloadHandler.SOURCE_WEB);
    }

    public void beginDownloadPHVideo(String url) {
        JSDownloaderHelper.getInstance().fetchAppAnalyzeTypeInfo(this, FileType.PORNHUB, url, JSDownloadHandler.SOURCE_WEB);
    }

    public void beginDownloadXnxxVideo(String url) {
        JSDownloaderHelper.getInstance().fetchAppAnalyzeTypeInfo(this, FileType.XNXX, url, JSDownloadHandler.SOURCE_WEB);
    }

    public void beginDownloadXhamsterVideo(String url) {
        JSDownloaderHelper.getInstance().fetchAppAnalyzeTypeInfo(this, FileType.XHAMSTER, url, JSDownloadHandler.SOURCE_WEB);
    }

    public void beginDownloadInstagramImage(String url, String title) {
        JSDownloadHandler.onDownloadImageStart(this, url, title);
    }
}
