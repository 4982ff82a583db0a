/*
 * Static helpers for URL checks, query strings, MIME types, quoting, page download and choosing a
 * default format. Each method works on its own, and the only shared state is MIME_TYPE_MAP, filled
 * once in a static block and read by mimeType2ext.
 */
package org.android.chrome.browser.jsdownloader.youtubeDl;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class YoutubeDlUtils {

    private YoutubeDlUtils() {
    }

    @SuppressWarnings("WeakerAccess")
    public static String urlOrNone(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url = url.trim();
        // Only the scheme prefix has to match
        if (Pattern.compile("^(?:[a-zA-Z][\\da-zA-Z.+-]*:)?//").matcher(url).find()) {
            return url;
        }
        return "";
    }

    @SuppressWarnings("WeakerAccess")
    public static List<String> list(Object obj) {
        if (obj instanceof String) {
            String ss = (String) obj;
            // Splits into UTF-16 chars, so a character outside the BMP becomes two entries; null
            // or any value that is not a String gives null.
            char[] chatArry = ss.toCharArray();
            List<String> chats = new ArrayList<>();
            for (char c : chatArry) {
                chats.add(String.valueOf(c));
            }
            return chats;
        }
        return null;
    }

    public static String removeBackslashAndQuotes(String ss) {
        if (TextUtils.isEmpty(ss)) {
            return ss;
        }
        // Removes every backslash and every double quote anywhere in the string, not only at the
        // ends.
        return ss.replaceAll("\\\\", "").replaceAll("\"", "");
    }

    public static String downloadWebPage(@Nullable String url, @Nullable String userAgent) throws IOException {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        StringWriter stringWriter = null;
        try {
            // The body is read as UTF-8 whatever charset the server declares. With both timeouts
            // at 10 s, a slow host fails with an IOException, which the caller must handle.
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            if (!TextUtils.isEmpty(userAgent)) {
                httpURLConnection.setRequestProperty("User-Agent", userAgent);
            }
            httpURLConnection.setConnectTimeout(10 * 1000);
            httpURLConnection.setReadTimeout(10 * 1000);
            httpURLConnection.setRequestMethod("GET");
            inputStream = httpURLConnection.getInputStream();
            stringWriter = new StringWriter();
            IOUtils.copy(inputStream, stringWriter, "utf-8");
            return stringWriter.toString();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (stringWriter != null) {
                stringWriter.close();
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static String removeQuotes(String s) {
        if (TextUtils.isEmpty(s) || s.length() < 2) {
            return s;
        }
        String[] quotes = {"\"", "'"};
        for (String quote : quotes) {
            // Strips one pair only when both ends carry the same quote: 'a' gives a, while mixed
            // quotes such as 'a" are left as they are.
            if (TextUtils.equals(quote, String.valueOf(s.charAt(0))) && TextUtils.equals(quote, String.valueOf(s.charAt(s.length() - 1)))) {
                return s.substring(1, s.length() - 1);
            }
        }
        return s;
    }

    @SuppressWarnings("WeakerAccess")
    public static String join(String separator, List<String> subtitles) {
        // A null or empty list gives ""; the separator goes only between items, so [a, b, c] with
        // "," gives "a,b,c".
        if (subtitles == null || subtitles.size() <= 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < subtitles.size(); i++) {
            stringBuilder.append(subtitles.get(i));
            if (i != subtitles.size() - 1) {
                stringBuilder.append(separator);
            }
        }
        return stringBuilder.toString();
    }


    @SuppressWarnings("WeakerAccess")
    public static String mimeType2ext(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return "";
        }
        if ("audio/mp4".equals(mimeType)) {
            return "m4a";
        } else if ("audio/mpeg".equals(mimeType)) {
            return "mp3";
        } else {
            // Keeps the subtype after the last slash and drops any parameters:
            // "application/x-mpegURL; charset=utf-8" becomes "x-mpegurl", which the table maps to
            // m3u8. A subtype not in the table, such as "webm", is returned as is.
            mimeType = mimeType.substring(mimeType.lastIndexOf('/') + 1);
            mimeType = mimeType.split(";")[0].trim().toLowerCase();
        }
        return MIME_TYPE_MAP.containsKey(mimeType) ? MIME_TYPE_MAP.get(mimeType) : mimeType;
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    public static JSONObject compatParseQs(@Nullable String url) throws UnsupportedEncodingException {
        // Both '&' and '=' must appear, so a single pair such as "a=1" returns null, not an
        // object.
        if (TextUtils.isEmpty(url) || !url.contains("&") || !url.contains("=")) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<>();
        String[] urlGroups = url.split("&");
        for (String urlGroup : urlGroups) {
            // Splits at the first '=', so a value may itself contain '='; parts with no '=' are
            // skipped.
            int index = urlGroup.indexOf("=");
            if (index < 0) {
                continue;
            }
            String name = urlGroup.substring(0, index);
            String value = urlGroup.substring(index + 1);
            name = URLDecoder.decode(name, "UTF-8");
            value = URLDecoder.decode(value, "UTF-8");
            // A repeated name keeps its first position but takes the last value: "a=1&b=x%20y&a=2"
            // gives a="2" and b="x y".
            map.put(name, value);
        }
        JSONObject jsonObject = new JSONObject(map);

        return jsonObject;
    }

    @NonNull
    public static FormatEx getDefaultItem(@NonNull List<FormatEx> formatExes) {
        List<FormatEx> audio = new ArrayList<>();
        List<FormatEx> video = new ArrayList<>();
        for (FormatEx formatEx : formatExes) {
            if (formatEx.isOnlyAudio()) {
                audio.add(formatEx);
            } else {
                video.add(formatEx);
            }
        }
        // Takes the second-to-last video entry, or the only one, and falls back to audio by the
        // same rule, so three videos give index 1. With no entries at all, the audio branch calls
        // get(0) on an empty list and throws IndexOutOfBoundsException.
        return !video.isEmpty() ? (video.get(video.size() > 1 ? video.size() - 2 : 0)) :
                (audio.get(audio.size() > 1 ? audio.size() - 2 : 0));
    }

    public static String getYoutubeVideoId(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The pattern has four groups, so groupCount() - 1 picks group 3, the id. The id ends at
        // the first space, '&' or end of input, so "watch?v=abc&t=1" gives "abc".
        Pattern pattern = Pattern.compile("(http|https)://(www\\.|m.|)youtube\\.com/watch\\?v=(.+?)( |\\z|&)");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(matcher.groupCount() - 1);
        }
        return "";
    }

    @SuppressWarnings("WeakerAccess")
    public static String updateUrlQuery(String url, HashMap<String, String> keyValues) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Set<Map.Entry<String, String>> entries = keyValues.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            // appendQueryParameter adds pairs and keeps the ones already there, so a key already
            // in the URL appears twice; a HashMap gives no fixed order for the added pairs.
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Table from subtype to extension, filled in the static block when the class loads, before any
     * of its static methods run.
     */
    private static final Map<String, String> MIME_TYPE_MAP = new HashMap<>();

    static {
        MIME_TYPE_MAP.put("3gpp", "3gp");
        MIME_TYPE_MAP.put("smptett+xml", "tt");
        MIME_TYPE_MAP.put("ttaf+xml", "dfxp");
        MIME_TYPE_MAP.put("ttml+xml", "ttml");
        MIME_TYPE_MAP.put("x-flv", "flv");
        MIME_TYPE_MAP.put("x-mp4-fragmented", "mp4");
        MIME_TYPE_MAP.put("x-ms-sami", "sami");
        MIME_TYPE_MAP.put("x-ms-wmv", "wmv");
        MIME_TYPE_MAP.put("mpegurl", "m3u8");
        MIME_TYPE_MAP.put("x-mpegurl", "m3u8");
        MIME_TYPE_MAP.put("vnd.apple.mpegurl", "m3u8");
        MIME_TYPE_MAP.put("dash+xml", "mpd");
        MIME_TYPE_MAP.put("f4m+xml", "f4m");
        MIME_TYPE_MAP.put("hds+xml", "f4m");
        MIME_TYPE_MAP.put("vnd.ms-sstr+xml", "ism");
        MIME_TYPE_MAP.put("quicktime", "mov");
        MIME_TYPE_MAP.put("mp2t", "ts");
    }
}
