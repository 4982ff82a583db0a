/*
 * Exposed to page script under the name nightModeJsCallback; each method passes a night-mode
 * result to the MiWebView this object was created for, and calls are ignored when that view is
 * null.
 */
package org.android.chrome.browser.webview;

import android.webkit.JavascriptInterface;

public class NightModeJsCallback {
    private MiWebView mWebView;

    public NightModeJsCallback(MiWebView webView) {
        mWebView = webView;
    }

    /**
     * Invoked on a WebView thread rather than the UI thread; the value reaches the view unchanged.
     */
    @JavascriptInterface
    public void onNightModeResult(boolean nightMode) {
        if (mWebView != null) {
            mWebView.onNightModeResult(nightMode);
        }
    }

    @JavascriptInterface
    public void onDisableNightModeResult(boolean isDisable) {
        if (mWebView != null) {
            mWebView.onDisableNightModeResult(isDisable);
        }
    }

    @JavascriptInterface
    public void onAlreadyNightMode() {
        if (mWebView != null) {
            mWebView.onAlreadyNightMode();
        }
    }

    @JavascriptInterface
    public void onAlreadyDay() {
        if (mWebView != null) {
            mWebView.onAlreadyDay();
        }
    }
}
