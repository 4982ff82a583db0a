package org.android.chrome.browser.tab;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.ChromeActivity;
import org.android.chrome.browser.HomeView;
import org.android.chrome.browser.bookmark.provider.BrowserProviderUtil;
import org.android.chrome.browser.jsdownloader.JSDownloaderHelper;
import org.android.chrome.browser.webview.IMiView;
import org.android.chrome.browser.webview.MiWebView;
import org.android.chrome.browser.webview.MiWebViewGroup;
import org.android.content_public.browser.LoadUrlParams;

/**
 * One browser tab: a MiWebViewGroup whose pages are the tab's history, with the native home page
 * as one of them. Load events from the group are handed to the activity, which updates the
 * toolbars.
 */
public class Tab {

    public enum SecurityState {
        SECURITY_STATE_NONE,
        SECURITY_STATE_SECURE,
        SECURITY_STATE_MIXED,
        SECURITY_STATE_BAD_CERTIFICATE,
    }

    private static final int PROGRESS_MAX = 100;

    private final ChromeActivity mActivity;
    private final boolean mIncognito;
    private final MiWebViewGroup mWebViewGroup;
    private int mProgress = PROGRESS_MAX;
    private boolean mHidden = true;
    private boolean mInFastBackForwardNavigation;
    // Set when the page being shown had a certificate error.
    private boolean mSslError;
    private Bitmap mScreenshot;

    public Tab(ChromeActivity activity, boolean incognito) {
        mActivity = activity;
        mIncognito = incognito;
        // The group is built with the activity context: the web view factory casts it back.
        mWebViewGroup = new MiWebViewGroup(activity);
        mWebViewGroup.setTab(this);
        mWebViewGroup.setWebViewClient(new TabWebViewClient());
        mWebViewGroup.setWebChromeClient(new TabWebChromeClient());
    }

    public MiWebViewGroup getWebViewGroup() {
        return mWebViewGroup;
    }

    public boolean isIncognito() {
        return mIncognito;
    }

    public static boolean isNativeHomeUrl(String url) {
        return url != null && url.startsWith(BrowserSettings.NATIVE_HOME_URL);
    }

    public void loadUrl(LoadUrlParams params) {
        String url = params.getUrl();
        if (TextUtils.isEmpty(url)) return;
        if (isNativeHomeUrl(url)) {
            loadHomePage();
            return;
        }
        mWebViewGroup.loadUrl(url, params.getExtraHeaders(), false);
    }

    /**
     * Shows the home page in this tab as a new history entry.
     */
    public void loadHomePage() {
        if (isHome()) return;
        mWebViewGroup.loadCustomView(mActivity.getHomeView(), true);
    }

    public boolean isHome() {
        return mWebViewGroup.getCurrentMiView() instanceof HomeView;
    }

    public boolean canGoBack() {
        return mWebViewGroup.canGoBack();
    }

    public boolean canGoForward() {
        return mWebViewGroup.canGoForward();
    }

    public void goBack() {
        mWebViewGroup.goBack();
    }

    public void goForward() {
        mWebViewGroup.goForward();
    }

    public void reload() {
        mWebViewGroup.reload();
    }

    public void stopLoading() {
        mWebViewGroup.stopLoading();
        onLoadStopped();
    }

    public boolean isLoading() {
        return mProgress < PROGRESS_MAX;
    }

    public int getProgress() {
        return mProgress;
    }

    public String getUrl() {
        return mWebViewGroup.getUrl();
    }

    public String getOriginalUrl() {
        IMiView view = mWebViewGroup.getCurrentMiView();
        return view == null ? getUrl() : view.getOriginalUrl();
    }

    public String getTitle() {
        return mWebViewGroup.getTitle();
    }

    public Bitmap getFavicon() {
        return mWebViewGroup.getFavicon();
    }

    public SecurityState getSecurityState() {
        if (mSslError) return SecurityState.SECURITY_STATE_BAD_CERTIFICATE;
        IMiView view = mWebViewGroup.getCurrentMiView();
        if (view != null && view.getCertificate() != null) {
            return SecurityState.SECURITY_STATE_SECURE;
        }
        return SecurityState.SECURITY_STATE_NONE;
    }

    /**
     * No phishing or certificate interstitial is ever shown in place of a page.
     */
    public boolean isPhishOrSecurityWarningPage() {
        return false;
    }

    /**
     * Takes a half-size screenshot of the shown page, unless one is kept and force is false.
     */
    public void capture(boolean force) {
        if (mScreenshot != null && !force) return;
        int width = mWebViewGroup.getWidth() / 2;
        int height = mWebViewGroup.getHeight() / 2;
        if (width <= 0 || height <= 0) return;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mWebViewGroup.capture(bitmap);
        mScreenshot = bitmap;
    }

    public Bitmap getScreenshot() {
        return mScreenshot;
    }

    public Bitmap forceUpdateScreenShot() {
        capture(true);
        return mScreenshot;
    }

    public boolean closeBlankWebView() {
        return mWebViewGroup.closeBlankWebView();
    }

    public IMiView getCurrentMiView() {
        return mWebViewGroup.getCurrentMiView();
    }

    /**
     * Images are always loaded in full, so there is no other version to load.
     */
    public void loadOriginalImage() {
    }

    public boolean isHidden() {
        return mHidden;
    }

    /**
     * Called by the activity when the tab becomes the shown one.
     */
    public void show() {
        mHidden = false;
        mWebViewGroup.resumeCurrentWebView();
    }

    public void hide() {
        mHidden = true;
        mWebViewGroup.pauseCurrentWebView();
    }

    public void destroy() {
        hide();
        mWebViewGroup.destroy();
    }

    // Callbacks from the MiWebViewGroup.

    public void onContentChanged() {
        mActivity.onTabStateChanged(this);
    }

    public void setInFastBackForwardNavigation(boolean inFastBackForwardNavigation) {
        mInFastBackForwardNavigation = inFastBackForwardNavigation;
    }

    public void onLoadStarted(boolean toDifferentDocument) {
        // A page that is already painted (back/forward between kept pages) is not loaded again.
        if (mInFastBackForwardNavigation) return;
        notifyLoadProgress(0);
    }

    public void didStartPageLoad(String url, boolean showingErrorPage) {
        mSslError = false;
        mScreenshot = null;
    }

    public void didFinishPageLoad() {
        mProgress = PROGRESS_MAX;
        // A page a normal tab has loaded is a visit in the history.
        if (!mIncognito && !isHome()) {
            BrowserProviderUtil.updateVisitedHistory(mActivity.getContentResolver(), getUrl(),
                    getTitle(), getFavicon());
        }
        // Whitelisted pages get the video/image downloader script.
        if (getCurrentMiView() instanceof WebView) {
            JSDownloaderHelper.getInstance().startCheckJSDownloader(mActivity, (WebView) getCurrentMiView());
        }
    }

    public void onLoadStopped() {
        notifyLoadProgress(PROGRESS_MAX);
    }

    public void requestFocus() {
        mWebViewGroup.requestFocus();
    }

    public void notifyLoadProgress(int progress) {
        mProgress = progress;
        mActivity.onTabLoadProgress(this, progress);
    }

    /**
     * The page closed its own window (window.close()).
     */
    public void closePopupTab() {
        mActivity.getTabModelSelector().closeTab(this);
    }

    public void putTabToInForeground() {
        mActivity.getTabModelSelector().selectTab(this);
    }

    public void updateTitle() {
        mActivity.onTabStateChanged(this);
    }

    private class TabWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme == null || "http".equals(scheme) || "https".equals(scheme)
                    || "about".equals(scheme) || "data".equals(scheme)
                    || "javascript".equals(scheme) || "file".equals(scheme)) {
                return false;
            }
            // Other schemes (tel:, mailto:, market:, intent:...) belong to other apps.
            try {
                Intent intent = "intent".equals(scheme)
                        ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        : new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                mActivity.startActivity(intent);
            } catch (URISyntaxException | ActivityNotFoundException e) {
                // Nothing handles it: the page stays.
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // Reported for the main frame only: the page is replaced by the error page.
            ((MiWebView) view).getErrorPageHelper().showErrorPage(view, errorCode, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            mSslError = true;
            handler.cancel();
            mActivity.onTabStateChanged(Tab.this);
        }
    }

    private class TabWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            mWebViewGroup.onReceivedTitle(title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            mActivity.onTabStateChanged(Tab.this);
        }

        @Override
        public void onCloseWindow(WebView window) {
            mWebViewGroup.closePopupTab();
        }
    }
}
