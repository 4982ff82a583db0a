package calvovia.common2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import calvovia.common.Env;

/**
 * Typed access to one named SharedPreferences file of the application.
 */
public class PreferenceHelper {

    private final String mSpName;

    /**
     * The file is opened on first use, so an instance can be created before the application
     * context is set.
     */
    public PreferenceHelper(String spName) {
        mSpName = spName;
    }

    private SharedPreferences getPreferences() {
        return Env.getContext().getSharedPreferences(mSpName, Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
