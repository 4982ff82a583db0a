/*
 * Wraps the WebViewClient supplied by the embedding code and adds page-lifecycle work on MiWebView
 * and its MiWebViewGroup before forwarding each callback. A page start hides any error page, marks
 * the load as started and shows the pending web view; a page finish marks the load stopped; a load
 * error marks the view as showing an error page. Two flags pair start and finish so that one start
 * report and one finish report are sent per load cycle. With no client, SSL, client-certificate
 * and HTTP-auth requests go to the base WebViewClient, which cancels them.
 */
package org.android.chrome.browser.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import calvovia.common2.report.BrowserReportUtils;

public class WebViewClientProxy extends WebViewClient {

    /**
     * Client set by the embedding code; may be null, and every override checks it before use.
     */
    private WebViewClient mWebViewClient = null;

    /**
     * True from a reported start until the next finish, so a second onPageStarted before
     * onPageFinished sends no second start report.
     */
    private boolean  onPageStarted;
    /**
     * True from a finish until the next start, so repeated onPageFinished calls for one load send
     * one finish report.
     */
    private boolean  onPageFinished;

    public WebViewClientProxy(WebViewClient webViewClient) {
        this.mWebViewClient = webViewClient;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // False lets WebView load the URL itself.
        return mWebViewClient != null && mWebViewClient.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Throws ClassCastException if the proxy is attached to a WebView that is not a MiWebView.
        MiWebView webView = (MiWebView) view;
        // Runs before the container check so a new load clears a stale error page even when no
        // container is attached.
        webView.getErrorPageHelper().hideErrorPage(webView, url);
        // Without a container, or later without a client, the method returns before reporting, so
        // the flags are not updated either.
        if (webView.getMiWebViewGroup() == null) {
            return;
        }
        webView.getMiWebViewGroup().onLoadStart();
        webView.getMiWebViewGroup().showPendingWebView();
        if (mWebViewClient == null) {
            return;
        }
        mWebViewClient.onPageStarted(view, url, favicon);

        if(!onPageStarted && !TextUtils.isEmpty(url)) {
            BrowserReportUtils.report("page_load_event_start", "url", fixReportFlag(url));
        }

        // Flags are reset together so the next onPageFinished sends its report.
        onPageStarted = true;
        onPageFinished = false;
    }

    /**
     * Only that exact string, trailing slash included, gets the suffix; any other URL is returned
     * unchanged.
     */
    private String fixReportFlag(String url) {
        if ("calvovia://newtab/".equals(url)){
            return url + "-speed_dail";
        }

        return url;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        MiWebView webView = (MiWebView) view;
        if (webView.getMiWebViewGroup() == null) {
            return;
        }
        // The container learns the load stopped before the client sees the finish, and, as in
        // onPageStarted, an absent container skips all later steps.
        webView.getMiWebViewGroup().onLoadStopped();
        if (mWebViewClient == null) {
            return;
        }
        mWebViewClient.onPageFinished(view, url);
        // Mirror of the start report: sent once per cycle and only for a non-empty url.
        if(!onPageFinished && !TextUtils.isEmpty(url)) {
            BrowserReportUtils.report("page_load_event_finish", "url", fixReportFlag(url));
        }

        // Assigned only here, after the client has handled the finish.
        mLastFinishUrl = url;
        onPageStarted = false;
        onPageFinished = true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (mWebViewClient == null) {
            return;
        }
        mWebViewClient.onLoadResource(view, url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (mWebViewClient == null) {
            return;
        }
        mWebViewClient.onPageCommitVisible(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (mWebViewClient == null) {
            return null;
        }
        // Null tells WebView to fetch the resource itself.
        return mWebViewClient.shouldInterceptRequest(view, url);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        // The base implementation runs first on every call, client or not, and the client is
        // called after it.
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
        if (mWebViewClient == null) {
            return;
        }
        mWebViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        MiWebView webView = (MiWebView) view;
        // The error flag is set before the null check, so the error state is recorded even without
        // a client; the next onPageStarted hides the error page through the error page helper.
        webView.setIsShowingErrorPage(true);
        if (mWebViewClient == null) {
            return;
        }
        mWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (mWebViewClient == null) {
            return;
        }
        mWebViewClient.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (mWebViewClient == null) {
            return;
        }
        mWebViewClient.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (mWebViewClient == null) {
            // The base WebViewClient cancels the handler, so without a client the load stops at
            // any SSL error.
            super.onReceivedSslError(view,handler,error);
            return;
        }
        mWebViewClient.onReceivedSslError(view, handler, error);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (mWebViewClient == null) {
            // The base implementation cancels the request, so no client certificate is sent.
            super.onReceivedClientCertRequest(view,request);
            return;
        }
        mWebViewClient.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (mWebViewClient == null) {
            // The base implementation cancels the auth request, so the page gets no credentials.
            super.onReceivedHttpAuthRequest(view,handler,host,realm);
            return;
        }
        mWebViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // False lets WebView process the key event normally.
        return mWebViewClient != null && mWebViewClient.shouldOverrideKeyEvent(view, event);
    }

    @SuppressLint("NewApi")
    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (mWebViewClient == null) {
            return;
        }
        mWebViewClient.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (mWebViewClient == null) {
            return;
        }
        mWebViewClient.onReceivedLoginRequest(view, realm, account, args);
    }

    /**
     * Last URL seen by onPageFinished after its client call; stays null until then.
     */
    private String mLastFinishUrl;

}
