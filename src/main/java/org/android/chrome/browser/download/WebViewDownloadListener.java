/*
 * Forwards WebView download requests to DownloadHandler for the current activity tab and reports
 * that tab's page URL. Both methods reach the activity through the weakly held reference inherited
 * from the superclass, and both stop early once it has been collected.
 */
package org.android.chrome.browser.download;

import android.text.TextUtils;

import calvovia.common.util.LogUtil;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.ChromeActivity;
import org.android.chrome.browser.tab.Tab;

/**
 * Class for passing WebView download requests to the DownloadHandler.
 */
public class WebViewDownloadListener extends SafeWVDownloadListener {
    private static final String LOG_TAG = "WebViewDownloadListener";
    /**
     * Construct a new DownloadListener.
     */
    public WebViewDownloadListener(ChromeActivity activity) {
      super(activity);
    }

    @Override
    protected void performDownloadStart(String url, String userAgent, String contentDisposition,
              String mimetype, long contentLength) {
      LogUtil.d(LOG_TAG, "url=" + url);
      LogUtil.d(LOG_TAG, "userAgent=" + userAgent);
      LogUtil.d(LOG_TAG, "contentDisposition=" + contentDisposition);
      LogUtil.d(LOG_TAG, "mimetype=" + mimetype);
      LogUtil.d(LOG_TAG, "contentLength=" + contentLength);
      // An empty user agent from WebView is replaced by the browser-wide setting before the
      // handoff.
      if(TextUtils.isEmpty(userAgent)) {
        userAgent = BrowserSettings.getInstance().getUserAgentString();
      }
      ChromeActivity activity = (ChromeActivity) mActivityWeakRef.get();
      if(activity == null) {
        LogUtil.d(LOG_TAG, "activity is destroyed.");
        return;
      }
      Tab tab = activity.getActivityTab();
      if(tab == null) {
        return;
      }
      // The tab's incognito flag is passed on so the download follows the tab's mode.
      DownloadHandler.onDownloadStart(activity, null,
              url, userAgent, contentDisposition, mimetype, tab.isIncognito(), contentLength);
      // The home page is loaded only when closeBlankWebView returns true and the tab then has no
      // current view; otherwise getCurrentMiView is never consulted.
      if(tab.closeBlankWebView() && tab.getCurrentMiView() == null) {
        tab.loadHomePage();
      }
    }

    @Override
    protected String getPageUrl() {
      ChromeActivity activity = (ChromeActivity) mActivityWeakRef.get();
      if(activity == null) {
        LogUtil.d(LOG_TAG, "activity is destroyed.");
        return null;
      }
      Tab activityTab = activity.getActivityTab();
      // A home tab counts as having no page URL, so null is returned for it as well as for a
      // missing activity or tab.
      return activityTab != null && !activityTab.isHome() ? activityTab.getUrl() : null;
    }

}
