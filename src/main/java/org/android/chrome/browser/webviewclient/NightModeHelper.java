package org.android.chrome.browser.webviewclient;

import org.android.chrome.browser.webview.MiWebView;

/**
 * Turns a page's night mode on and off by injecting a dark style sheet into it. The scripts report
 * back through the "nightModeJsCallback" bridge that MiWebViewFactory adds to every web view.
 */
public class NightModeHelper {
    private static final String STYLE_ID = "__browser_night_mode_style";

    private static final String NIGHT_CSS =
            "html,body,div,section,article,header,footer,nav,aside,main,table,tr,td,th,ul,ol,li,p,span,form,input,textarea,select,button"
            + "{background-color:#1b1b1b !important;color:#a0a0a0 !important;border-color:#333333 !important}"
            + "a,a *{color:#5a8cc8 !important}"
            + "img,video{opacity:0.7 !important}";

    private static final String ENABLE_JS =
            "(function(){var cb=window.nightModeJsCallback;"
            + "if(document.getElementById('" + STYLE_ID + "')){if(cb)cb.onAlreadyNightMode();return;}"
            + "var s=document.createElement('style');s.id='" + STYLE_ID + "';"
            + "s.appendChild(document.createTextNode('" + NIGHT_CSS + "'));"
            + "(document.head||document.documentElement).appendChild(s);"
            + "if(cb)cb.onNightModeResult(true);})();";

    private static final String DISABLE_JS =
            "(function(){var cb=window.nightModeJsCallback;"
            + "var s=document.getElementById('" + STYLE_ID + "');"
            + "if(!s){if(cb)cb.onAlreadyDay();return;}"
            + "s.parentNode.removeChild(s);"
            + "if(cb)cb.onDisableNightModeResult(true);})();";

    public static void enableNightMode(MiWebView webView) {
        webView.evaluateJavascript(ENABLE_JS, null);
    }

    public static void disableNightMode(MiWebView webView) {
        webView.evaluateJavascript(DISABLE_JS, null);
    }
}
