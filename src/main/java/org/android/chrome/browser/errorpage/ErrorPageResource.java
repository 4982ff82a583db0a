/*
 * Holds the localized text and the page template of the network error page in static state that
 * callers configure first. setResources supplies the Resources object and a fresh cache,
 * setErrorPageResources picks the raw template, and the public int fields carry string resource
 * ids, which each getter passes to Resources.getString. getErrorPageJs returns the override string
 * when one is set. Otherwise it reads the raw template through a cache of soft references and
 * fills its {{...}} placeholders with localized strings. No getter checks whether setup is done,
 * so setResources must run before any getter is called.
 */
package org.android.chrome.browser.errorpage;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Resources for network error page
 */
public class ErrorPageResource {
    /**
     * Source of every localized string and of the raw template. Each getter reads it, so it must
     * be set before the first call or the getter throws a NullPointerException.
     */
    private static Resources sResources;
    /**
     * Raw resource id of the template that getErrorPageJs loads. It keeps the int default until
     * setErrorPageResources assigns it.
     */
    private static int sRawLoadError;
    /**
     * When non-empty, this string replaces the whole generated page. Null or an empty string falls
     * back to the template.
     */
    private static String sLoadErrorOverride;
    /**
     * Maps a resource id to its loaded text. Soft references let the garbage collector drop
     * entries under memory pressure, and getResource then reloads them. Only setResources creates
     * the map, so it is null before that call.
     */
    private static SparseArray<SoftReference<String>> sResourceCache;

    /**
     * Selectors for getResource: TYPE_STRING loads through getString and TYPE_RAW reads a raw
     * file.
     */
    private static final int TYPE_STRING = 0;
    private static final int TYPE_RAW = 1;

    /**
     * Each call also replaces the cache, so text cached from an earlier Resources object is read
     * afresh.
     */
    public static void setResources(Resources r) {
        sResources = r;
        sResourceCache = new SparseArray<SoftReference<String>>();
    }

    /**
     * Changing the id does not clear the cache. Entries are keyed by id, so a new id simply
     * misses.
     */
    public static void setErrorPageResources(int loadErrorRawResourcesId) {
        sRawLoadError = loadErrorRawResourcesId;
    }

    /**
     * Passing null or an empty string switches the override off again, because getErrorPageJs
     * tests it with TextUtils.isEmpty.
     */
    public static void setErrorPageOverrideString(String dur) {
        sLoadErrorOverride = dur;
    }

    /**
     * Builds the page text on every call from the cached template. Only the raw template is
     * cached, not the filled result, so each call repeats the replacements and uses the current
     * values of the id fields.
     */
    public static String getErrorPageJs() {
        if (!TextUtils.isEmpty(sLoadErrorOverride)) {
            return sLoadErrorOverride;
        }

        // String.replace swaps every occurrence of a placeholder, so a token such as {{reload}}
        // may appear several times in the template. A token with no match is left alone. A
        // template that failed to load arrives as an empty string and stays empty through every
        // replace. Token and id names do not always match: {{openNetwork}} takes error_page_mobile
        // and {{btnReload}} takes error_page_btn_refresh.
        return getResource(sRawLoadError, TYPE_RAW)
                .replace("{{title}}", sResources.getString(error_page_title))
                .replace("{{airPlaneModeOn}}", sResources.getString(error_page_airplane_mode_on))
                .replace("{{noNetwork}}", sResources.getString(error_page_no_network))
                .replace("{{networkOff}}", sResources.getString(error_page_network_off))
                .replace("{{serverError}}", sResources.getString(error_page_server_error))
                .replace("{{unknownError}}", sResources.getString(error_page_unknown_error))
                .replace("{{networkHijack}}", sResources.getString(error_page_network_hijack))
                .replace("{{openNetwork}}", sResources.getString(error_page_mobile))
                .replace("{{openWifi}}", sResources.getString(error_page_wlan))
                .replace("{{closeAirPlaneMode}}", sResources.getString(error_page_airplane_mode))
                .replace("{{reload}}", sResources.getString(error_page_reload))
                .replace("{{homePage}}", sResources.getString(error_page_homepage))
                .replace("{{safeNetwork}}", sResources.getString(error_page_safe_network))
                .replace("{{diagnose}}", sResources.getString(error_page_diagnose))
                .replace("{{diagnoseBanner}}", sResources.getString(error_page_diagnose_banner))
                .replace("{{diagnoseIng}}", sResources.getString(error_page_diagnosing))
                .replace("{{btnClose}}", sResources.getString(error_page_btn_close))
                .replace("{{btnReload}}", sResources.getString(error_page_btn_refresh))
                .replace("{{reportIssue}}", sResources.getString(error_page_btn_report_issue));
    }

    /**
     * This reads the same id as the {{serverError}} placeholder, so both paths show the same text.
     */
    public static String getErrorPageServerError() {
        return sResources.getString(error_page_server_error);
    }

    /**
     * String resource ids for the template placeholders. They are public and mutable, and this
     * class only reads them, so callers must store the ids before any text is requested.
     */
    public static int error_page_title;
    public static int error_page_airplane_mode_on;
    public static int error_page_airplane_mode;
    public static int error_page_wlan;
    public static int error_page_mobile;
    public static int error_page_reload;
    public static int error_page_homepage;
    public static int error_page_no_network;
    public static int error_page_network_off;
    public static int error_page_network_hijack;
    public static int error_page_safe_network;
    public static int error_page_diagnose;
    public static int error_page_diagnose_banner;
    public static int error_page_diagnosing;
    public static int error_page_btn_refresh;
    public static int error_page_btn_close;
    public static int error_page_btn_report_issue;

    /**
     * Ids for the problem descriptions. Each is read by the getter of the matching name below,
     * which returns sResources.getString for it.
     */
    public static int error_page_description_no_connection;
    public static int error_page_problem_network_access_denied;
    public static int error_page_problem_cache_miss;
    public static int error_page_problem_access_denied;
    public static int error_page_problem_page_not_found;
    public static int error_page_problem_page_moved;
    public static int error_page_problem_server_fault;
    public static int error_page_problem_gateway_timed_out;
    public static int error_page_problem_cannot_open_page;
    public static int error_page_problem_cannot_reach_site_reason_timed_out;
    public static int error_page_problem_cannot_reach_site_reason_name_not_resolved;
    public static int error_page_problem_cannot_reach_site_reason_name_collision;
    public static int error_page_problem_cannot_reach_site_reason_reason_invalid_address;
    public static int error_page_problem_cannot_reach_site_reason_unsafe_port;
    public static int error_page_problem_cannot_open_page_reason_connection_closed;
    public static int error_page_problem_cannot_open_page_reason_connection_reset;
    public static int error_page_problem_cannot_open_page_reason_connection_refused;
    public static int error_page_problem_cannot_open_page_reason_site_unreachable;
    public static int error_page_problem_cannot_open_page_reason_blocked_by_response;
    public static int error_page_problem_cannot_open_page_reason_invalid_url;
    public static int error_page_problem_cannot_open_page_reason_unsafe_redirect;
    public static int error_page_problem_no_internet_connection_reason_proxy_error;
    public static int error_page_problem_file_not_found_reason_moved_or_deleted;
    public static int error_page_problem_file_not_readable_reason_access_denied;
    public static int error_page_problem_connection_interrupted_reason_device_slept;
    public static int error_page_problem_connection_interrupted_reason_network_changed;
    public static int error_page_problem_page_not_working_reason_too_many_redirects;
    public static int error_page_problem_page_not_working_reason_empty_response;
    public static int error_page_problem_page_not_working_reason_invalid_response;
    public static int error_page_problem_page_not_working_reason_connection_closed;
    public static int error_page_problem_security_error_reason_invalid_response;
    public static int error_page_problem_security_error_reason_bad_client_cert;
    public static int error_page_problem_security_error_reason_bad_server_cert;
    public static int error_page_problem_security_error_reason_unsupported_protocol;

    /**
     * Like every getter below, this bypasses the cache and reads its id field at call time, so a
     * field changed later takes effect on the next call.
     */
    public static String getDescriptionNoConnection() {
        return sResources.getString(error_page_description_no_connection);
    }

    public static String getProblemNetworkAccessDenied() {
        return sResources.getString(error_page_problem_network_access_denied);
    }

    public static String getProblemCacheMiss() {
        return sResources.getString(error_page_problem_cache_miss);
    }

    public static String getProblemAccessDenied() {
        return sResources.getString(error_page_problem_access_denied);
    }

    public static String getProblemPageNotFound() {
        return sResources.getString(error_page_problem_page_not_found);
    }

    public static String getProblemPageMoved() {
        return sResources.getString(error_page_problem_page_moved);
    }

    public static String getProblemServerFault() {
        return sResources.getString(error_page_problem_server_fault);
    }

    public static String getProblemGatewayTimedOut() {
        return sResources.getString(error_page_problem_gateway_timed_out);
    }

    public static String getProblemCannotOpenPage() {
        return sResources.getString(error_page_problem_cannot_open_page);
    }

    public static String getProblemCannotReachSiteReasonTimedOut() {
        return sResources.getString(error_page_problem_cannot_reach_site_reason_timed_out);
    }

    public static String getProblemCannotReachSiteReasonNameNotResolved() {
        return sResources.getString(error_page_problem_cannot_reach_site_reason_name_not_resolved);
    }

    public static String getProblemCannotReachSiteReasonNameCollision() {
        return sResources.getString(error_page_problem_cannot_reach_site_reason_name_collision);
    }

    public static String getProblemCannotReachSiteReasonInvalidAddress() {
        return sResources.getString(error_page_problem_cannot_reach_site_reason_reason_invalid_address);
    }

    public static String getProblemCannotReachSiteReasonUnsafePort() {
        return sResources.getString(error_page_problem_cannot_reach_site_reason_unsafe_port);
    }

    public static String getProblemCannotOpenPageReasonConnectionClosed() {
        return sResources.getString(error_page_problem_cannot_open_page_reason_connection_closed);
    }

    public static String getProblemCannotOpenPageReasonConnectionReset() {
        return sResources.getString(error_page_problem_cannot_open_page_reason_connection_reset);
    }

    public static String getProblemCannotOpenPageReasonConnectionRefused() {
        return sResources.getString(error_page_problem_cannot_open_page_reason_connection_refused);
    }

    public static String getProblemCannotOpenPageReasonSiteUnreachable() {
        return sResources.getString(error_page_problem_cannot_open_page_reason_site_unreachable);
    }

    public static String getProblemCannotOpenPageReasonBlockedByResponse() {
        return sResources.getString(error_page_problem_cannot_open_page_reason_blocked_by_response);
    }

    public static String getProblemCannotOpenPageReasonInvalidUrl() {
        return sResources.getString(error_page_problem_cannot_open_page_reason_invalid_url);
    }

    public static String getProblemCannotOpenPageReasonUnsafeRedirect() {
        return sResources.getString(error_page_problem_cannot_open_page_reason_unsafe_redirect);
    }

    public static String getProblemNoInternetConnectionReasonProxyError() {
        return sResources.getString(error_page_problem_no_internet_connection_reason_proxy_error);
    }

    public static String getProblemFileNotFoundReasonMovedOrDeleted() {
        return sResources.getString(error_page_problem_file_not_found_reason_moved_or_deleted);
    }

    public static String getProblemFileNotReadableReasonAccessDenied() {
        return sResources.getString(error_page_problem_file_not_readable_reason_access_denied);
    }

    public static String getProblemConnectionInterruptedReasonDeviceSlept() {
        return sResources.getString(error_page_problem_connection_interrupted_reason_device_slept);
    }

    public static String getProblemConnectionInterruptedReasonNetworkChaged() {
        return sResources.getString(error_page_problem_connection_interrupted_reason_network_changed);
    }

    public static String getProblemPageNotWorkingReasonTooManyRedirects() {
        return sResources.getString(error_page_problem_page_not_working_reason_too_many_redirects);
    }

    public static String getProblemPageNotWorkingReasonEmptyResponse() {
        return sResources.getString(error_page_problem_page_not_working_reason_empty_response);
    }

    public static String getProblemPageNotWorkingReasonInvalidResponse() {
        return sResources.getString(error_page_problem_page_not_working_reason_invalid_response);
    }

    public static String getProblemPageNotWorkingReasonConnectionClosed() {
        return sResources.getString(error_page_problem_page_not_working_reason_connection_closed);
    }

    public static String getProblemSecurityErrorReasonInvalidResponse() {
        return sResources.getString(error_page_problem_security_error_reason_invalid_response);
    }

    public static String getProblemSecurityErrorReasonBadClientCert() {
        return sResources.getString(error_page_problem_security_error_reason_bad_client_cert);
    }

    public static String getProblemSecurityErrorReasonBadServerCert() {
        return sResources.getString(error_page_problem_security_error_reason_bad_server_cert);
    }

    public static String getProblemSecurityErrorReasonUnsupportedProtocol() {
        return sResources.getString(error_page_problem_security_error_reason_unsupported_protocol);
    }

    /**
     * Ids for suggestion texts, each read by the getSuggestion method of the matching name below.
     */
    public static int error_page_suggestion_title;
    public static int error_page_suggestion_check_connetion;
    public static int error_page_suggestion_check_url;
    public static int error_page_suggestion_clear_cache;
    public static int error_page_suggestion_contact_admin;
    public static int error_page_suggestion_grant_permission;
    public static int error_page_suggestion_check_wifi_proxy;
    public static int error_page_suggestion_check_mobile_proxy;
    public static int error_page_suggestion_check_app_proxy;
    public static int error_page_suggestion_clear_cache_and_cookies;
    public static int error_page_suggestion_correct_url;
    public static int error_page_suggestion_connect_and_retry;

    /**
     * Ids for diagnosis results, each read by the getDiagnose method of the matching name below.
     */
    public static int error_page_diagnose_success;
    public static int error_page_diagnose_timeout;
    public static int error_page_diagnose_dns;
    public static int error_page_diagnose_website;
    public static int error_page_diagnose_protocol;
    public static int error_page_diagnose_connection;
    public static int error_page_diagnose_certificate;
    public static int error_page_diagnose_proxy_server;
    /**
     * Unlike the diagnose ids above, these two fill {{serverError}} and {{unknownError}} in the
     * template. error_page_server_error is also returned by getErrorPageServerError.
     */
    public static int error_page_server_error;
    public static int error_page_unknown_error;

    /**
     * These suggestion getters return sResources.getString for their own id field and do not go
     * through the cache.
     */
    public static String getSuggestionTitle() {
        return sResources.getString(error_page_suggestion_title);
    }

    public static String getSuggestionCheckConnetion() {
        return sResources.getString(error_page_suggestion_check_connetion);
    }

    public static String getSuggestionCheckUrl() {
        return sResources.getString(error_page_suggestion_check_url);
    }

    public static String getSuggestionClearCache() {
        return sResources.getString(error_page_suggestion_clear_cache);
    }

    public static String getSuggestionContactAdmin() {
        return sResources.getString(error_page_suggestion_contact_admin);
    }

    public static String getSuggestionGrantPermission() {
        return sResources.getString(error_page_suggestion_grant_permission);
    }

    public static String getSuggestionCheckWifiProxy() {
        return sResources.getString(error_page_suggestion_check_wifi_proxy);
    }

    public static String getSuggestionCheckMobileProxy() {
        return sResources.getString(error_page_suggestion_check_mobile_proxy);
    }

    public static String getSuggestionCheckAppProxy() {
        return sResources.getString(error_page_suggestion_check_app_proxy);
    }

    public static String getSuggestionClearCacheAndCookies() {
        return sResources.getString(error_page_suggestion_clear_cache_and_cookies);
    }

    public static String getSuggestionCorrectUrl() {
        return sResources.getString(error_page_suggestion_correct_url);
    }

    public static String getSuggestionConnectAndRetry() {
        return sResources.getString(error_page_suggestion_connect_and_retry);
    }
    /**
     * The one-line diagnose getters behave like those above: each makes a direct getString call on
     * the current id, with no caching.
     */
    public static String getDiagnoseSuccess() { return sResources.getString(error_page_diagnose_success); }

    public static String getDiagnoseTimeout() { return sResources.getString(error_page_diagnose_timeout); }

    public static String getDiagnoseDNS() { return sResources.getString(error_page_diagnose_dns); }

    public static String getDiagnoseWebsite() { return sResources.getString(error_page_diagnose_website); }

    public static String getDiagnoseProtocol() { return sResources.getString(error_page_diagnose_protocol); }

    public static String getDiagnoseConnection() { return sResources.getString(error_page_diagnose_connection); }

    public static String getDiagnoseCertificate() { return sResources.getString(error_page_diagnose_certificate); }

    public static String getDiagnoseProxyServer() { return sResources.getString(error_page_diagnose_proxy_server); }

    /**
     * Returns the text for id, loading it on a cache miss with the loader that type selects. A
     * cleared or absent soft reference counts as a miss; for example, after memory pressure the
     * template is read from the raw file again and stored anew. The cache is keyed by id alone, so
     * asking for the same id with another type returns the text cached under the first type.
     */
    private static String getResource(int id, int type) {
        SoftReference<String> reference = sResourceCache.get(id);
        // reference.get() returns null once the collector has cleared the entry, which sends
        // control into the load below.
        String resource = reference == null ? null : reference.get();
        if (resource == null) {
            switch (type) {
                case TYPE_STRING:
                    resource = sResources.getString(id);
                    break;
                case TYPE_RAW:
                    resource = getRawFileResourceContent(id);
                    break;
                // An unknown type throws before anything is stored in the cache.
                default:
                    throw new IllegalArgumentException("Unknown resource type");
            }
            // A failed raw read stores the empty string as well. It is not retried until the soft
            // reference is cleared or setResources replaces the cache.
            sResourceCache.put(id, new SoftReference<String>(resource));
        }
        return resource;
    }

    /**
     * Reads a raw resource fully into one String. A missing resource or an empty file yields the
     * empty string instead of an exception.
     */
    private static String getRawFileResourceContent(int resourceId) {
        InputStreamReader inputStreamReader = null;
        try {
            // An InputStreamReader built without a charset decodes with the platform default
            // charset.
            inputStreamReader = new InputStreamReader(sResources.openRawResource(resourceId));
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token. On an empty stream there is no token and next() throws
            // NoSuchElementException.
            return new Scanner(inputStreamReader).useDelimiter("\\A").next();
        } catch (Resources.NotFoundException e) {
            return "";
        } catch (NoSuchElementException e) {
            return "";
        } finally {
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (IOException ioe) {
                // Ignore
            }
        }
    }
}
