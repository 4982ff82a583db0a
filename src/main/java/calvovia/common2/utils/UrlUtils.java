/*
 * Normalizes and classifies URL strings: smartUrlFilter turns input into a navigable URL or,
 * failing that, a search URL from Common.composeSearchUrl, while fixUrl repairs scheme case and
 * missing slashes. The classification helpers isSearchUri and isSearch run fixUrl first and then
 * test the result against ACCEPTED_URI_SCHEMA and the UrlPatterns web-address patterns. Other
 * helpers extract or trim parts of a URL: the host, the scheme prefix, a key's value from an
 * &-separated string, a display origin or a path scope. All members are static and the class
 * cannot be instantiated.
 */
package calvovia.common2.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import calvovia.common.util.UrlPatterns;
import calvovia.common2.app.Common;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils{

    private UrlUtils() {}

    /**
     * Group 1 captures the scheme with its separator and group 2 the rest; http, https, file and
     * content need ://, while inline, data, about and javascript need only a colon, and (?i) makes
     * the scheme case-insensitive.
     */
    public static final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile(
            "(?i)((?:http|https|file|content):\\/\\/|(?:inline|data|about|javascript):)(.*)");

    public static final String SCHEME_SEPERATOR = "://";

    private static final Pattern STRIP_URL_PATTERN =
            Pattern.compile("^(?:http|https)://(.*?)/?$");


    /**
     * Input that is not an http or https URL is returned unchanged, and null stays null.
     */
    public static String stripUrl(String url) {
        if (url == null) return null;
        Matcher m = STRIP_URL_PATTERN.matcher(url);
        if (m.matches()) {
            return m.group(1);
        } else {
            return url;
        }
    }

    public static String smartUrlFilter(Uri inUri) {
        if (inUri != null) {
            return smartUrlFilter(inUri.toString());
        }
        return null;
    }

    public static String smartUrlFilter(String url) {
        return smartUrlFilter(url, true);
    }

    /**
     * url must be non-null. Returns a URL, a search URL, the trimmed input when no search URL can
     * be composed, or null when defaultToSearch is false and nothing matched.
     */
    public static String smartUrlFilter(String url, boolean defaultToSearch) {
        String inUrl = url.trim();
        // Spaces are recorded before any rewriting because they later decide between %20 encoding
        // and falling through to search.
        boolean hasSpace = inUrl.indexOf(' ') != -1;

        // web addresses without a scheme default to http
        if (UrlPatterns.WEB_URL.matcher(inUrl.toLowerCase()).matches()
                && !ACCEPTED_URI_SCHEMA.matcher(inUrl).matches()) {
            inUrl = "http://" + inUrl;
        }

        Matcher matcher = ACCEPTED_URI_SCHEMA.matcher(inUrl);
        if (matcher.matches()) {
            String scheme = matcher.group(1);
            String lcScheme = scheme.toLowerCase();
            if (!lcScheme.equals(scheme)) {
                inUrl = lcScheme + matcher.group(2);
            }
            if (hasSpace && UrlPatterns.WEB_URL.matcher(inUrl).matches()) {
                // Spaces are percent-encoded only when the whole string is still a web URL; any
                // other scheme-bearing string with spaces is returned as is.
                inUrl = inUrl.replace(" ", "%20");
            }
            return inUrl;
        }
        if (!hasSpace) {
            if(UrlPatterns.WEB_URL.matcher(inUrl.toLowerCase()).matches()) {
                Uri uri = Uri.parse(URLUtil.guessUrl(inUrl));
                String host = uri.getHost().toLowerCase();
                inUrl = uri.getScheme().toString() + SCHEME_SEPERATOR + host + uri.toString().substring(
                        uri.getScheme().length() + SCHEME_SEPERATOR.length() + host.length());
                return inUrl;
            }
        }

        if (defaultToSearch) {
            // Text that is neither a URL nor a space-free web address becomes a search query.
            String url1 = composeSearchUrl(inUrl);
            return (url1 == null ? inUrl : url1);
        }
        return null;
    }

    public static String fixUrl(String inUrl) {
        // Lower-case the scheme if it contains upper-case letters
        int colon = inUrl.indexOf(':');
        boolean allLower = true;
        // The loop stops at the first non-letter, so A1: is left alone; only an all-letter scheme
        // with some upper case is lowered, e.g. HTTP:foo becomes http:foo.
        for (int index = 0; index < colon; index++) {
            char ch = inUrl.charAt(index);
            if (!Character.isLetter(ch)) {
                break;
            }
            allLower &= Character.isLowerCase(ch);
            if (index == colon - 1 && !allLower) {
                inUrl = inUrl.substring(0, colon).toLowerCase()
                        + inUrl.substring(colon);
            }
        }
        if (inUrl.startsWith("http://") || inUrl.startsWith("https://")) return inUrl;
        if (inUrl.startsWith("http:") ||
                inUrl.startsWith("https:")) {
            if (inUrl.startsWith("http:/") || inUrl.startsWith("https:/")) {
                inUrl = inUrl.replaceFirst("/", "//");
            } else inUrl = inUrl.replaceFirst(":", "://");
        }
        return inUrl;
    }

    public static String discardQueryPart(String url) {
        if (TextUtils.isEmpty(url)) return null;
        final int position = url.indexOf('?', url.indexOf(":"));
        if (position != -1) {
            return url.substring(0, position);
        }
        return url;
    }

    public static boolean isSearchUri(String queryOrUrl) {
        if (TextUtils.isEmpty(queryOrUrl)) return false;
        String query = fixUrl(queryOrUrl).trim();
        if (TextUtils.isEmpty(query)) return false;

        final String lcQuery = query.toLowerCase();
        // Counts as a search only when neither the lower-cased nor the original string matches any
        // web URL, scheme, domain or host pattern.
        if (!UrlPatterns.WEB_URL.matcher(lcQuery).matches()
                && !ACCEPTED_URI_SCHEMA.matcher(query).matches()
                && !UrlPatterns.WEB_URL_DOMAIN.matcher(lcQuery).matches()
                && !UrlPatterns.WEB_URL_DOMAIN.matcher(query).matches()
                && !UrlPatterns.WEB_URL_HOST.matcher(lcQuery).matches()
                && !UrlPatterns.WEB_URL_HOST.matcher(query).matches()) {
            return true;
        }
        return false;
    }

    public static String filteredUrl(String url) {
        if (url == null) {
            return "";
        }
        // Null input and browser: URLs both map to an empty string.
        if (url.startsWith("browser:")) {
            return "";
        }
        return url;
    }

    public static String getHost(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            // Search fallback is off here, so only the filtered URL is parsed; a
            // MalformedURLException, e.g. for a scheme java.net.URL has no handler for, gives the
            // empty string.
            return new URL(smartUrlFilter(url, false)).getHost();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    public static boolean isMailUrl(String url) {
        // mailto: is matched case-insensitively, while geo: below must be lower case.
        return  !TextUtils.isEmpty(url) && url.toLowerCase().startsWith("mailto:");
    }

    public static boolean isMapUrl(String url){
        return  !TextUtils.isEmpty(url) && url.startsWith("geo:");
    }

    /**
     * A scheme starts with a letter; later characters may also be digits, plus, hyphen or period.
     */
    public static boolean isValidSchemeChar(int index, char c) {
        return ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || (index > 0
                && (('0' <= c && c <= '9') || c == '+' || c == '-' || c == '.'));
    }

    public static String getSchemePrefix(final String scheme) {
        int colon = scheme.indexOf(':');
        // A missing colon (-1) or a colon at index 0 means there is no scheme.
        if (colon < 1) {
            return null;
        }
        for (int n = 0; n < colon; n++) {
            if (!isValidSchemeChar(n, scheme.charAt(n))) {
                return null;
            }
        }
        // e.g. Tel:123 gives tel, without the colon.
        return scheme.substring(0, colon).toLowerCase(Locale.US);
    }

    public static String composeSearchUrl(String query) {
        return Common.composeSearchUrl(query);
    }

    public static String getFragmentQueryParameter(String url, String query) {
        // query must be non-null. The whole string is split on &, starting at index 0 rather than
        // after ? or #, so a key at the very start is found only when the string begins with it.
        if (TextUtils.isEmpty(url) || !url.contains(query)) {
            return null;
        }

        String val = null;
        final int len = url.length();
        int off = 0;

        while (true) {
            if (off >= len) {
                break;
            }
            // find delimiter
            int next = url.indexOf('&', off);
            if (next == -1) {
                next = len;
            }

            // An = beyond the current & belongs to a later pair, so the key ends at the delimiter
            // instead.
            int equal = url.indexOf('=', off);
            if (equal > next || equal == -1) {
                equal = next;
            }

            // find
            if (equal - off == query.length()
                    && url.regionMatches(off, query, 0, query.length())) {
                // Trace for a=1&b=2 and key b: at offset 0 the key a fails, the offset moves to 4,
                // the = at 5 gives the one-character key b, and the value is 2.
                if (equal != next) {
                    val = url.substring(equal + 1, next);
                    break;
                }
                // A matching key with no = stops the scan without a value, so null is returned.
                break;
            }

            // move on
            off = next + 1;
        }

        if (val != null) {
            // A malformed percent escape makes decode throw, which leaves decoded null.
            String decoded = null;
            try {
                decoded = URLDecoder.decode(val, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return decoded;
        }
        return null;
    }

    /**
     * Formats a URL for display in an inline security UI, such as a dialog box, an infobar, or the
     * security button.
     *
     * @param url   The URL to format.
     * @param forOrigin Whether to prepend the scheme.
     * @return      The formatted URL, reduced to its scheme, host and port.
     */
    public static String formatUrlForSecurityDisplay(final String url, final boolean forOrigin) {
        if(TextUtils.isEmpty(url)) return null;
        StringBuilder formattedUrl = new StringBuilder();
        final Uri parsedUrl = Uri.parse(url);
        final String originHost = parsedUrl.getHost();
        final int originPort = parsedUrl.getPort();

        if (forOrigin) {
            final String originScheme = parsedUrl.getScheme();
            if (originScheme != null) {
                formattedUrl.append(originScheme).append(SCHEME_SEPERATOR);
            }
        }

        if (originHost != null) formattedUrl.append(originHost);
        if (originPort != -1) formattedUrl.append(":").append(originPort);

        return formattedUrl.toString();
    }

    /**
     * @return The URL without its last path segment, query and fragment.
     */
    public static String getScopeFromUrl(String url) {
        final Uri uri = Uri.parse(url);
        final List<String> pathList = uri.getPathSegments();
        final int size = pathList.size();

        // If size is 0 then uri represents the scope already.
        int end = (size > 0) ? size - 1 : size;
        Uri.Builder builder = uri.buildUpon();
        String path = "/" + TextUtils.join("/", pathList.subList(0, end));
        if (path.length() > 1) {
            path = path + "/";
        }
        builder.path(path);
        // Fragment and query are replaced with empty values, which drops the originals.
        builder.fragment("");
        builder.query("");
        return builder.build().toString();
    }

    public static boolean isSearch(String queryOrUrl) {
        // Narrower than isSearchUri: only the string as given is tested, and only against the web
        // URL and scheme patterns, without the domain or host patterns.
        String query = fixUrl(queryOrUrl).trim();
        if (TextUtils.isEmpty(query)) return false;

        if (!UrlPatterns.WEB_URL.matcher(query).matches() && !ACCEPTED_URI_SCHEMA.matcher(query).matches()){
            return true;
        }
        return false;
    }
}
