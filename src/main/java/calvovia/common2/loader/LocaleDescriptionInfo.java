/*
 * Holds one locale's entry from the assets channel description JSON and picks the entry that suits
 * the current language. parseData reads a "locales" array, taking each entry's language, its 0/1
 * flags and its data_path fields, then chooses one entry against LanguageUtil.info. It returns
 * null when the text is empty or no entry could be read.
 */
package calvovia.common2.loader;

import android.text.TextUtils;
import android.util.Log;

import calvovia.common.util.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocaleDescriptionInfo {
    private static final String TAG = "LocaleDescriptionInfo";

    public String language;

    public String json;

    public String icon;

    public String logo;

    public String url;

    public boolean isDefault;

    public boolean optional;

    /**
     * Reads the description text through the given loader and parses it as the string overload
     * does.
     */
    public static LocaleDescriptionInfo parseData(DataLoader loader) {
        return parseData(loader.readChannelDescriptionFormAssets());
    }

    public static LocaleDescriptionInfo parseData(String jsonStr) {
        Log.d(TAG, "parseData start, jsonStr: " + jsonStr);
        if (TextUtils.isEmpty(jsonStr)) {
            Log.i(TAG, "jsonStr is empty !");
            return null;
        }

        List<LocaleDescriptionInfo> list = new ArrayList<>();

        try {
            JSONObject root = new JSONObject(jsonStr);
            // A missing "locales" array throws here; the exception is caught below and leaves the
            // list empty, so null is returned.
            JSONArray jsonArray = root.getJSONArray("locales");
            for (int i = 0; i < jsonArray.length(); i++) {
                LocaleDescriptionInfo info = new LocaleDescriptionInfo();
                JSONObject localeObj = jsonArray.getJSONObject(i);
                info.language = localeObj.optString("language");
                // Only the value 1 sets the flag; a missing key or any other number means false.
                int optionalValue = localeObj.optInt("optional", 0);
                info.optional = optionalValue == 1;
                info.isDefault = 1 == localeObj.optInt("is_default", 0);

                // An entry without "data_path" throws; the loop stops there, but entries read
                // before it are kept.
                JSONObject dataObj = localeObj.getJSONObject("data_path");
                info.json = dataObj.optString("json");
                info.icon = dataObj.optString("icon");
                info.logo = dataObj.optString("logo");
                info.url = dataObj.optString("url");

                list.add(info);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Cannot parse json : " + jsonStr, e);
        }

        if (list.isEmpty()) {
            Log.i(TAG, "info is empty !");
            return null;
        }

        // The last isDefault entry wins, unless the entry of the current locale (LanguageUtil.info)
        // comes first and stops the search. If neither applies, the first entry is used.
        LocaleDescriptionInfo info = null;
        for (LocaleDescriptionInfo temp : list) {
            if (temp.isDefault) {
                info = temp;
            }
            // optString returns an empty string rather than null, so language needs no null check.
            // For example, entries en (default) then fr, with the current locale fr, give fr.
            if (temp.language.equalsIgnoreCase(LanguageUtil.info)) {
                info = temp;
                break;
            }
        }

        if (null == info) {
            info = list.get(0);
        }
        Log.d(TAG, "parseData end, localeInfo: " + info.toString());

        return info;
    }

    @Override
    public String toString() {
        return "{ language: " + language + ", json: " + json + ", icon: " + icon + ", logo: " + logo + ", url: " + url
                + ", isDefault: " + isDefault + " }";
    }

}
