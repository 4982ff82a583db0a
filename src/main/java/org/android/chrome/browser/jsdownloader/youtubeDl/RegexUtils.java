/*
 * Static regex and string helpers. Each call compiles its pattern again, so nothing is cached or
 * shared between calls.
 */
package org.android.chrome.browser.jsdownloader.youtubeDl;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtils {

    private RegexUtils() {
    }

    public static Matcher matcher(String pattern, String str) {
        return Pattern.compile(pattern).matcher(str);
    }

    /*
        Perform a regex search on the given string, using a single or a list of
        patterns, returning the requested group of the first match or null.
        */
    public static String search(String pattern, String string, String name) {
        return search(pattern, string, name, 0);
    }

    /**
     * Returns group _default of the first match anywhere in the string, so 0 gives the whole match
     * and no match gives null.
     */
    public static String search(String pattern, String string, String name, int _default) {
        Matcher matcher = Pattern.compile(pattern).matcher(string);
        if (matcher.find()) {
            return matcher.group(_default);
        }
        return null;
    }

    public static String search(String[] patterns, String string, String name) {
        return search(patterns, string, name, 0);
    }

    public static String search(String[] patterns, String string, String name, int _default) {
        // Patterns are tried in array order, and the first one that finds a match decides the
        // result, even if a later pattern would match earlier in the string.
        for (String pattern : patterns) {
            Matcher matcher = Pattern.compile(pattern).matcher(string);
            if (matcher.find()) {
                return matcher.group(_default);
            }
        }
        return null;
    }

    /**
     * Backslash-escapes every character that is not alphanumeric or '_'.
     */
    public static String escape(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        String chars = "_abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ01234567890";
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (chars.indexOf(c) == -1) {
                // A NUL character becomes the octal escape \000 instead of a backslash and NUL;
                // for example "a.b" becomes a\.b.
                if (c == 0) {
                    stringBuilder.append("\\000");
                } else {
                    stringBuilder.append("\\").append(c);
                }
            } else {
                stringBuilder.append(c);
            }
        }
        return stringBuilder.toString();
    }

    public static String ltrim(String str) {
        // Null and empty input come back unchanged; \s covers spaces, tabs and line breaks.
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return str.replaceAll("^\\s+", "");
    }

    public static String rtrim(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return str.replaceAll("\\s+$", "");
    }

    public static boolean isDigit(String str) {
        // matches() needs the whole string to be ASCII digits, and because of *, an empty string
        // also returns true.
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }
}
