/*
 * Wraps the WebChromeClient supplied by the embedding code and passes each browser UI callback on
 * to it. When no client was given, void callbacks do nothing and value-returning ones return false
 * or null, so WebView falls back to its default behaviour. Progress changes are also pushed to the
 * MiWebViewGroup container before they are forwarded, whether or not a client exists. The client,
 * container and web view are fixed in the constructor and never reassigned.
 */
package org.android.chrome.browser.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 此类为MiWebView里面的WebChromeClient的代理类
 */
public class WebChromeClientProxy extends WebChromeClient {

    /**
     * LeWebView客户设置的ChromeClient
     */
    private WebChromeClient mWebChromeClient = null;

    /**
     * view group容器
     */
    private MiWebViewGroup mWebViewGroup = null;

    /**
     * 本代理类关联的leWebView实例
     */
    private MiWebView mLeWebView = null;

    /**
     * webChromeClient may be null, and every callback checks it before use; webViewGroup is
     * dereferenced without a check in onProgressChanged, so it must be non-null.
     */
    public WebChromeClientProxy(WebChromeClient webChromeClient, MiWebViewGroup webViewGroup, MiWebView leWebView) {
        this.mWebChromeClient = webChromeClient;
        this.mWebViewGroup = webViewGroup;
        mLeWebView = leWebView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The container is notified before the null check, so its progress display keeps updating
        // even when no client was supplied.
        mWebViewGroup.notifyLoadProgress(newProgress);
        if (mWebChromeClient == null) {
            return;
        }
        mWebChromeClient.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (mWebChromeClient == null) {
            return;
        }
        mWebChromeClient.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (mWebChromeClient == null) {
            return;
        }
        mWebChromeClient.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        if (mWebChromeClient == null) {
            return;
        }
        mWebChromeClient.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (mWebChromeClient == null) {
            return;
        }
        mWebChromeClient.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        if (mWebChromeClient == null) {
            return;
        }
        mWebChromeClient.onShowCustomView(view, requestedOrientation, callback);
    }

    @Override
    public void onHideCustomView() {
        if (mWebChromeClient == null) {
            return;
        }
        mWebChromeClient.onHideCustomView();
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Returning false tells WebView that no new window was created; with a client, its own
        // result decides, along with what it does with resultMsg.
        return mWebChromeClient != null ? mWebChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg) : false;
    }

    @Override
    public void onRequestFocus(WebView view) {
        if (mWebChromeClient == null) {
            return;
        }
        mWebChromeClient.onRequestFocus(view);
    }

    @Override
    public void onCloseWindow(WebView view) {
        if (mWebChromeClient == null) {
            return;
        }
        mWebChromeClient.onCloseWindow(view);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // False lets WebView show its default alert; true means the client has taken the dialog
        // over and must itself confirm or cancel result.
        return mWebChromeClient != null && mWebChromeClient.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Same contract as onJsAlert: false gives the default confirm dialog, true hands result to
        // the client.
        return mWebChromeClient != null && mWebChromeClient.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // With no client, false makes WebView show its own prompt dialog using defaultValue.
        return mWebChromeClient != null && mWebChromeClient.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        // False lets WebView handle the before-unload dialog itself.
        return mWebChromeClient != null && mWebChromeClient.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Without a client no prompt is shown and callback is never invoked, so the origin gets no
        // geolocation answer from here.
        if (mWebChromeClient == null) {
            return;
        }
        mWebChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        if (mWebChromeClient == null) {
            return;
        }
        mWebChromeClient.onGeolocationPermissionsHidePrompt();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (mWebChromeClient ==null){
            // With no client the base WebChromeClient handles the request, and its default denies
            // it, so the page gets a refusal rather than a request left pending.
            super.onPermissionRequest(request);
            return;
        }
        mWebChromeClient.onPermissionRequest(request);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        if (mWebChromeClient == null) {
            return;
        }
        mWebChromeClient.onPermissionRequestCanceled(request);
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        if (mWebChromeClient == null) {
            return;
        }
        mWebChromeClient.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Null lets WebView use its own default poster image for video elements.
        if (mWebChromeClient == null) {
            return null;
        }
        return mWebChromeClient.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Null means WebView shows no custom view while video is loading.
        if (mWebChromeClient == null) {
            return null;
        }
        return mWebChromeClient.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        // Without a client the callback is never invoked, so WebView receives no visited-history
        // list.
        if (mWebChromeClient == null) {
            return;
        }
        mWebChromeClient.getVisitedHistory(callback);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // False means no chooser is shown; if a client returns true it must later call
        // filePathCallback, passing null to cancel.
        return mWebChromeClient != null && mWebChromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

}
