package calvovia.common.util;

import android.net.ParseException;
import android.util.Patterns;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A web address split into scheme, auth info, host, port and path, with the scheme and port
 * filled in when missing: "example.com/a" reads as http://example.com:80/a.
 */
public class WebAddress {
    private static final int MATCH_GROUP_SCHEME = 1;
    private static final int MATCH_GROUP_AUTHORITY = 2;
    private static final int MATCH_GROUP_HOST = 3;
    private static final int MATCH_GROUP_PORT = 4;
    private static final int MATCH_GROUP_PATH = 5;

    private static final Pattern sAddressPattern = Pattern.compile(
            /* scheme    */ "(?:(http|https|file)\\:\\/\\/)?" +
            /* authority */ "(?:([-A-Za-z0-9$_.+!*'(),;?&=]+(?:\\:[-A-Za-z0-9$_.+!*'(),;?&=]+)?)@)?" +
            /* host      */ "([" + Patterns.GOOD_IRI_CHAR + "%_-][" + Patterns.GOOD_IRI_CHAR + "%_\\.-]*|\\[[0-9a-fA-F:\\.]+\\])?" +
            /* port      */ "(?:\\:([0-9]*))?" +
            /* path      */ "(\\/?[^#]*)?" +
            /* anchor    */ ".*", Pattern.CASE_INSENSITIVE);

    private String mScheme = "";
    private String mHost = "";
    private int mPort = -1;
    private String mPath = "/";
    private String mAuthInfo = "";

    /**
     * @throws ParseException when the address does not parse or its port is not a number
     */
    public WebAddress(String address) throws ParseException {
        Matcher m = sAddressPattern.matcher(address);
        if (!m.matches()) {
            throw new ParseException("Bad address");
        }
        String t = m.group(MATCH_GROUP_SCHEME);
        if (t != null) {
            mScheme = t.toLowerCase(Locale.ROOT);
        }
        t = m.group(MATCH_GROUP_AUTHORITY);
        if (t != null) {
            mAuthInfo = t;
        }
        t = m.group(MATCH_GROUP_HOST);
        if (t != null) {
            mHost = t;
        }
        t = m.group(MATCH_GROUP_PORT);
        if (t != null && t.length() > 0) {
            try {
                mPort = Integer.parseInt(t);
            } catch (NumberFormatException ex) {
                throw new ParseException("Bad port");
            }
        }
        t = m.group(MATCH_GROUP_PATH);
        if (t != null && t.length() > 0) {
            mPath = t.charAt(0) == '/' ? t : "/" + t;
        }

        // A missing scheme follows the port, and a missing port follows the scheme.
        if (mPort == 443 && mScheme.equals("")) {
            mScheme = "https";
        } else if (mPort == -1) {
            mPort = mScheme.equals("https") ? 443 : 80;
        }
        if (mScheme.equals("")) {
            mScheme = "http";
        }
    }

    /**
     * The address with the default port of its scheme left out.
     */
    @Override
    public String toString() {
        String port = "";
        if ((mPort != 443 && mScheme.equals("https")) || (mPort != 80 && mScheme.equals("http"))) {
            port = ":" + mPort;
        }
        String authInfo = "";
        if (mAuthInfo.length() > 0) {
            authInfo = mAuthInfo + "@";
        }
        return mScheme + "://" + authInfo + mHost + port + mPath;
    }

    public String getHost() {
        return mHost;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }
}
