/*
 * Writes homepage settings received as strings into the private "homepagecard" preferences.
 * initialize must run first, because every setter writes through the shared static instance.
 */
package miui.globalbrowser.homepage.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import org.json.JSONObject;

public class HomepagePrefs {

    private static SharedPreferences sPrefs;

    private static boolean sInit = false;

    public static void initialize(Context context) {
        sPrefs = context.getSharedPreferences("homepagecard", Context.MODE_PRIVATE);
    }

    /**
     * Each top-level JSON key is stored as "homepage_load_time_<key>", so {"news":3} stores 3
     * under "homepage_load_time_news". Any failure, such as invalid JSON, a non-integer value or
     * an uninitialized store, is swallowed. Keys written before the failing one stay saved.
     */
    public static void setHomepageCardLoadTime(String cardload_times_json) {
        try {
            JSONObject jsonObject = new JSONObject(cardload_times_json);
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                int value = jsonObject.getInt(key);
                String pref_key = "homepage_load_time_" + key;
                sPrefs.edit().putInt(pref_key, value).apply();
            }
        } catch (Exception e) {
            //ignore to do use default value
        }
    }

    /**
     * Stored as the raw string and not parsed.
     */
    public static void setInfoFlowRefreshTime(String refresh_interval) {
        String pref_key = "pref_infoflow_refresh_time";
        sPrefs.edit().putString(pref_key, refresh_interval).apply();
    }

    public static void setFloatLayerUpdateInterval(String interval) {
        String float_pref_key = "pref_float_layer_interval";
        sPrefs.edit().putString(float_pref_key, interval).apply();
    }

}
