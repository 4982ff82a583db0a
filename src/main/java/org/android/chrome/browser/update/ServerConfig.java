/*
 * Holds one shared instance that decides when a server config refresh may start and builds the
 * requests that fetch config. updateConfig checks power-save mode, an in-progress flag and a
 * 24-hour interval, in that order, before it marks a load as started. The interval is measured
 * against a timestamp in private shared preferences, which renewUpdateTime writes and shouldUpdate
 * reads. The request helpers send region, language, package name, a timestamp and an anonymous id
 * as GET parameters, or Base64-encode device info into a URL template.
 */
package org.android.chrome.browser.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import calvovia.common.network.Network;
import calvovia.common.os.SystemUtil;
import calvovia.common.util.DataServerUtils;
import calvovia.common.util.LanguageUtil;
import calvovia.common.util.LogUtil;
import calvovia.common2.provider.KVPrefs;
import calvovia.common2.transaction.proxy.BrowserProviderProxy;
import calvovia.common2.utils.DeviceUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ServerConfig {

    private static final String PREF_FILE_NAME = "VersionableDataInfo";
    private static final String PREF_LAST_UPDATE_TIME_KEY = "last_config_update";

    /**
     * 1000 * 3600 * 24 = 86,400,000 ms, which is one day.
     */
    private static final long UPDATE_INTERVAL = 1000L * 3600 * 24; /* 24 hours */

    private static final String TAG = "Config";

    /**
     * Created eagerly when the class loads; the private constructor means getInstance always
     * returns this object.
     */
    private static ServerConfig mInstance = new ServerConfig();

    private ServerConfig(){
    }

    public static ServerConfig getInstance() {
        return mInstance;
    }

    /**
     * Set by updateConfig once every check passes; while it is true, later calls return at the
     * second check.
     */
    private boolean mInLoading = false;

    /**
     * force skips only the interval check, so power-save mode and a load already in progress still
     * block a forced call.
     */
    public void updateConfig(Context ctx, boolean force) {
        if(SystemUtil.isPowerSaveMode(ctx)){
            return;
        }

        if(mInLoading){
            return;
        }

        if(!force && !shouldUpdate(ctx)){
            return;
        }

        mInLoading = true;
    }

    /**
     * Splits on a literal pipe, escaped because split takes a regex. "a|b|a" gives {a, b}, since
     * duplicates collapse in the set. Null, empty or "|" input returns null rather than an empty
     * set, because split drops trailing empty strings and "|" yields length 0.
     */
    private Set<String> changeStringToSet(String str) {
        if (!TextUtils.isEmpty(str)) {
            String[] strs = str.split("\\|");
            if (strs.length > 0) {
                return new HashSet<String>(Arrays.asList(strs));
            }
        }
        return null;
    }

    /**
     * The device-info JSON is encoded with the platform default charset, Base64-encoded without
     * line wraps, and put into the first %s of urlString. URL and network exceptions propagate to
     * the caller.
     */
    private String loadConfig(Context context, String urlString) throws MalformedURLException, IOException {
        JSONObject ret = getAppendData(context);
        String encoded = Base64.encodeToString(ret.toString().getBytes(), Base64.NO_WRAP);
        String url = String.format(urlString, encoded);
        LogUtil.d(TAG, "config url = " + url);
        return Network.downloadXml(context, new URL(url));
    }

    private String loadHomePageConfig(Context context) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", timestamp);
        String vCode = "100";
        params.put("server_code", vCode);
        params.put("r", LanguageUtil.region);
        params.put("l", LanguageUtil.language);
        String uuid = BrowserProviderProxy.getInstance().getAnonymousID();
        params.put("uuid", uuid);

        params.put("pkg", context.getPackageName());
        return DataServerUtils.syncHttpRequestGet("", params);
    }

    private String loadNewsFeedConfig(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        params.put("timestamp", timestamp);

        String vCode = "100";
        params.put("server_code", vCode);

        params.put("pkg", context.getPackageName());
        params.put("r", LanguageUtil.region);
        params.put("l", LanguageUtil.language);
        return DataServerUtils.syncHttpRequestGet("", params);
    }

    private static JSONObject getAppendData(Context ctx) {
        return DeviceUtils.getDeviceInfoAsJSON(ctx, false);
    }

    private boolean shouldUpdate(Context ctx){
        SharedPreferences preferences = ctx.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        long lastUpdate = preferences.getLong(PREF_LAST_UPDATE_TIME_KEY,
                0);

        // True when more than a day has passed, or when the stored time is later than now, for
        // example after the clock was set back. With no stored key, lastUpdate is 0, so the first
        // check passes.
        return System.currentTimeMillis() - lastUpdate > UPDATE_INTERVAL || lastUpdate > System.currentTimeMillis();
    }

    private void renewUpdateTime(Context ctx){
        SharedPreferences preferences = ctx.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(PREF_LAST_UPDATE_TIME_KEY, System.currentTimeMillis());
        // apply writes to disk asynchronously, but the in-memory value is visible to the next
        // shouldUpdate at once.
        editor.apply();
    }

    private void reportFeedConfigFetchStatus(String status){
        Map<String, String> for_args = new HashMap<String, String>();
        // feed_status is "off" when the info flow is hidden and "on" otherwise.
        String value = (KVPrefs.isHideInfoFlow()) ? "off" : "on";
        for_args.put("feed_status", value);
        for_args.put("update_result", status);
    }

}
