/*
 * Builds an error page inside a WebView and keeps it in force until another page starts.
 * showErrorPage records the view and failing URL, covers the view with a full-size overlay, and
 * fills a shared ErrorPageContent with a description, suggestions and button flags chosen from the
 * error code. After 700 ms, if the page is still marked as shown, it turns JavaScript on,
 * registers an ErrorPageController built on this helper under the name errorPageController, and
 * runs the page script; the overlay comes off 200 ms later, or after 2000 ms at the latest. The
 * package-level getters expose the built content, and the action methods forward to ErrorPageImpl
 * only while mShowing is true. hideErrorPage clears that flag when a different URL starts.
 * initErrorPageResource has to run before any text is built, since every string here comes from
 * ErrorPageResource.
 */
package org.android.chrome.browser.errorpage;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.happy.browser.R;

import calvovia.common.util.NetworkUtil;
import calvovia.common2.utils.PreferenceKeys;

import org.android.chrome.browser.BrowserSettings;

/**
 * Holds the state of one error page at a time: each showErrorPage call overwrites the view, URL
 * and content left by the previous one.
 */
public class ErrorPageHelper {

    /**
     * Set by showErrorPage before mShowing turns true, so the action methods, which check mShowing
     * first, never reach it while it is still null; updatePageContent also reads its context on
     * the offline path.
     */
    private WebView mWebView = null;

    /** The error page's links act only while it is shown, that is until another page starts. */
    private volatile boolean mShowing = false;

    /**
     * Compared with each newly started URL in hideErrorPage: a start of this same address, such as
     * a reload of the failed URL, leaves the error page in force.
     */
    private String mFailingUrl = null;

    /**
     * One content object is reused across errors, and each update sets only the fields its branch
     * needs. Stale suggestions from an earlier error can remain, so hasSuggestions, not the
     * presence of a suggestions string, decides what is shown.
     */
    private ErrorPageContent mErrorPageContent = new ErrorPageContent();

    /**
     * Carries out the page's actions; every call to it in this class is gated on mShowing.
     */
    private ErrorPageImpl mErrorPageImpl = new ErrorPageImpl();

    /**
     * Static, so resource registration happens once for the class however many helpers exist.
     */
    private static boolean isInitErrorPageResource = false;

    /**
     * Does nothing for a null view. The fields are set before the content is built because
     * updatePageContent reads mWebView. The overlay hides the view at once; after 700 ms the
     * script is injected, and the overlay is removed 200 ms later, about 900 ms in all. If another
     * page started within the 700 ms, nothing is injected and the overlay stays until its 2000 ms
     * fallback removes it.
     */
    public void showErrorPage(WebView webView, int errorCode, String url) {
        if (webView == null) {
            return;
        }

        mWebView = webView;
        mShowing = true;
        mFailingUrl = url;

        addErrorPageOverlap(webView);

        updatePageContent(errorCode, url);

        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // hideErrorPage may have run during the delay; injecting after that would turn
                // JavaScript on and expose the controller to the new page.
                if (!mShowing) {
                    return;
                }
                //load js
                final String JS_INTERFACE = "errorPageController";
                // JavaScript is forced on here whatever the user's setting; hideErrorPage puts
                // that setting back when another page starts.
                webView.getSettings().setJavaScriptEnabled(true);
                ErrorPageController controller = new ErrorPageController(ErrorPageHelper.this);
                webView.addJavascriptInterface(controller, JS_INTERFACE);
                String js = ErrorPageResource.getErrorPageJs();
                // The script is passed with a javascript: prefix and no result callback.
                webView.evaluateJavascript("javascript:" + js, null);

                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This is the normal removal. The 2000 ms fallback from
                        // addErrorPageOverlap still runs later, finds no view with the id and does
                        // nothing.
                        removeErrorPageOverlap(webView);
                    }
                }, 200);
            }
        }, 700);
    }

    /**
     * Called as the web view starts a page: any other page than the failed one ends the error
     * page, so its links act no more and JavaScript goes back to the user's setting.
     */
    public void hideErrorPage(WebView webView, String url) {
        // TextUtils.equals treats two nulls as equal, so when the failing URL was null, a start
        // reported with a null url is ignored too.
        if (!mShowing || TextUtils.equals(url, mFailingUrl)) {
            return;
        }
        mShowing = false;
        // When the JavaScript preference was never stored, it reads as true and JavaScript is
        // turned on.
        webView.getSettings().setJavaScriptEnabled(BrowserSettings.getInstance().getPreferences()
                .getBoolean(PreferenceKeys.PREF_ENABLE_JAVASCRIPT, true));
    }

    /**
     * Puts a plain view with a known id over the web view's contents, so the failed page stays
     * covered while the error page is prepared. removeErrorPageOverlap finds the view by that id.
     */
    private void addErrorPageOverlap(final WebView webView) {
        if (webView == null) {
            return;
        }

        // make a Full Area view
        View overlapView = new View(webView.getContext());
        overlapView.setId(R.id.error_page_overlap);
        webView.addView(overlapView);
        // A fresh view has no layout params until addView gives it defaults, so the size can only
        // be set after adding; both dimensions fill the web view.
        ViewGroup.LayoutParams layoutParams = overlapView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // The colour follows night mode as it is when the error occurs; it does not change if the
        // mode changes while the cover is up.
        int colorId = BrowserSettings.getInstance().isNightModeEnabled() ?
                R.color.error_page_overlap_bg_night :R.color.error_page_overlap_bg;
        int color = webView.getContext().getResources().getColor(colorId);
        overlapView.setBackgroundColor(color);

        //if page load slowly, remove overlap view auto and show error page anyway
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeErrorPageOverlap(webView);
            }
        }, 2000);
    }

    /**
     * Removes the view findViewById returns for the overlap id. A null view or a missing cover is
     * ignored, so calling it twice is harmless.
     */
    private void removeErrorPageOverlap(final WebView webView) {
        if(webView == null) {
            return;
        }

        //remove current overlap view
        View currentOverlapView = webView.findViewById(R.id.error_page_overlap);
        if (currentOverlapView != null) {
            webView.removeView(currentOverlapView);
        }
    }

    /**
     * Chooses texts by error code. Precondition: mWebView must be set when the code is an offline
     * one, since the network check uses its context. Offline codes with no network take an early
     * path: no-connection text whose %s1 and %s2 markers become the start and end of a link
     * calling openSettings, a reload button and no suggestions. Otherwise the host is shortened,
     * the reload flag comes from isReloadableNetError, and the switch fills the description,
     * putting the host in place of %s0 where used. Every path ends with initialized set, which the
     * getters check.
     */
    void updatePageContent(int errorCode, String url) {
        //check network
        mErrorPageContent.error = errorCode;
        if (isOfflineError(errorCode)) {
            // With a network present, the same offline codes fall through to the regular switch; a
            // host-lookup failure, for example, then gets the name-not-resolved text.
            boolean isNetworkConnected = NetworkUtil.hasNetwork(mWebView.getContext());
            if ((!isNetworkConnected)) {
                mErrorPageContent.description = ErrorPageResource.getDescriptionNoConnection();
                // replaceFirst takes its first argument as a regular expression. These markers
                // hold no special characters, so they match literally, and only the first
                // occurrence is replaced.
                mErrorPageContent.description = mErrorPageContent.description.replaceFirst("%s1", "<a href=\"javascript:window.errorPageController.openSettings()\">");
                mErrorPageContent.description = mErrorPageContent.description.replaceFirst("%s2", "</a>");
                mErrorPageContent.hasSuggestions = false;
                mErrorPageContent.hasReloadButton = true;
                String title = ErrorPageResource.getSuggestionTitle();
                mErrorPageContent.suggestionTitle = "<p>" + title + "</p><br>";
                mErrorPageContent.initialized = true;
                return;
            }
        }

        // An empty URL, or one from which Uri cannot read a host, gives an empty host, so %s0 is
        // replaced with empty text.
        String host = TextUtils.isEmpty(url) ? "" : Uri.parse(url).getHost();
        host = host == null? "" : host;
        // shorten long host names
        if (host.length() > 18) {
            host = host.substring(0, 15) + "...";
        }
        // Set before the switch, so every branch below shares this value.
        mErrorPageContent.hasReloadButton = isReloadableNetError(mErrorPageContent.error);

        // Besides the WebViewClient constants, the switch takes HTTP status codes 403, 404, 410
        // and 500 to 504 through the same parameter; any other value goes to the default branch.
        switch (mErrorPageContent.error) {
            case WebViewClient.ERROR_HOST_LOOKUP:
                mErrorPageContent.description = ErrorPageResource.getProblemCannotReachSiteReasonNameNotResolved();
                mErrorPageContent.description = mErrorPageContent.description.replaceFirst("%s0", host);
                mErrorPageContent.hasSuggestions = true;
                mErrorPageContent.suggestions = getSuggestionForConnectionIssues();
                break;
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                mErrorPageContent.description = ErrorPageResource.getProblemSecurityErrorReasonUnsupportedProtocol();
                mErrorPageContent.description = mErrorPageContent.description.replaceFirst("%s0", host);
                mErrorPageContent.hasSuggestions = false;
                break;
            case WebViewClient.ERROR_AUTHENTICATION:
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                mErrorPageContent.description = ErrorPageResource.getProblemSecurityErrorReasonBadClientCert();
                mErrorPageContent.description = mErrorPageContent.description.replaceFirst("%s0", host);
                mErrorPageContent.hasSuggestions = false;
                break;
            case WebViewClient.ERROR_CONNECT:
                mErrorPageContent.description = ErrorPageResource.getProblemCannotOpenPageReasonSiteUnreachable();
                mErrorPageContent.description = mErrorPageContent.description.replaceFirst("%s0", host);
                mErrorPageContent.hasSuggestions = true;
                mErrorPageContent.suggestions = getSuggestionForConnectionIssues();
                break;
            case WebViewClient.ERROR_IO:
                mErrorPageContent.description = ErrorPageResource.getProblemConnectionInterruptedReasonDeviceSlept();
                mErrorPageContent.hasSuggestions = false;
                break;
            case WebViewClient.ERROR_TIMEOUT:
                mErrorPageContent.description = ErrorPageResource.getProblemCannotReachSiteReasonTimedOut();
                mErrorPageContent.description = mErrorPageContent.description.replaceFirst("%s0", host);
                mErrorPageContent.hasSuggestions = true;
                mErrorPageContent.suggestions = getSuggestionForConnectionIssues();
                break;
            case WebViewClient.ERROR_REDIRECT_LOOP:
                mErrorPageContent.description = ErrorPageResource.getProblemPageNotWorkingReasonTooManyRedirects();
                mErrorPageContent.description = mErrorPageContent.description.replaceFirst("%s0", host);
                mErrorPageContent.hasSuggestions = true;
                // In this branch the suggestion's link calls the controller's startActivityFromUri
                // with an intent URI whose action opens settings.
                String clearCacheAndCookies = ErrorPageResource.getSuggestionClearCacheAndCookies();
                mErrorPageContent.suggestions = "<ul><li>" + clearCacheAndCookies + "</li></ul>";
                mErrorPageContent.suggestions = mErrorPageContent.suggestions.replaceFirst("%s1", "<a href=\"javascript:window.errorPageController.startActivityFromUri('intent:#Intent;action=com.android.browser.OPEN_SETTINGS;end')\">");
                mErrorPageContent.suggestions = mErrorPageContent.suggestions.replaceFirst("%s2", "</a>");
                break;
            // Both codes share the invalid-URL text, with no host put in, and a single
            // correct-the-URL suggestion.
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
            case WebViewClient.ERROR_BAD_URL:
                mErrorPageContent.description = ErrorPageResource.getProblemCannotOpenPageReasonInvalidUrl();
                mErrorPageContent.hasSuggestions = true;
                String correctUrl = ErrorPageResource.getSuggestionCorrectUrl();
                mErrorPageContent.suggestions = "<ul><li>" + correctUrl + "</li></ul>";
                break;
            case WebViewClient.ERROR_FILE:
                mErrorPageContent.description = ErrorPageResource.getProblemFileNotReadableReasonAccessDenied();
                mErrorPageContent.hasSuggestions = false;
                break;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                mErrorPageContent.description = ErrorPageResource.getProblemFileNotFoundReasonMovedOrDeleted();
                mErrorPageContent.hasSuggestions = false;
                break;
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                // Too many requests is shown as a general server error.
                mErrorPageContent.description = ErrorPageResource.getErrorPageServerError();
                mErrorPageContent.hasSuggestions = false;
                break;
            case WebViewClient.ERROR_UNSAFE_RESOURCE:
                mErrorPageContent.description = ErrorPageResource.getProblemSecurityErrorReasonBadServerCert();
                mErrorPageContent.description = mErrorPageContent.description.replaceFirst("%s0", host);
                mErrorPageContent.hasSuggestions = false;
                break;
            case 403:
                mErrorPageContent.description = ErrorPageResource.getProblemAccessDenied();
                mErrorPageContent.description = mErrorPageContent.description.replaceFirst("%s0", host);
                mErrorPageContent.hasSuggestions = false;
                break;
            case 404:
                mErrorPageContent.description = ErrorPageResource.getProblemPageNotFound();
                mErrorPageContent.description = mErrorPageContent.description.replaceFirst("%s0", host);
                mErrorPageContent.hasSuggestions = false;
                break;
            case 410:
                mErrorPageContent.description = ErrorPageResource.getProblemPageMoved();
                mErrorPageContent.description = mErrorPageContent.description.replaceFirst("%s0", host);
                mErrorPageContent.hasSuggestions = false;
                break;
            case 500:
            case 501:
            case 502:
            case 503:
                mErrorPageContent.description = ErrorPageResource.getProblemServerFault();
                mErrorPageContent.description = mErrorPageContent.description.replaceFirst("%s0", host);
                mErrorPageContent.hasSuggestions = false;
                break;
            case 504:
                mErrorPageContent.description = ErrorPageResource.getProblemGatewayTimedOut();
                mErrorPageContent.description = mErrorPageContent.description.replaceFirst("%s0", host);
                mErrorPageContent.hasSuggestions = false;
                break;
            default:
                // Unknown codes get the site-unreachable text with a single check-connection
                // suggestion, a shorter list than getSuggestionForConnectionIssues builds.
                mErrorPageContent.description = ErrorPageResource.getProblemCannotOpenPageReasonSiteUnreachable();
                mErrorPageContent.description = mErrorPageContent.description.replaceFirst("%s0", host);
                mErrorPageContent.hasSuggestions = true;
                String checkConnection = ErrorPageResource.getSuggestionCheckConnetion();
                mErrorPageContent.suggestions = "<ul><li>" + checkConnection + "</li></ul>";
                break;
        }
        // Set on every path, but getSuggestionBody only uses it when hasSuggestions is true.
        String title = ErrorPageResource.getSuggestionTitle();
        mErrorPageContent.suggestionTitle = "<p>" + title + "</p><br>";

        mErrorPageContent.initialized = true;
    }

    /**
     * Before any content is built, it returns the generic cannot-open-page text. Otherwise it
     * appends the code in brackets: a 404 gives the page-not-found text followed by (404), while a
     * code of 0 adds nothing.
     */
    String getErrorDescription() {
        if (!mErrorPageContent.initialized) {
            return ErrorPageResource.getProblemCannotOpenPage();
        }

        String description = mErrorPageContent.description;
        String errorCode = mErrorPageContent.error == 0 ? "" : ("(" + mErrorPageContent.error + ")");
        return description + errorCode;
    }

    /**
     * Returns the title followed by the list only when the current error has suggestions. Before
     * any content exists, or when there are no suggestions, it returns an empty string.
     */
    String getSuggestionBody() {
        if (!mErrorPageContent.initialized) {
            return "";
        }

        String suggestionBody = "";
        if (mErrorPageContent.hasSuggestions) {
            suggestionBody = mErrorPageContent.suggestionTitle + mErrorPageContent.suggestions;
        }
        return suggestionBody;
    }

    /**
     * Shows reload by default when no content has been built. Otherwise it follows the flag, which
     * the offline no-network path always sets to true.
     */
    boolean shouldShowReloadButton() {
        if (!mErrorPageContent.initialized) {
            return true;
        }
        return mErrorPageContent.hasReloadButton;
    }

    /**
     * The report button stays hidden until content has been built; after that it follows the
     * content's flag.
     */
    boolean shouldShowReportIssueButton(){
        if (!mErrorPageContent.initialized){
            return false;
        }
        return mErrorPageContent.hasReportButton;
    }

    /**
     * Builds a three-item HTML list: check the connection, check the URL, and clear the cache. In
     * the last item, %s1 and %s2 become a link calling startActivityFromUri with a settings intent
     * URI. The host-lookup, connect and timeout branches share this list.
     */
    static String getSuggestionForConnectionIssues() {
        String checkConnection = ErrorPageResource.getSuggestionCheckConnetion();
        String checkUrl = ErrorPageResource.getSuggestionCheckUrl();
        String clearCache = ErrorPageResource.getSuggestionClearCache();
        clearCache = clearCache.replaceFirst("%s1", "<a href=\"javascript:window.errorPageController.startActivityFromUri('intent:#Intent;action=com.android.browser.OPEN_SETTINGS;end')\">");
        clearCache = clearCache.replaceFirst("%s2", "</a>");
        return "<ul><li>" + checkConnection + "</li><li>" + checkUrl + "</li><li>" + clearCache + "</li></ul>";
    }

    /**
     * Builds a three-item list for proxy problems. The wifi and mobile proxy items become links to
     * openWifiSetting and openApnSetting, and the app proxy item is used as it is.
     */
    static String getSuggestionForProxyErrors() {
        String wifiProxy = ErrorPageResource.getSuggestionCheckWifiProxy();
        wifiProxy = wifiProxy.replaceFirst("%s1", "<a href=\"javascript:window.errorPageController.openWifiSetting()\">");
        wifiProxy = wifiProxy.replaceFirst("%s2", "</a>");
        String mobileProxy = ErrorPageResource.getSuggestionCheckMobileProxy();
        mobileProxy = mobileProxy.replaceFirst("%s1", "<a href=\"javascript:window.errorPageController.openApnSetting()\">");
        mobileProxy = mobileProxy.replaceFirst("%s2", "</a>");
        String appProxy = ErrorPageResource.getSuggestionCheckAppProxy();
        return "<ul><li>" + wifiProxy + "</li><li>" + mobileProxy + "</li><li>" + appProxy + "</li></ul>";
    }

    boolean reload() {
        // The && short-circuits, so once the page is no longer shown, false is returned and
        // ErrorPageImpl.reload is not called.
        return mShowing && mErrorPageImpl.reload(mWebView);
    }

    void startActivityFromUri(String uri) {
        // Like the actions below, this is ignored once another page has started. While the page is
        // shown, mWebView is non-null, because showErrorPage sets it before setting mShowing.
        if (mShowing) mErrorPageImpl.startActivityFromUri(mWebView.getContext(), uri);
    }

    void openSettings() {
        if (mShowing) mErrorPageImpl.openSettings(mWebView.getContext());
    }

    void openApnSetting() {
        if (mShowing) mErrorPageImpl.openApnSetting(mWebView.getContext());
    }

    void openWifiSetting() {
        if (mShowing) mErrorPageImpl.openWifiSetting(mWebView.getContext());
    }

    /**
     * Registers the error page resources; only the first call has an effect.
     */
    public static void initErrorPageResource(Context context) {
        // The flag is set before the work below, so even if that work throws, later calls return
        // early.
        if (isInitErrorPageResource) {
            return;
        }
        isInitErrorPageResource = true;
        // Resources come from the context of the first call only; later calls with other contexts
        // do not replace them.
        ErrorPageResource.setResources(context.getResources());
        ErrorPageResource.setErrorPageResources(R.raw.error_page);
        //page
        ErrorPageResource.error_page_title = R.string.error_page_title;
        ErrorPageResource.error_page_no_network = R.string.error_page_no_network;
        ErrorPageResource.error_page_airplane_mode_on = R.string.error_page_airplane_mode_on;
        ErrorPageResource.error_page_network_off = R.string.error_page_network_off;
        ErrorPageResource.error_page_server_error = R.string.error_page_server_error;
        ErrorPageResource.error_page_unknown_error = R.string.error_page_unknown_error;
        ErrorPageResource.error_page_network_hijack = R.string.error_page_network_hijack;

        ErrorPageResource.error_page_mobile = R.string.error_page_mobile;
        ErrorPageResource.error_page_wlan = R.string.error_page_wlan;
        ErrorPageResource.error_page_airplane_mode = R.string.error_page_airplane_mode;
        ErrorPageResource.error_page_reload = R.string.error_page_reload;
        ErrorPageResource.error_page_diagnose = R.string.error_page_diagnose;
        ErrorPageResource.error_page_homepage = R.string.error_page_homepage;
        ErrorPageResource.error_page_safe_network = R.string.error_page_safe_network;
        ErrorPageResource.error_page_diagnose_banner = R.string.error_page_diagnose_banner;
        ErrorPageResource.error_page_diagnosing = R.string.error_page_diagnosing;
        ErrorPageResource.error_page_btn_close = R.string.error_page_btn_close;
        ErrorPageResource.error_page_btn_refresh = R.string.error_page_btn_refresh;
        ErrorPageResource.error_page_btn_report_issue = R.string.error_page_btn_report_issue;

        ErrorPageResource.error_page_diagnose_success = R.string.error_page_diagnose_success;
        ErrorPageResource.error_page_diagnose_timeout = R.string.error_page_diagnose_timeout;
        ErrorPageResource.error_page_diagnose_dns = R.string.error_page_diagnose_dns;
        ErrorPageResource.error_page_diagnose_website = R.string.error_page_diagnose_website;
        ErrorPageResource.error_page_diagnose_protocol = R.string.error_page_diagnose_protocol;
        ErrorPageResource.error_page_diagnose_connection = R.string.error_page_diagnose_connection;
        ErrorPageResource.error_page_diagnose_certificate = R.string.error_page_diagnose_certificate;
        ErrorPageResource.error_page_diagnose_proxy_server = R.string.error_page_diagnose_proxy_server;
        ErrorPageResource.error_page_description_no_connection = R.string.error_page_description_no_connection;
        ErrorPageResource.error_page_problem_network_access_denied = R.string.error_page_problem_network_access_denied;
        //problem
        ErrorPageResource.error_page_problem_cache_miss = R.string.error_page_problem_cache_miss;
        ErrorPageResource.error_page_problem_access_denied = R.string.error_page_problem_access_denied;
        ErrorPageResource.error_page_problem_page_not_found = R.string.error_page_problem_page_not_found;
        ErrorPageResource.error_page_problem_page_moved = R.string.error_page_problem_page_moved;
        ErrorPageResource.error_page_problem_server_fault = R.string.error_page_problem_server_fault;
        ErrorPageResource.error_page_problem_gateway_timed_out = R.string.error_page_problem_gateway_timed_out;
        ErrorPageResource.error_page_problem_cannot_open_page = R.string.error_page_problem_cannot_open_page;
        ErrorPageResource.error_page_problem_cannot_reach_site_reason_timed_out = R.string.error_page_problem_cannot_reach_site_reason_timed_out;
        ErrorPageResource.error_page_problem_cannot_reach_site_reason_name_not_resolved = R.string.error_page_problem_cannot_reach_site_reason_name_not_resolved;
        ErrorPageResource.error_page_problem_cannot_reach_site_reason_name_collision = R.string.error_page_problem_cannot_reach_site_reason_name_collision;
        ErrorPageResource.error_page_problem_cannot_reach_site_reason_reason_invalid_address = R.string.error_page_problem_cannot_reach_site_reason_reason_invalid_address;
        ErrorPageResource.error_page_problem_cannot_reach_site_reason_unsafe_port = R.string.error_page_problem_cannot_reach_site_reason_unsafe_port;
        ErrorPageResource.error_page_problem_cannot_open_page_reason_connection_closed = R.string.error_page_problem_cannot_open_page_reason_connection_closed;
        ErrorPageResource.error_page_problem_cannot_open_page_reason_connection_reset = R.string.error_page_problem_cannot_open_page_reason_connection_reset;
        ErrorPageResource.error_page_problem_cannot_open_page_reason_connection_refused = R.string.error_page_problem_cannot_open_page_reason_connection_refused;
        ErrorPageResource.error_page_problem_cannot_open_page_reason_site_unreachable = R.string.error_page_problem_cannot_open_page_reason_site_unreachable;
        ErrorPageResource.error_page_problem_cannot_open_page_reason_blocked_by_response = R.string.error_page_problem_cannot_open_page_reason_blocked_by_response;
        ErrorPageResource.error_page_problem_cannot_open_page_reason_invalid_url = R.string.error_page_problem_cannot_open_page_reason_invalid_url;
        ErrorPageResource.error_page_problem_cannot_open_page_reason_unsafe_redirect = R.string.error_page_problem_cannot_open_page_reason_unsafe_redirect;
        ErrorPageResource.error_page_problem_no_internet_connection_reason_proxy_error = R.string.error_page_problem_no_internet_connection_reason_proxy_error;

        ErrorPageResource.error_page_problem_file_not_found_reason_moved_or_deleted = R.string.error_page_problem_file_not_found_reason_moved_or_deleted;
        ErrorPageResource.error_page_problem_file_not_readable_reason_access_denied = R.string.error_page_problem_file_not_readable_reason_access_denied;
        ErrorPageResource.error_page_problem_connection_interrupted_reason_device_slept = R.string.error_page_problem_connection_interrupted_reason_device_slept;
        ErrorPageResource.error_page_problem_connection_interrupted_reason_network_changed = R.string.error_page_problem_connection_interrupted_reason_network_changed;
        ErrorPageResource.error_page_problem_page_not_working_reason_too_many_redirects = R.string.error_page_problem_page_not_working_reason_too_many_redirects;
        ErrorPageResource.error_page_problem_page_not_working_reason_empty_response = R.string.error_page_problem_page_not_working_reason_empty_response;
        ErrorPageResource.error_page_problem_page_not_working_reason_invalid_response = R.string.error_page_problem_page_not_working_reason_invalid_response;
        ErrorPageResource.error_page_problem_page_not_working_reason_connection_closed = R.string.error_page_problem_page_not_working_reason_connection_closed;
        ErrorPageResource.error_page_problem_security_error_reason_invalid_response = R.string.error_page_problem_security_error_reason_invalid_response;
        ErrorPageResource.error_page_problem_security_error_reason_bad_client_cert = R.string.error_page_problem_security_error_reason_bad_client_cert;
        ErrorPageResource.error_page_problem_security_error_reason_bad_server_cert = R.string.error_page_problem_security_error_reason_bad_server_cert;
        ErrorPageResource.error_page_problem_security_error_reason_unsupported_protocol = R.string.error_page_problem_security_error_reason_unsupported_protocol;
        //suggestion
        ErrorPageResource.error_page_suggestion_title = R.string.error_page_suggestion_title;
        ErrorPageResource.error_page_suggestion_check_connetion = R.string.error_page_suggestion_check_connetion;
        ErrorPageResource.error_page_suggestion_check_url = R.string.error_page_suggestion_check_url;
        // Both clear-cache suggestions take the no_invoke variants of their strings.
        ErrorPageResource.error_page_suggestion_clear_cache = R.string.error_page_suggestion_clear_cache_no_invoke;
        ErrorPageResource.error_page_suggestion_contact_admin = R.string.error_page_suggestion_contact_admin;
        ErrorPageResource.error_page_suggestion_grant_permission = R.string.error_page_suggestion_grant_permission;
        ErrorPageResource.error_page_suggestion_check_wifi_proxy = R.string.error_page_suggestion_check_wifi_proxy;
        ErrorPageResource.error_page_suggestion_check_mobile_proxy = R.string.error_page_suggestion_check_mobile_proxy;
        ErrorPageResource.error_page_suggestion_check_app_proxy = R.string.error_page_suggestion_check_app_proxy;
        ErrorPageResource.error_page_suggestion_clear_cache_and_cookies = R.string.error_page_suggestion_clear_cache_and_cookies_no_invoke;
        ErrorPageResource.error_page_suggestion_correct_url = R.string.error_page_suggestion_correct_url;
        ErrorPageResource.error_page_suggestion_connect_and_retry = R.string.error_page_suggestion_connect_and_retry;
    }

    /**
     * Returns false for the eight listed codes, which hides the reload button, and true for every
     * other value, including HTTP codes such as 404 and codes the switch does not know.
     */
    static boolean isReloadableNetError(int errorCode) {
        switch (errorCode) {
        case -5:
        case -4:
        case -3:
        case -16:
        case -14:
        case -12:
        case -11:
        case -10:
            return false;
        default:
            return true;
        }
    }

    /**
     * True only for host-lookup, connect and timeout errors; for these codes updatePageContent
     * checks the network before choosing text.
     */
    boolean isOfflineError(int errorCode) {
        if ((errorCode == WebViewClient.ERROR_HOST_LOOKUP) ||
                (errorCode == WebViewClient.ERROR_CONNECT) ||
                (errorCode == WebViewClient.ERROR_TIMEOUT)) {
            return true;
        } else {
            return false;
        }
    }
}
