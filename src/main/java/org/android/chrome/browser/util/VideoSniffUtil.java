/*
 * Rewrites a video page URL into a converted URL by matching its host against a table of per-host
 * rules. It also loads more rules, plus ad and permission settings, from a remote JSON config.
 * getSniffUrl first turns "m.le.com" pages into the desktop form, then finds a key whose labels
 * appear in the host and applies the first rule in that key's list. getSniffConfigFromServer runs
 * the request on the AsyncTask pool. Its callback prepends new rules so they win over older ones,
 * and stores the settings in static fields and BrowserSettings.
 */
package org.android.chrome.browser.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.android.base.ThreadUtils;
import org.android.chrome.browser.BrowserSettings;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility class for video url sniff
 */
public class VideoSniffUtil {
    private static final String TAG = "VideoSniffUtil";

    /**
     * Takes one %s, filled with the id from getVideoId.
     */
    private static final String LE_TEMPLATE_URL = "http://www.le.com/ptv/vplay/%s.html";
    private static final String SNIFF_VIDEO_CONFIG_URLK = "https://config.example/remote_config.json";

    /**
     * One rewrite rule: type 1 puts the URL-encoded full URL into template, type 2 puts the video
     * id; any other type yields no URL.
     */
    private static class SniffConfig {
        public String host;
        public int type;
        public String template;

        /**
         * Overloads rather than overrides equals(Object), so it applies only where called
         * directly, as in the duplicate check of the config callback.
         */
        public boolean equals(SniffConfig lhs) {
            if (!host.equals(lhs.host) || type != lhs.type
                    || !template.equals(lhs.template)) return false;
            return true;
        }
    }

    /**
     * Set from the remote config; they keep these empty or false defaults until a response
     * arrives.
     */
    public static String sSkipAdsJs = "";
    public static boolean sEnableAds = false;
    public static String sAppId = "";
    public static String sSplashUnitId = "";

    /**
     * Keyed by host label; list order is priority, and getSniffUrl reads only the first entry.
     */
    private static Map<String, List<SniffConfig>> sniffConfigs = new HashMap<String, List<SniffConfig>>();

    static {

        // Built-in rules: one type-1 rule for each of five keys, all with the same template.
        List<SniffConfig> sniffConfigList;
        SniffConfig sConfig;

        // youku
        sConfig = new SniffConfig();
        sConfig.host = "youku";
        sConfig.type = 1;
        sConfig.template = "https://www.nxflv.com/?url=%s";
        sniffConfigList = new ArrayList<SniffConfig>();
        sniffConfigList.add(sConfig);
        sniffConfigs.put("youku", sniffConfigList);

        // qq
        sConfig = new SniffConfig();
        sConfig.host = "qq";
        sConfig.type = 1;
        sConfig.template = "https://www.nxflv.com/?url=%s";
        sniffConfigList = new ArrayList<SniffConfig>();
        sniffConfigList.add(sConfig);
        sniffConfigs.put("qq", sniffConfigList);

        // sohu
        sConfig = new SniffConfig();
        sConfig.host = "sohu";
        sConfig.type = 1;
        sConfig.template = "https://www.nxflv.com/?url=%s";
        sniffConfigList = new ArrayList<SniffConfig>();
        sniffConfigList.add(sConfig);
        sniffConfigs.put("sohu", sniffConfigList);

        // le
        sConfig = new SniffConfig();
        sConfig.host = "le";
        sConfig.type = 1;
        sConfig.template = "https://www.nxflv.com/?url=%s";
        sniffConfigList = new ArrayList<SniffConfig>();
        sniffConfigList.add(sConfig);
        sniffConfigs.put("le", sniffConfigList);

        // iqiyi
        sConfig = new SniffConfig();
        sConfig.host = "iqiyi";
        sConfig.type = 1;
        sConfig.template = "https://www.nxflv.com/?url=%s";
        sniffConfigList = new ArrayList<SniffConfig>();
        sniffConfigList.add(sConfig);
        sniffConfigs.put("iqiyi", sniffConfigList);
    }

    /**
     * Returns the text between the first and second underscore of the path, cut before its last
     * dot. For example, path "/vplay_123.html" splits into ["/vplay", "123.html"], giving "123".
     * Any failure, such as no underscore or no dot, is caught and yields "".
     */
    private static String getVideoId(String url) {
        // youku/le id parser
        try {
            URL u = new URL(url);
            // These are substring checks, so any host containing "le" is parsed too.
            if (u.getHost().contains("youku") || u.getHost().contains("le")) {
                String[] paths = u.getPath().split("_");
                String videoId = paths[1];
                return videoId.substring(0, videoId.lastIndexOf("."));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static boolean hostMatches(String host, String key) {
        // Wrapping both sides in dots matches whole labels only: "v.qq.com" becomes ".v.qq.com.",
        // which contains ".qq.", while "qqmusic.com" does not.
        return ("." + host + ".").contains("." + key + ".");
    }

    private static String prepareConvertUrl(String url) {
        try {
            URL u = new URL(url);
            // m.le.com to le.com
            if (u.getHost().contains("m.le.com")) {
                String videoId = getVideoId(url);
                return String.format(LE_TEMPLATE_URL, videoId);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String getSniffUrl(String url) {
        // return converted url or null;
        try {
            String prepareUrl = prepareConvertUrl(url);
            URL u = new URL(prepareUrl);
            // HashMap order is unspecified, so when a host matches several keys, which rule wins
            // is not set by insertion order.
            for (Map.Entry<String, List<SniffConfig>> entry : sniffConfigs.entrySet()) {
                if (hostMatches(u.getHost(), entry.getKey())) {
                    // only the first config of a matching host is used
                    Iterator<SniffConfig> iterator = entry.getValue().iterator();
                    if (iterator.hasNext()) {
                        SniffConfig sniffConfig = iterator.next();
                        String convertUrl = null;
                        // A type other than 1 or 2 leaves convertUrl null, and null is returned
                        // without trying other keys.
                        if (sniffConfig.type == 1) {
                            convertUrl = String.format(sniffConfig.template,
                                    URLEncoder.encode(prepareUrl, "UTF-8"));
                        }
                        if (sniffConfig.type == 2) {
                            String videoId = getVideoId(prepareUrl);
                            convertUrl = String.format(sniffConfig.template, videoId);
                        }
                        return convertUrl;
                    }
                }
            }
        } catch (MalformedURLException e) {
        } catch (UnsupportedEncodingException e) {
        }
        // Reached for no matching key, a malformed URL or an encoding failure.
        return null;
    }

    public static void getSniffConfigFromServer(String url) {
        JsonObjectHttpRequest.RequestCallback callback = new JsonObjectHttpRequest.RequestCallback() {
            @Override
            public void onResponse(final JSONObject object) {
                ThreadUtils.assertOnUiThread();
                // A null response leaves all current settings untouched.
                if (object == null) {
                    return;
                }
                try {
                    if (object.has("js")) {
                        sSkipAdsJs = object.getString("js");
                    }
                    if (object.has("enable_ads")) {
                        // Only the value 1 enables ads; any other number disables them.
                        sEnableAds = object.getInt("enable_ads") == 1;
                        BrowserSettings.getInstance().setEnableAds(sEnableAds);
                    }
                    if (object.has("ads_app_id")) {
                        sAppId = object.getString("ads_app_id");
                    }
                    if (object.has("ads_splash_unit_id")) {
                        sSplashUnitId = object.getString("ads_splash_unit_id");
                        BrowserSettings.getInstance().setSplashUnitId(sSplashUnitId);
                    }
                    if(object.has("permission_require")) {
                        int require = object.getInt("permission_require");
                        BrowserSettings.getInstance().setPermissionRequire(require == 1);
                    }
                    // Settings above are applied before this line, so a missing "data" key or a
                    // bad entry throws into the catch below. Entries already merged stay, and the
                    // rest are skipped.
                    JSONArray sConfigs = (JSONArray) object.get("data");
                    for (int i = 0; i < sConfigs.length(); i++) {
                        JSONObject sConfigObj = sConfigs.getJSONObject(i);
                        SniffConfig sConfig = new SniffConfig();
                        sConfig.host = sConfigObj.getString("host");
                        sConfig.type = sConfigObj.getInt("type");
                        sConfig.template = sConfigObj.getString("template");
                        // An unseen host gets an empty list, which the new rule then fills.
                        if (!sniffConfigs.containsKey(sConfig.host)) {
                            sniffConfigs.put(sConfig.host, new ArrayList<SniffConfig>());
                        }
                        List<SniffConfig> sniffConfigList = sniffConfigs.get(sConfig.host);
                        boolean found = false;
                        for (SniffConfig sniffConfigItem : sniffConfigList) {
                            if (sConfig.equals(sniffConfigItem)) {
                                found = true;
                                break;
                            }
                        }
                        // Example: with list [A, B] and a new rule C that equals neither, the list
                        // becomes [C, A, B], so getSniffUrl uses C. The copy is needed because the
                        // list is cleared before the old rules are re-added.
                        if (!found) {
                            // new configs take precedence over existing ones
                            if (sniffConfigList.isEmpty()) {
                                sniffConfigList.add(sConfig);
                            } else {
                                List<SniffConfig> copy = new ArrayList<SniffConfig>();
                                copy.addAll(sniffConfigList);
                                sniffConfigList.clear();
                                sniffConfigList.add(sConfig);
                                sniffConfigList.addAll(copy);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to parse sniff config", e);
                }
            }

            @Override
            public void onError(final int httpStatus, final Exception e) {
                ThreadUtils.assertOnUiThread();
                // The HTTP status is appended only when it is positive.
                Log.e(TAG, "Error making request to search box navigator config "
                        + (httpStatus > 0 ? ", HTTP " + httpStatus : ""));
            }
        };

        String serverUrl = url;
        // A null argument selects the default config endpoint.
        if (serverUrl == null) {
            serverUrl = SNIFF_VIDEO_CONFIG_URLK;
        }

        JsonObjectHttpRequest request;
        try {
            // The request carries an empty JSON parameter object.
            JSONObject params = new JSONObject();
            request = new JsonObjectHttpRequest(serverUrl,
                    BrowserSettings.getInstance().getUserAgentString(),
                    "en-US,en",
                    params,
                    callback);
        } catch (MalformedURLException e) {
            // A malformed server URL ends the call silently with no request and no callback.
            return;
        }
        // Runs on the shared AsyncTask pool, so this method returns before the response; both
        // callback methods assert they run on the UI thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(request);
    }
}
