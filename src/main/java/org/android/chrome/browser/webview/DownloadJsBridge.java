/*
 * Lets page JavaScript start media downloads in the browser. Each bridge method posts its work to
 * the UI thread and looks up the last focused activity. It does nothing unless that activity is
 * the tabbed browser activity; otherwise it passes the page's string to the matching download
 * entry point on that activity. Most paths then send an analytics report under one shared event
 * name, carrying the value and a source label. The bridge holds only a weak reference to its
 * WebView, and only the generic download method hands that view to the activity.
 */
package org.android.chrome.browser.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import calvovia.common2.report.BrowserReportUtils;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.android.base.ApplicationStatus;
import org.android.base.ThreadUtils;
import org.android.chrome.browser.ChromeActivity;
import org.android.chrome.browser.ChromeTabbedActivity;

public class DownloadJsBridge {
    /**
     * Weak so that the bridge, which the WebView holds as a JavaScript interface, does not keep
     * the view alive; get() can return null once the view is collected, and that null is passed on
     * unchanged.
     */
    private WeakReference<WebView> mWebViewRef;

    public DownloadJsBridge(WebView webview) {
        mWebViewRef = new WeakReference<>(webview);
    }

    @JavascriptInterface
    public void download(String url) {
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The focused activity is read when the posted task runs, not when script called
                // in; if focus has moved to another kind of activity by then, the request is
                // dropped without notice.
                Activity activity = ApplicationStatus.getLastTrackedFocusedActivity();
                if (!(activity instanceof ChromeTabbedActivity)) {
                    return;
                }
                ChromeActivity chromeActivity = (ChromeActivity) activity;
                // Set before either begin call so the activity already has the page's view when
                // the download starts.
                chromeActivity.setYoutubeWebView(mWebViewRef.get());
                try {
                    // The parsed object is discarded; construction serves only as the test for a
                    // protocol-qualified URL.
                    URL u = new URL(url);
                    chromeActivity.beginDownloadYoutubeVideo(url);
                } catch (MalformedURLException e) {
                    // Not a URL, so it is treated as a video id
                    chromeActivity.beginDownloadYoutubeVideoByVideoId(url);

                    // The report's videoId holds the raw id string and from holds a fixed source
                    // label; every method in this bridge reports under the same event name.
                    Map<String, String> data = new HashMap<>();
                    data.put("videoId", url);
                    data.put("from", "youtube");
                    BrowserReportUtils.report("download_video_from_webpage_video_list", data);
                }
            }
        });
    }

    /**
     * Same URL-or-id split as download, but the WebView is not handed to the activity, and the
     * report labels the source as the search result page.
     */
    @JavascriptInterface
    public void downloadFromSRP(String url) {
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = ApplicationStatus.getLastTrackedFocusedActivity();
                if (!(activity instanceof ChromeTabbedActivity)) {
                    return;
                }
                ChromeActivity chromeActivity = (ChromeActivity) activity;
                try {
                    URL u = new URL(url);
                    chromeActivity.beginDownloadYoutubeVideo(url);
                } catch (MalformedURLException e) {
                    chromeActivity.beginDownloadYoutubeVideoByVideoId(url);

                    Map<String, String> data = new HashMap<>();
                    data.put("videoId", url);
                    data.put("from", "youtube search result page");
                    BrowserReportUtils.report("download_video_from_webpage_video_list", data);
                }
            }
        });
    }

    /**
     * The three strings go unchanged to the activity entry point with description and thumbnail
     * URL; the report records only the video URL, under the videoId key.
     */
    @JavascriptInterface
    public void downloadInsVideo(String videoUrl, String desc, String thumUrl) {
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = ApplicationStatus.getLastTrackedFocusedActivity();
                if (!(activity instanceof ChromeTabbedActivity)) {
                    return;
                }
                ChromeActivity chromeActivity = (ChromeActivity) activity;
                chromeActivity.beginDownloadFacebookVideo(videoUrl, desc, thumUrl);

                Map<String, String> data = new HashMap<>();
                data.put("videoId", videoUrl);
                data.put("from", "instagram video");
                BrowserReportUtils.report("download_video_from_webpage_video_list", data);
            }
        });
    }

    /**
     * No URL parsing here: the string goes straight to the activity, and a report follows every
     * call that passes the activity check.
     */
    @JavascriptInterface
    public void downloadPhVideo(String url) {
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = ApplicationStatus.getLastTrackedFocusedActivity();
                if (!(activity instanceof ChromeTabbedActivity)) {
                    return;
                }
                ChromeActivity chromeActivity = (ChromeActivity) activity;
                chromeActivity.beginDownloadPHVideo(url);

                Map<String, String> data = new HashMap<>();
                data.put("videoId", url);
                data.put("from", "pornhub");
                BrowserReportUtils.report("download_video_from_webpage_video_list", data);
            }
        });
    }

    @JavascriptInterface
    public void downloadXnxxVideo(String url) {
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = ApplicationStatus.getLastTrackedFocusedActivity();
                if (!(activity instanceof ChromeTabbedActivity)) {
                    return;
                }
                ChromeActivity chromeActivity = (ChromeActivity) activity;
                chromeActivity.beginDownloadXnxxVideo(url);

                // The label starts at a default and is refined by substring tests run in order, so
                // the first host that matches wins; a URL containing none of the three host
                // strings keeps the default label.
                String from = "xnxx";
                if (url.contains("xvideos.com")) {
                    from = "xvideos";
                } else if (url.contains("xnxx.com")) {
                    from = "xnxx.com";
                } else if (url.contains("xnxx.tv")) {
                    from = "xnxx.tv";
                }

                Map<String, String> data = new HashMap<>();
                data.put("videoId", url);
                data.put("from", from);
                BrowserReportUtils.report("download_video_from_webpage_video_list", data);
            }
        });
    }

    /**
     * Passes a fixed title along with the image URL; the report reuses the video event name and
     * the videoId key even though the item is an image.
     */
    @JavascriptInterface
    public void downloadInsImage(String url) {
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = ApplicationStatus.getLastTrackedFocusedActivity();
                if (!(activity instanceof ChromeTabbedActivity)) {
                    return;
                }
                ChromeActivity chromeActivity = (ChromeActivity) activity;
                chromeActivity.beginDownloadInstagramImage(url, "Instagram image");

                Map<String, String> data = new HashMap<>();
                data.put("videoId", url);
                data.put("from", "instagram image");
                BrowserReportUtils.report("download_video_from_webpage_video_list", data);
            }
        });
    }

    /**
     * Same flow as the other single-URL methods: the URL goes straight to the activity and is
     * reported with a fixed host label.
     */
    @JavascriptInterface
    public void downloadXhamsterVideo(String url) {
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = ApplicationStatus.getLastTrackedFocusedActivity();
                if (!(activity instanceof ChromeTabbedActivity)) {
                    return;
                }
                ChromeActivity chromeActivity = (ChromeActivity) activity;
                chromeActivity.beginDownloadXhamsterVideo(url);

                Map<String, String> data = new HashMap<>();
                data.put("videoId", url);
                data.put("from", "xhamster.com");
                BrowserReportUtils.report("download_video_from_webpage_video_list", data);
            }
        });
    }

    /**
     * Lets page script probe for the bridge before offering a download; it returns true without
     * checking the activity, so a later download call can still be dropped.
     */
    @JavascriptInterface
    public boolean canDownloadVideo() {
        return true;
    }
}
