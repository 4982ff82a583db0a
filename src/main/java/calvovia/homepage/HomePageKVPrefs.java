/*
 * Static key-value store over one SharedPreferences file opened in multi-process mode and shared
 * by every caller. initialize must run first, because every getter and putter dereferences sPrefs.
 * Writes use apply, so the in-memory values change at once and the disk write happens in the
 * background.
 */
package calvovia.homepage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class HomePageKVPrefs {
    private static final String SHARED_PREFERENCES_FILE_NAME = "homepage_kv_prefs";
    private static final long UPDATE_INTERVAL = 24 * 60 * 60 * 1000;
    private static SharedPreferences sPrefs;


    public static void initialize(Context context) {
        // MODE_MULTI_PROCESS makes the platform check the file for changes by other processes even
        // when it is already loaded here.
        sPrefs = context.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_MULTI_PROCESS);
    }

    public static SharedPreferences getPreferences() {
        return sPrefs;
    }

    private HomePageKVPrefs() {
    }


    public static void putString(String key, String value) {
        // Only a null key is rejected here. An empty key is still written, unlike in the other
        // putters, which also skip empty keys.
        if (key == null) {
            return;
        }

        if (value != null) {
            // A blank value becomes null, and putString with null removes the key. For example, "
            // " trims to length 0, the key is deleted, and getString then returns the caller's
            // default.
            value = value.trim().length() == 0 ? null : value;
        }

        sPrefs.edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        // TextUtils.isEmpty is true for both null and "", so such keys are skipped without any
        // error.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        sPrefs.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean value) {
        return sPrefs.getBoolean(key, value);
    }

    public static void putInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        sPrefs.edit().putInt(key, value).apply();
    }


    public static int getInt(String key, int value) {
        return sPrefs.getInt(key, value);
    }


    public static String getString(String key, String value) {
        return sPrefs.getString(key, value);
    }

    public static void putLong(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        sPrefs.edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long value) {
        return sPrefs.getLong(key, value);
    }

    public static boolean isHideInfoFlow() {
        return false;
    }

    public static void setSlideVideoThirdAppUrl(String url) {
    }
}
