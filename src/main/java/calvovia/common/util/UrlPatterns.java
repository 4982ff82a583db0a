package calvovia.common.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * What the address bar takes for a web address rather than search text.
 */
public class UrlPatterns {

    /**
     * A web URL, with or without scheme: "www.example.com/a?b=c", "http://10.0.0.1:8080/".
     */
    public static final Pattern WEB_URL = Patterns.WEB_URL;

    private static final String LABEL = "[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?";
    private static final String PORT = "(?::\\d{1,5})?";
    private static final String PATH = "(?:[/?#]\\S*)?";

    /**
     * A bare domain name (two or more labels, the last one letters), with an optional port and
     * path: "example.co", "my-site.example:8080/x".
     */
    public static final Pattern WEB_URL_DOMAIN = Pattern.compile(
            "(?:" + LABEL + "\\.)+[a-zA-Z]{2,63}\\.?" + PORT + PATH);

    /**
     * A single host name that only passes for an address with a port, or "localhost":
     * "localhost", "localhost/index.html", "nas:5000".
     */
    public static final Pattern WEB_URL_HOST = Pattern.compile(
            "(?:localhost" + PORT + "|" + LABEL + ":\\d{1,5})" + PATH);
}
