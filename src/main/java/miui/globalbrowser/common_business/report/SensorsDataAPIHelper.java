/*
 * Lazily created singleton that copies an event's parameter map into a JSON object, and does
 * nothing when the device is in the EU region. A server URL tagged with the upper-cased region is
 * built once at class load.
 */
package miui.globalbrowser.common_business.report;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import miui.globalbrowser.common.network.EurUnionUtil;
import miui.globalbrowser.common.util.LanguageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsDataAPIHelper {
    private static SensorsDataAPIHelper mInstance = null;
    /**
     * Fixed at class initialisation, so a later change to LanguageUtil.region does not alter it.
     */
    private static final String SA_SERVER_URL = "https://analytics.example/sa?project=global_browser_mini&r=" + toUpperCase(LanguageUtil.region);


    private SensorsDataAPIHelper() {

    }

    public static SensorsDataAPIHelper getInstance() {
        if  (mInstance == null) {
            synchronized (SensorsDataAPIHelper.class) {
                if (mInstance == null) {
                    mInstance = new SensorsDataAPIHelper();
                }
            }
        }
        return mInstance;
    }

    public void trackReportEvent(String eventName, Map<String, String> params) {
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // A null map throws NullPointerException, which the JSONException catch does not
            // handle.
            Set<String> keys = params.keySet();
            for (String key : keys) {
                jsonObject.put(key, params.get(key));
            }
        } catch (JSONException e) {}
    }

    /**
     * Null or empty input is returned unchanged; toUpperCase uses the default locale.
     */
    private static String toUpperCase(String string) {
        if (!TextUtils.isEmpty(string)) {
            string = string.toUpperCase();
        }
        return string;
    }
}
