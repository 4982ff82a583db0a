/*
 * Injects the downloader script into whitelisted pages and handles what the page reports back.
 * startCheckJSDownloader checks the remote and user switches and the page host, reads the script
 * off the main thread, and runs it with an appended enableDownloader call. addDownloaderJsCallback
 * exposes DownloaderJsCallback to page script as "downloader", and its bridge methods recheck the
 * host before acting. Video results go to the download handler, either as the first MP4 or M3U8
 * entry or through extractor output from fetchAppAnalyzeTypeInfo shown behind a progress dialog.
 * The shared instance keeps weak references to the latest activity and WebView, plus one
 * disposable container that destroy clears.
 */
package org.android.chrome.browser.jsdownloader;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.happy.browser.R;

import calvovia.common.Env;
import calvovia.common.util.JavaScriptUtils;
import calvovia.common.util.SafeToast;
import calvovia.common2.provider.KVPrefs;
import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.utils.ThreadHelper;
import calvovia.common2.utils.UrlUtils;
import calvovia.privatefolder.PrivateFolderUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.ChromeActivity;
import org.android.chrome.browser.jsdownloader.youtubeDl.FetchWebpageVideoDialog;
import org.android.chrome.browser.jsdownloader.youtubeDl.YoutubeDL;
import org.android.chrome.browser.jsdownloader.youtubeDl.YoutubeDlUtils;
import org.android.chrome.browser.tab.Tab;

public class JSDownloaderHelper {
    private static volatile JSDownloaderHelper sInstance;
    private Context mContext;
    /**
     * Used with find, so a match anywhere in the URL counts and any trailing path or query does
     * not matter.
     */
    private static final Pattern XNXX_URL_PATTERN = Pattern.compile("https?://(?:video|www)\\.(?:xnxx|xvideos)\\.(?:tv|com)/video-*");
    private static final Pattern XHAMSTER_URL_PATTERN = Pattern.compile("https?://(?:video|www|t|m)\\.xhamster\\.com/videos/*");


    /**
     * Weak so the shared instance does not keep a closed page or activity alive; observers check
     * get() for null before using them.
     */
    private WeakReference<WebView> mWebViewRef;
    private WeakReference<Activity> mActivityRef;
    /**
     * Shared by every stream this helper starts, so destroy cancels them together.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private FetchWebpageVideoDialog mFetchWebpageVideoDialog;

    private JSDownloaderHelper() {
        // Application context from Env, used for toasts and script reads, so it does not depend on
        // any activity's lifetime.
        mContext = Env.getContext();
    }

    public static JSDownloaderHelper getInstance() {
        if (sInstance == null) {
            synchronized (JSDownloaderHelper.class) {
                if (sInstance == null) {
                    sInstance = new JSDownloaderHelper();
                }
            }
        }
        return sInstance;
    }

    public void startCheckJSDownloader(ChromeActivity activity, @NonNull WebView webView) {
        // Both the server flag stored by the updater and the user's browser setting must be on.
        if (!KVPrefs.isJSDownloaderConfigEnable() || !BrowserSettings.getInstance().isSettingJSDownloaderEnabled()) {
            return;
        }

        // The host check runs before the references are stored, so a page that is not listed
        // leaves the previous activity and WebView references untouched.
        if (!isSupportHost(webView.getUrl())) {
            return;
        }

        // Overwritten on every accepted page, so later callbacks and dialogs act on the most
        // recently checked page.
        mActivityRef = new WeakReference<>(activity);
        mWebViewRef = new WeakReference<>(webView);

        mCompositeDisposable.add(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {
                // Runs on an io thread because the first read may load the script from disk.
                final String javaScript = JSDownloaderDataUpdater.getInstance().read(mContext);
                if (JSDownloaderDataUpdater.getInstance().checkJsValid(javaScript)) {
                    e.onNext(javaScript);
                } else {
                    // Invalid content reaches the empty error consumer, so nothing runs in the
                    // page.
                    e.onError(new Exception("downloader file content is : \n" + javaScript));
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String javaScript) throws Exception {
                // The WebView may have been released by the time the read finishes.
                if (mWebViewRef == null || mWebViewRef.get() == null) {
                    return;
                }
                // The script only defines its functions; this appended call starts the downloader
                // once those definitions have run.
                javaScript = javaScript + "; enableDownloader();";
                JavaScriptUtils.executeJSCode(mWebViewRef.get(), javaScript);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }));
    }

    /**
     * Needs a non-empty stored whitelist and a non-empty host. The first whitelist entry that
     * matches the host accepts the URL.
     */
    private boolean isSupportHost(String url) {
        // 判断是否在白名单列表里面
        Set<String> jsDownloaderWhiteList = KVPrefs.getJSDownloaderWhiteList();
        if (jsDownloaderWhiteList == null || jsDownloaderWhiteList.size() == 0) {
            return false;
        }
        String host = UrlUtils.getHost(url);
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        for (String whiteItem : jsDownloaderWhiteList) {
            if (isHostMatched(host, whiteItem)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isHostMatched(String host, String domain) {
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        // A leading dot is dropped, so ".example.com" and "example.com" behave the same.
        String normalizedDomain = domain.startsWith(".") ? domain.substring(1) : domain;
        if (TextUtils.isEmpty(normalizedDomain)) {
            return false;
        }
        // Accepts an exact match ignoring case, or a subdomain. "m.example.com" ends with
        // ".example.com" and matches, while "badexample.com" does not, because the dot must come
        // right before the domain.
        return host.equalsIgnoreCase(normalizedDomain)
                || host.toLowerCase(java.util.Locale.US).endsWith("." + normalizedDomain.toLowerCase(java.util.Locale.US));
    }

    public void destroy() {
        // clear cancels pending streams but leaves the container usable for later calls.
        mCompositeDisposable.clear();

        if (mFetchWebpageVideoDialog != null && mFetchWebpageVideoDialog.isShowing()) {
            mFetchWebpageVideoDialog.dismiss();
        }
        mFetchWebpageVideoDialog = null;
    }

    public void addDownloaderJsCallback(@NonNull WebView webView) {
        // Each callback object keeps its own WebView, so the host checks use the url of the page
        // that called in.
        webView.addJavascriptInterface(new DownloaderJsCallback(webView), "downloader");
    }

    private void showFetchVideoDialog() {
        // Callers must have checked that the activity reference is live. Runs on the main thread
        // because it shows a dialog.
        mFetchWebpageVideoDialog = new FetchWebpageVideoDialog(mActivityRef.get());
        mFetchWebpageVideoDialog.show();
    }

    private void fetchM3U8Info(final String url) {
        Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // This block runs on the main thread through subscribeOn so the dialog can be
                // shown. When the activity is gone, the stream ends with no item, so no download
                // starts.
                if (mActivityRef == null || mActivityRef.get() == null) {
                    emitter.onComplete();
                    return;
                }

                String webpageUrl = "";
                if (!TextUtils.isEmpty(url)) {
                    webpageUrl = url;
                    emitter.onNext(webpageUrl);
                    showFetchVideoDialog();
                } else {
                    Activity activity = mActivityRef.get();
                    if (activity instanceof ChromeActivity) {
                        Tab tab = ((ChromeActivity) activity).getActivityTab();
                        if (tab != null) {
                            webpageUrl = tab.getUrl();
                            if (!TextUtils.isEmpty(webpageUrl)) {
                                emitter.onNext(webpageUrl);
                                showFetchVideoDialog();
                            }
                        }
                    }
                }

                emitter.onComplete();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io()).flatMap(new Function<String, Observable<JSDownloaderInfo>>() {
            @Override
            public Observable<JSDownloaderInfo> apply(@NonNull String url) throws Exception {
                // Builds a single entry from the url alone, with the name guessed from it and the
                // type fixed to M3U8. Nothing is fetched from the network here.
                JSDownloaderInfo info = new JSDownloaderInfo();
                info.setUrl(url);
                info.setName(URLUtil.guessFileName(url, null, null));
                info.setTypeName("m3u8");
                info.setFileType(FileType.M3U8);
                return Observable.just(info);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSDownloaderInfo>() {
            @Override
            public void accept(JSDownloaderInfo jsDownloaderInfo) throws Exception {
                if (mActivityRef == null || mActivityRef.get() == null) {
                    return;
                }

                // The dialog is dismissed before the result is used, whether that ends in the
                // failure toast or in a download.
                if (mFetchWebpageVideoDialog != null) {
                    mFetchWebpageVideoDialog.dismiss();
                }

                if (TextUtils.isEmpty(jsDownloaderInfo.getUrl())) {
                    SafeToast.makeText(mContext, R.string.fetch_video_fail, Toast.LENGTH_SHORT).show();
                } else {
                    List<JSDownloaderInfo> list = new ArrayList<>();
                    list.add(jsDownloaderInfo);
                    JSDownloadHandler.onDownloadVideoStart(mActivityRef.get(), list, JSDownloadHandler.SOURCE_WEB);
                }
            }
        });

        mCompositeDisposable.add(disposable);
    }

    /**
     * Returns the first entry, in list order, that is the default MP4 or an M3U8. A null or empty
     * list, or one with no such entry, gives null.
     */
    private JSDownloaderInfo getMP4Info(List<JSDownloaderInfo> list) {
        if (list != null && list.size() > 0) {
            for (JSDownloaderInfo jsDownloaderInfo : list) {
                if (jsDownloaderInfo.isDefaultMP4() || jsDownloaderInfo.isM3U8()) {
                    return jsDownloaderInfo;
                }
            }
        }

        return null;
    }

    /**
     * Page script can call every method marked JavascriptInterface. Each one first checks the
     * current page's host against the whitelist, so a tab that has moved to a page not on the list
     * cannot use them.
     */
    public class DownloaderJsCallback {
        @NonNull
        private final WebView mWebView;

        DownloaderJsCallback(@NonNull WebView webView) {
            mWebView = webView;
        }

        @JavascriptInterface
        public boolean needShowDownloaderGuide() {
            checkSupportOperation(getUrl());
            boolean isNeedShowGuide = KVPrefs.needShowDownloaderGuide();
            return isNeedShowGuide;
        }

        @JavascriptInterface
        public void setDownloaderGuideShowed(boolean isShowed) {
            checkSupportOperation(getUrl());
            KVPrefs.setDownloaderGuideShowed(isShowed);
        }

        @JavascriptInterface
        public void onDownloaderVideoInfoReady(final String downloaderInfo) {
            checkSupportOperation(getUrl());
            // The click is reported before the payload is checked, so an empty payload still
            // counts.
            reportJSDownloaderOperation("click", "video");

            if (TextUtils.isEmpty(downloaderInfo)) {
                return;
            }

            Disposable disposable = Observable.create(new ObservableOnSubscribe<JSDownloaderInfo>() {
                @Override
                public void subscribe(ObservableEmitter<JSDownloaderInfo> e) throws Exception {
                    // The payload is a JSON array of entries parsed on an io thread. Malformed
                    // JSON throws inside subscribe and reaches the error consumer.
                    List<JSDownloaderInfo> jsDownloaderInfoList = new Gson().fromJson(downloaderInfo, new TypeToken<List<JSDownloaderInfo>>() {
                    }.getType());
                    JSDownloaderInfo jsDownloaderInfo = getMP4Info(jsDownloaderInfoList);
                    if (jsDownloaderInfo != null) {
                        // m3u8 url
                        if (jsDownloaderInfo.isM3U8()) {
                            // M3U8 entries take the separate path that shows the fetch dialog. No
                            // item is emitted for them, so the consumer below does nothing.
                            fetchM3U8Info(jsDownloaderInfo.getUrl());
                        } else {
                            e.onNext(jsDownloaderInfo);
                        }
                    } else {
                        e.onError(new Exception("js downloaderInfo is null"));
                    }

                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSDownloaderInfo>() {
                @Override
                public void accept(JSDownloaderInfo downloaderInfo) throws Exception {
                    // The activity comes from the last call that set the reference, not from this
                    // callback's WebView.
                    if (mActivityRef == null) {
                        return;
                    }

                    Activity activity = mActivityRef.get();
                    if (activity == null) {
                        return;
                    }
                    List<JSDownloaderInfo> list = new ArrayList<>();
                    list.add(downloaderInfo);
                    JSDownloadHandler.onDownloadVideoStart(activity, list, JSDownloadHandler.SOURCE_WEB);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            });
            mCompositeDisposable.add(disposable);
        }

        @JavascriptInterface
        public void onDownloaderImageInfoReady(String imgUrl, String imgTitle) {
            checkSupportOperation(getUrl());
            reportJSDownloaderOperation("click", "photo");
            if (mActivityRef == null || mActivityRef.get() == null) {
                return;
            }

            // The title may be empty; only a missing url stops the download.
            if (TextUtils.isEmpty(imgUrl)) {
                return;
            }

            JSDownloadHandler.onDownloadImageStart(mActivityRef.get(), imgUrl, imgTitle);
        }

        @JavascriptInterface
        public void onDownloaderImageButtonShowed() {
            checkSupportOperation(getUrl());
            reportJSDownloaderOperation("show", "photo");
        }

        @JavascriptInterface
        public void onDownloaderVideoButtonShowed() {
            checkSupportOperation(getUrl());
            reportJSDownloaderOperation("show", "video");
        }

        /** The page's url, read on the UI thread: the page calls in on another thread. */
        private String getUrl() {
            // Bridge methods are called off the UI thread, but the WebView must be read on it. The
            // FutureTask is posted there, and get blocks until it has run.
            FutureTask<String> url = new FutureTask<>(mWebView::getUrl);
            ThreadHelper.runOnUiThread(url);
            try {
                return url.get();
            } catch (InterruptedException | ExecutionException e) {
                // Interruption or a failure in the task yields null instead of an exception.
                return null;
            }
        }

        private void checkSupportOperation(String url) {
            if (!isSupportHost(url)) {
                // The exception stops the calling bridge method before it reads settings, reports
                // or downloads anything.
                throw new UnsupportedOperationException("not support this op " + url);
            }
        }
    }

    /**
     * Sends one event with the action ("click" or "show") and the file kind ("video" or "photo")
     * exactly as callers pass them.
     */
    static void reportJSDownloaderOperation(String action, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("op", action);
        map.put("file", type);
        BrowserReportUtils.report("social_media_download_op", map);
    }

    static void reportJSDownloaderDetail(String pageDomain, String originalVideoAddress, String recognizeVideoAddress, String type, String status, String path) {
        Map<String, String> map = new HashMap<>();
        map.put("url", pageDomain);
        map.put("domain", originalVideoAddress);
        map.put("size", recognizeVideoAddress);
        map.put("sharpness", type);
        map.put("file", status);
        // Depends only on the save path: "privacy" for a file in the private folder, otherwise
        // "general".
        map.put("type", (PrivateFolderUtils.isPrivateFile(path)) ? "privacy" : "general");
        BrowserReportUtils.report("social_media_download_detail", map);
    }


    /**
     * Remembers the activity, shows the fetch dialog, and runs the extractor for webUrl and
     * fileType on an io thread. Any results go to the download handler with the given source. An
     * empty url emits nothing, so there is no dialog and no download.
     */
    public void fetchAppAnalyzeTypeInfo(Activity activity, final int fileType, final String webUrl, final String source) {
        mActivityRef = new WeakReference<>(activity);
        Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (mActivityRef == null || mActivityRef.get() == null) {
                    emitter.onComplete();
                    return;
                }
                if (!TextUtils.isEmpty(webUrl)) {
                    emitter.onNext(webUrl);
                    mFetchWebpageVideoDialog = new FetchWebpageVideoDialog(mActivityRef.get());
                    mFetchWebpageVideoDialog.show();
                }
                emitter.onComplete();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io()).flatMap(new Function<String, Observable<List<JSDownloaderInfo>>>() {
            @Override
            public Observable<List<JSDownloaderInfo>> apply(@NonNull String url) throws Exception {
                YoutubeDL youtubeDL = new YoutubeDL();
                List<JSDownloaderInfo> list = (List<JSDownloaderInfo>) youtubeDL.extractInfo(url, fileType);
                // A null extractor result becomes an empty list, so the consumer shows the failure
                // toast instead of failing on null.
                if (list == null) {
                    list = new ArrayList<>();
                }
                return Observable.just(list);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<JSDownloaderInfo>>() {
            @Override
            public void accept(List<JSDownloaderInfo> jsDownloaderInfoList) throws Exception {
                if (mActivityRef == null || mActivityRef.get() == null) {
                    return;
                }

                if (mFetchWebpageVideoDialog != null) {
                    // If the user cancelled the dialog, the results are dropped with no toast and
                    // no download.
                    if (mFetchWebpageVideoDialog.isManualCanceled) {
                        return;
                    }
                    mFetchWebpageVideoDialog.dismiss();
                }

                if (jsDownloaderInfoList.isEmpty()) {
                    SafeToast.makeText(mContext, R.string.fetch_video_fail, Toast.LENGTH_SHORT).show();
                } else {
                    JSDownloadHandler.onDownloadVideoStart(mActivityRef.get(), jsDownloaderInfoList, source);
                }
            }
        });

        mCompositeDisposable.add(disposable);
    }

    public static boolean supportVideoDownload(String url) {
        // Checks the recognizers in order and returns at the first match: a video id from
        // YoutubeDlUtils, then the host-marker check, then the two patterns.
        boolean isYoutubeVideo = !TextUtils.isEmpty(YoutubeDlUtils.getYoutubeVideoId(url));
        if (isYoutubeVideo) {
            return true;
        }
        boolean isPornHubVideo = isPornHubVideoDetail(url);
        if (isPornHubVideo) {
            return true;
        }

        boolean isXnxx = isXnxx(url);
        if (isXnxx) {
            return true;
        }

        boolean isXhamster = isXhamster(url);
        if (isXhamster) {
            return true;
        }
        return false;
    }

    private static boolean isPornHubVideoDetail(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            // Only the host is parsed out. The "viewkey=" test runs on the whole string, so the
            // key may sit in the query. A malformed URL gives false.
            final URL parseHost = new URL(url);
            if (!parseHost.getHost().contains("pornhub")) {
                return false;
            }

            final boolean isVideoDetailUrl = url.contains("viewkey=");
            if (!isVideoDetailUrl) {
                return false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static boolean isXnxx(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return XNXX_URL_PATTERN.matcher(url).find();
    }

    private static boolean isXhamster(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return XHAMSTER_URL_PATTERN.matcher(url).find();
    }


}
