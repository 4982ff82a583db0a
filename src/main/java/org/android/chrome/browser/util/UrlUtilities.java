package org.android.chrome.browser.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import calvovia.common.util.UrlPatterns;
import calvovia.common2.utils.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.android.base.CollectionUtil;
import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.search.SearchEngine;

/**
 * A class to handle URL parsing/manipulation.
 */
public class UrlUtilities {
    private static final String TAG = "UrlUtilities";

    private static final HashSet<String> ACCEPTED_SCHEMES = CollectionUtil.newHashSet(
            "about", "data", "file", "http", "https", "inline", "javascript");
    private static final HashSet<String> DOWNLOADABLE_SCHEMES =
            CollectionUtil.newHashSet("data", "filesystem", "http", "https", "blob", "file");
    private static final HashSet<String> INTERNAL_SCHEMES =
            CollectionUtil.newHashSet("chrome", "chrome-native", "about");
    private static final String TEL_URL_PREFIX = "tel:";

    // Valid URL schemes that can be used as mapped URL for URL fallback.
    // Intent scheme is not included as there is already a separated flow for intent fallback url.
    private static final HashSet<String> FALLBACK_VALID_SCHEMES =
            CollectionUtil.newHashSet("http", "https");

    private static final Pattern DNS_HOSTNAME_PATTERN = Pattern.compile("^[\\w\\.-]*$");
    private static final Pattern JAVA_PACKAGE_NAME_PATTERN = Pattern.compile("^[\\w\\.-]*$");
    private static final Pattern ANDROID_COMPONENT_NAME_PATTERN = Pattern.compile("^[\\w\\./-]*$");
    private static final Pattern URL_SCHEME_PATTERN = Pattern.compile("^[a-zA-Z]+$");

    public static boolean isTelScheme(String url) {
        return url != null && url.startsWith(TEL_URL_PREFIX);
    }

    public static String getTelNumber(String url) {
        return url.split(":", -1)[1];
    }

    /**
     * Checks if the URL's scheme is for an accepted type.
     * @param uri The URL object to check.
     * @return Whether the scheme is accepted.
     */
    public static boolean isAcceptedScheme(URI uri) {
        return ACCEPTED_SCHEMES.contains(uri.getScheme());
    }

    /**
     * Checks if the URL's scheme is for an accepted type.
     * @param url The URL to check.
     * @return Whether the scheme is accepted.
     */
    public static boolean isAcceptedScheme(String url) {
        try {
            URI uri = new URI(url);
            return isAcceptedScheme(uri);
        } catch (URISyntaxException ex) {
            return false;
        }
    }

    /**
     * Checks if the URL's scheme is valid for a intent fallback URL.
     * @param uri The URL object to check.
     */
    public static boolean isValidForIntentFallbackNavigation(URI uri) {
        return FALLBACK_VALID_SCHEMES.contains(uri.getScheme());
    }

    public static boolean isValidForIntentFallbackNavigation(String url) {
        try {
            URI uri = new URI(url);
            return isValidForIntentFallbackNavigation(uri);
        } catch (URISyntaxException ex) {
            return false;
        }
    }

    /**
     * Checks if the URL's scheme is for a downloadable type.
     * @param uri The URL object to check.
     * @return Whether the scheme is downloadable.
     */
    public static boolean isDownloadableScheme(URI uri) {
        return DOWNLOADABLE_SCHEMES.contains(uri.getScheme());
    }

    /**
     * Checks if the URL's scheme is for a downloadable type.
     * @param url The URL to check.
     * @return Whether the scheme is downloadable.
     */
    public static boolean isDownloadableScheme(String url) {
        try {
            URI uri = new URI(url);
            return isDownloadableScheme(uri);
        } catch (URISyntaxException ex) {
            return false;
        }
    }

    /**
     * Checks if the URL's scheme is for an internal Chrome scheme.
     * @param uri The URL object to check.
     * @return Whether the scheme is for an internal scheme.
     */
    public static boolean isInternalScheme(URI uri) {
        return INTERNAL_SCHEMES.contains(uri.getScheme());
    }

    /**
     * Checks whether or not a URL is formatted as an Intent URL.
     */
    public static boolean validateIntentUrl(String url) {
        if (url == null) {
            Log.d(TAG, "url was null");
            return false;
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException urise) {
            if (url.indexOf("intent:#Intent;") == 0) return validateIntentUrl(
                    url.replace("intent:#Intent;", "intent://foo/#Intent;"));
            return false;
        }

        String scheme = uri.getScheme();
        if (scheme == null || !scheme.equals("intent")) {
            Log.d(TAG, "scheme was not 'intent'");
            return false;
        }

        // The host can be a DNS host or an android package.
        String host = uri.getHost();
        if (host == null) return false;
        if (!DNS_HOSTNAME_PATTERN.matcher(host).matches()) {
            Log.d(TAG, "hostname did not match DNS_HOSTNAME_PATTERN");
            return false;
        }

        String path = uri.getPath();
        if (path == null || (!path.isEmpty() && !path.equals("/"))) {
            Log.d(TAG, "path was null or not \"/\"");
            return false;
        }

        // The URL must contain a '#' that is not its last character.
        int location = url.indexOf('#');
        if (-1 == location || location == url.length() - 1) {
            Log.d(TAG, "Could not find '#'");
            return false;
        }

        // The raw fragment, once decoded, must equal the fragment parsed by java.net.URI.
        String encodedFragment = url.substring(url.indexOf('#') + 1);
        try {
            String fragment = uri.getFragment();
            if (fragment == null) {
                Log.d(TAG, "Could not get fragment from parsed URL");
                return false;
            }
            String decodedEncodedFragment = URLDecoder.decode(encodedFragment, "UTF-8");
            if (!decodedEncodedFragment.equals(fragment)) {
                Log.d(TAG, "Parsed fragment does not equal lexed fragment");
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.toString());
            return false;
        }

        // Verify in the same way that Intent.parseUrl() does.
        String[] splits = encodedFragment.split(";");
        int idx = 1;
        if (splits.length < 3 || !splits[0].equals("Intent") || !splits[splits.length - 1].equals("end")) {
            Log.d(TAG, "Invalid fragment (not enough parts, lacking Intent, or lacking end)");
            return false;
        }

        boolean verifiedSchemeOrPackage = false;
        boolean verifiedPackage = false;
        boolean verifiedAction = false;
        boolean verifiedCategory = false;
        boolean verifiedComponent = false;
        for (; idx < splits.length - 1; idx++) {
            String[] parts = splits[idx].split("=");
            if (2 != parts.length) return false;

            Matcher javaNameMatch = JAVA_PACKAGE_NAME_PATTERN.matcher(parts[1]);
            if (parts[0].equals("package")) {
                if (verifiedPackage || !javaNameMatch.matches()) return false;
                verifiedPackage = true;
            } else if (parts[0].equals("action")) {
                if (verifiedAction || !javaNameMatch.matches()) return false;
                verifiedAction = true;
            } else if (parts[0].equals("category")) {
                if (verifiedCategory || !javaNameMatch.matches()) return false;
                verifiedCategory = true;
            } else if (parts[0].equals("component")) {
                Matcher componentMatch = ANDROID_COMPONENT_NAME_PATTERN.matcher(parts[1]);
                if (verifiedComponent || !componentMatch.matches()) return false;
                verifiedComponent = true;
            } else if (parts[0].equals("scheme")) {
                if (verifiedSchemeOrPackage) return false;
                if (!URL_SCHEME_PATTERN.matcher(parts[1]).matches()) return false;
                verifiedSchemeOrPackage = true;
            }
        }

        return true;
    }

    public static boolean isMailUrl(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase().startsWith("mailto:");
    }

    public static boolean isMapUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("geo:");
    }

    public static String smartUrlFilter(String url) {
        return smartUrlFilter(url, true);
    }

    public static String smartUrlFilter(String url, boolean convertKeywords) {
        String inUrl = url.trim();
        boolean hasSpace = inUrl.indexOf(' ') != -1;
        String lcUrl = inUrl.toLowerCase();

        Matcher matcher = UrlPatterns.WEB_URL.matcher(lcUrl);
        if (matcher.matches() && !UrlUtils.ACCEPTED_URI_SCHEMA.matcher(inUrl).matches()) {
            // force scheme to be HTTP for WEB_URL matches
            inUrl = "http://" + inUrl;
        }
        matcher = UrlUtils.ACCEPTED_URI_SCHEMA.matcher(inUrl);
        if (matcher.matches()) {
            // force scheme to lower-case
            String scheme = matcher.group(1);
            String lcScheme = scheme.toLowerCase();
            if (!lcScheme.equals(scheme)) {
                inUrl = lcScheme + matcher.group(2);
            }

            // Check the inputURL for any space characters
            if (hasSpace && UrlPatterns.WEB_URL.matcher(inUrl).matches()) {
                // If there are space characters convert all space characters to
                // %20 character
                inUrl = inUrl.replace(" ", "%20");
            }
            return inUrl;
        }
        if (!hasSpace) {
            matcher = UrlPatterns.WEB_URL.matcher(lcUrl);
            if (matcher.matches()) {
                Uri uri = Uri.parse(URLUtil.guessUrl(inUrl));
                String host = uri.getHost().toLowerCase();
                // lower case all domain part for domains
                return uri.getScheme().toString() + "://" + host
                        + uri.toString().substring(host.length() + uri.getScheme().length() + 3);
            }
        }
        if (convertKeywords) {
            url = composeSearchUrl(inUrl);
            if (url != null) {
                inUrl = url;
            }
        } else {
            return null;
        }
        return inUrl;
    }

    /**
     * Returns search URL for the query, or null if no search engine is set.
     */
    public static String composeSearchUrl(String inUrl) {
        SearchEngine searchEngine = BrowserSettings.getInstance().getSearchEngine();
        if (searchEngine == null) return null;
        return searchEngine.getSearchUriForQuery(inUrl);
    }
}
