package org.android.chrome.browser.errorpage;

import android.webkit.JavascriptInterface;

public class ErrorPageController {

    private ErrorPageHelper mHelper;

    public ErrorPageController(ErrorPageHelper helper) {
        mHelper = helper;
    }

    /**
     * Name under which this controller is exposed to JS.
     */
    public static final String ERROR_PAGE_CONTROLLER_JS_NAME = "errorPageController";

    /** Asks the helper to reload the page and returns its result */
    @JavascriptInterface
    public boolean refresh() {
        return mHelper.reload();
    }

    /** Returns an String, which will be displayed as error description on
     * error page*/
    @JavascriptInterface
    public String getErrorDescription() {
        return mHelper.getErrorDescription();
    }

    @JavascriptInterface
    public String getSuggestion() {
        return mHelper.getSuggestionBody();
    }

    /** Returns if retry button should be displayed on error page*/
    @JavascriptInterface
    public boolean shouldShowReloadButton() {
        return mHelper.shouldShowReloadButton();
    }

    @JavascriptInterface
    public boolean shouldShowReportIssueButton() {
        return mHelper.shouldShowReportIssueButton();
    }

    @JavascriptInterface
    public void startActivityFromUri(Object uri) {
        if (uri != null)
            mHelper.startActivityFromUri(uri.toString());
    }

    /**
     * Open the system settings page
     */
    @JavascriptInterface
    public void openSettings() {
        mHelper.openSettings();
    }

    /**
     * Open the APN settings page
     */
    @JavascriptInterface
    public void openApnSetting() {
        mHelper.openApnSetting();
    }

    /**
     * Open the WiFi settings page
     */
    @JavascriptInterface
    public void openWifiSetting() {
        mHelper.openWifiSetting();
    }

    /** Does nothing; always reports success */
    @JavascriptInterface
    public boolean dumpNetLogAndSend(Object description) {
        return true;
    }

}
