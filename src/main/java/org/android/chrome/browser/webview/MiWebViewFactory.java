/*
 * Builds and tracks the browser's MiWebViews through shared static state. createMiWebView
 * configures a new view: it wraps the clients in proxies, applies settings and cookie policy, and
 * sets zoom controls by multitouch support. It also registers JavaScript bridges for downloads,
 * night mode and error pages and attaches the context menu. Each new view joins a static list of
 * weak references; once that list holds more than ten entries, a UI-thread task destroys the first
 * live view not in the foreground. destroyMiWebView saves url, title and history into the view's
 * holder before tearing the view down, so the holder can restore the page later.
 */
package org.android.chrome.browser.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

import org.android.base.ThreadUtils;
import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.ChromeActivity;
import org.android.chrome.browser.contextmenu.ContextMenuHelper;
import org.android.chrome.browser.errorpage.ErrorPageController;
import org.android.chrome.browser.errorpage.ErrorPageHelper;
import org.android.chrome.browser.jsdownloader.JSDownloaderHelper;
import org.android.chrome.browser.tab.TabContextMenuItemDelegate;
import org.android.chrome.browser.tab.TabContextMenuPopulator;

public class MiWebViewFactory {

    // Live MiWebViews; once there are more than MAX_WEBVIEW_COUNT, one is recycled
    private static final int MAX_WEBVIEW_COUNT = 10;
    /**
     * Weak references so the list never keeps a view alive; cleared entries are pruned only during
     * the recycle scan, so size() can count dead entries.
     */
    private static LinkedList<WeakReference<MiWebView>> sMiWebViewList = new LinkedList<WeakReference<MiWebView>>();
    public static final int MAX_TAB_COUNT = 32;
    /**
     * Applied only to views created after it is set; views that already exist keep the listener
     * they were given.
     */
    public static DownloadListener sListener;

    public static void setDownloadListener(DownloadListener listener) {
        sListener = listener;
    }

    @SuppressLint("JavascriptInterface")
    public static MiWebView createMiWebView(MiWebView parent, MiWebViewGroup parentWebViewGroup,
            Context context, boolean privatebrowsing,
            WebViewClient webviewClient, WebChromeClient chromeClient) {
        MiWebView miWebView = new MiWebView(context, null, android.R.attr.webViewStyle, privatebrowsing);
        miWebView.setWebChromeClient(
                new WebChromeClientProxy(chromeClient, parentWebViewGroup, miWebView));
        miWebView.setWebViewClient(new WebViewClientProxy(webviewClient));
        miWebView.setScrollbarFadingEnabled(true);
        miWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        miWebView.setMapTrackballToArrowKeys(false);
        if (sListener != null) {
            miWebView.setDownloadListener(sListener);
        }

        // Interfaces registered here take effect from the first page load, since WebView exposes
        // injected objects only after a load.
        addNightModeJsCallback(miWebView);
        miWebView.updateThemeMode();

        BrowserSettings settings = BrowserSettings.getInstance();
        settings.startManagingSettings(miWebView);

        miWebView.getSettings().setBuiltInZoomControls(true);
        PackageManager pm = context.getPackageManager();
        // On-screen zoom buttons are shown only when the device lacks multitouch; with pinch zoom
        // available they stay hidden while built-in zoom still works.
        boolean isHasMultiTouch = pm
                .hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                || pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
        miWebView.getSettings().setDisplayZoomControls(!isHasMultiTouch);
        miWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager mCM = CookieManager.getInstance();
            // Third-party cookies follow the global acceptCookie setting as it stands when this
            // view is created.
            mCM.setAcceptThirdPartyCookies(miWebView, mCM.acceptCookie());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Contents debugging is a process-wide static switch, turned on only when the app is
            // built debuggable.
            WebView.setWebContentsDebuggingEnabled(
                    (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // Page script reaches the download bridge by this name, for example
        // calvovia.download(url).
        miWebView.addJavascriptInterface(new DownloadJsBridge(miWebView), "calvovia");
        JSDownloaderHelper.getInstance().addDownloaderJsCallback(miWebView);
        miWebView.setMiWebViewGroup(parentWebViewGroup);
        // With ten entries already listed, the eleventh creation pushes size to 11 and schedules a
        // recycle.
        sMiWebViewList.add(new WeakReference<MiWebView>(miWebView));
        if (sMiWebViewList.size() > MAX_WEBVIEW_COUNT) {
            recycleMiWebViewInNextLoop();
        }
        // Requires that context is a ChromeActivity and that parentWebViewGroup is non-null here,
        // or the cast or getTab call throws.
        TabContextMenuItemDelegate tabContextMenuItemDelegate =
                new TabContextMenuItemDelegate(
                        parentWebViewGroup.getTab(), (ChromeActivity) (context));
        TabContextMenuPopulator mPopulator =
                new TabContextMenuPopulator(
                        parentWebViewGroup.getTab(), tabContextMenuItemDelegate);
        ContextMenuHelper contextMenuHelper = new ContextMenuHelper(mPopulator);
        miWebView.setOnCreateContextMenuListener(contextMenuHelper);

        ErrorPageHelper.initErrorPageResource(context);
        ErrorPageHelper mErrorPageHelper = new ErrorPageHelper();
        miWebView.setErrorPageHelper(mErrorPageHelper);
        ErrorPageController errorPageController = new ErrorPageController(mErrorPageHelper);
        miWebView.addJavascriptInterface(errorPageController,
                "errorPageController");
        return miWebView;
    }

    public static LinkedList<WeakReference<MiWebView>> getMiWebViewList() {
        return sMiWebViewList;
    }

    /**
     * Posted rather than run inline, so the view being created finishes setup and is returned
     * first. The scan starts at the oldest entry, drops dead references on the way, and stops at
     * the first live view not in the foreground. If every live view is in the foreground, nothing
     * is destroyed and the list stays over the limit until the next creation.
     */
    private static void recycleMiWebViewInNextLoop() {
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                MiWebView webview = null;
                for (Iterator<WeakReference<MiWebView>> it = sMiWebViewList.iterator();
                        it.hasNext(); ) {
                    WeakReference<MiWebView> ref = it.next();
                    if (ref.get() == null) {
                        it.remove();
                        continue;
                    }
                    if (!ref.get().inForeground()) {
                        webview = ref.get();
                        break;
                    }
                }
                destroyMiWebView(webview);
            }
        });
    }

    /**
     * Order matters: url, title and saved history are copied into the holder before destroy(),
     * after which the view can no longer supply them. The view is then removed from the list,
     * loses its error-page interface and is destroyed. A null argument is ignored.
     */
    public static void destroyMiWebView(MiWebView miWebView) {
        if (miWebView == null) {
            return;
        }
        miWebView.setMiWebViewGroup(null);
        miWebView.setOnCreateContextMenuListener(null);
        if (miWebView.getMiViewHolder() != null) {
            miWebView.getMiViewHolder().removeView(miWebView);
            miWebView.getMiViewHolder().setMiView(null);
            miWebView.getMiViewHolder().setUrl(miWebView.getUrl());
            miWebView.getMiViewHolder().setTitle(miWebView.getTitle());
            // History is saved only when there is at least one entry; with empty history, the
            // holder keeps whatever state it held before.
            if (miWebView.copyBackForwardList().getSize() > 0) {
                Bundle urlBundle = new Bundle();
                miWebView.saveState(urlBundle);
                miWebView.getMiViewHolder().setState(urlBundle);
            }
            miWebView.setMiViewHolder(null);
        }
        // Removes only the first reference pointing at this view, then stops.
        for (Iterator<WeakReference<MiWebView>> it = sMiWebViewList.iterator(); it.hasNext(); ) {
            WeakReference<MiWebView> ref = it.next();
            if (ref.get() == miWebView) {
                it.remove();
                break;
            }
        }
        miWebView.removeAllViews();
        miWebView.removeJavascriptInterface("errorPageController");
        miWebView.destroy();
    }

    /**
     * Returns a live iterator over the shared list, which can include references whose view has
     * been collected.
     */
    public static Iterator<WeakReference<MiWebView>> getAllMiWebView() {
        return sMiWebViewList.iterator();
    }

    @SuppressLint("JavascriptInterface")
    private static void addNightModeJsCallback(MiWebView miWebView) {
        if (miWebView != null) {
            miWebView.addJavascriptInterface(new NightModeJsCallback(miWebView),
                    "nightModeJsCallback");
        }
    }
}
