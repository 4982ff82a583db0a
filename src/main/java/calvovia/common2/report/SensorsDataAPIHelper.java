/*
 * Collects analytics properties and gates tracking by region: most public methods return at once
 * when EurUnionUtil.isInEURegion() is true, while checkUserLoginState, getPresetProperties and the
 * private openAutoTrack do no such check. Callers take the lazily created singleton from
 * getInstance and call initSensorsDataAPI with an application context first, since
 * setUserProperties reads the stored context for its account lookup. Property maps are copied into
 * JSONObject instances, and JSON errors are swallowed inside each method.
 */
package calvovia.common2.report;

import android.accounts.Account;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import calvovia.common.Env;
import calvovia.common.network.EurUnionUtil;
import calvovia.common.os.MiuiSdkUtil;
import calvovia.common.util.LanguageUtil;
import calvovia.common.util.NetworkUtil;
import calvovia.common2.transaction.proxy.BrowserProviderProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sensors Analytics接口的类。
 */

public class SensorsDataAPIHelper {
    /**
     * Built once when the class loads, so it carries the region LanguageUtil held at that moment;
     * a region of "in" gives r=IN, and a null region appends the text null.
     */
    private static final String SA_SERVER_URL =
            "https://sa.api.analytics.example/sa"
                    + "?project=global_browser_mini&r=" + toUpperCase(LanguageUtil.region);
    private static final String SA_PROJECT = "global_browser_mini";
    private static SensorsDataAPIHelper mInstance = null;
    private Context mApplicationContext;

    private SensorsDataAPIHelper() {
    }

    /**
     * Double-checked under the class lock, so concurrent first calls go through one synchronized
     * creation step.
     */
    public static SensorsDataAPIHelper getInstance() {
        if (mInstance == null) {
            synchronized (SensorsDataAPIHelper.class) {
                if (mInstance == null) {
                    mInstance = new SensorsDataAPIHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * The region check runs before the null check, so in the EU region even a valid context is not
     * stored; otherwise the context must be stored before setUserProperties runs, because that
     * step looks up the account through it.
     */
    public void initSensorsDataAPI(Context applicationContext) {
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
        if (applicationContext == null) return;
        mApplicationContext = applicationContext;
        registerSuperProperties();
        openAutoTrack();
        setUserProperties();
        login();
    }

    /**
     * 注册公共属性。
     * <p>
     * 内容：网络状况、平台、系统版本、区域和语言。
     */
    public void registerSuperProperties() {
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
        try {
            JSONObject superProperties = new JSONObject();
            // internet 网络是否连接,1:网络;0:无网络
            superProperties.put("internet_status", NetworkUtil.hasNetwork(Env.getContext()) ? 1 : 0);
            superProperties.put("platform", "AndroidApp");
            superProperties.put("miui_version", Build.VERSION.INCREMENTAL);
            // Region is upper-cased here but language on the next line is stored as given, unlike
            // setUserProperties, which upper-cases both.
            superProperties.put("miui_region", toUpperCase(LanguageUtil.region));
            superProperties.put("system_language", LanguageUtil.language);

        } catch (JSONException e) {
        }
    }

    /**
     * 注册用户属性
     */
    private void setUserProperties() {
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
        // Any exception from the search-engine lookup or the account query is caught here, leaving
        // no user properties built.
        try {
            Map<String, String> userProperties = new HashMap<>();
            // 当前默认搜索引擎
            userProperties.put("current_default_search_engine", BrowserProviderProxy.getInstance().getReportSearchEngine());
            // 用户所属的区域
            userProperties.put("region", toUpperCase(LanguageUtil.region));
            // 系统语言
            userProperties.put("language", toUpperCase(LanguageUtil.language));
            // 当前登陆小米账号
            Account miAccount = MiuiSdkUtil.getXiaomiAccount(mApplicationContext);
            // account_id is added only when an account exists and its name is non-empty, so
            // devices without one produce no such key.
            if (miAccount != null && !TextUtils.isEmpty(miAccount.name)) {
                userProperties.put("account_id", miAccount.name);
            }
            JSONObject propertiesJson = new JSONObject();
            for (String key : (Set<String>) userProperties.keySet()) {
                propertiesJson.put(key, userProperties.get(key));
            }
        } catch (Exception ex) {
        }
    }

    public void updateNetState() {
        // Rebuilds the whole super-property set, which is how internet_status gets refreshed after
        // connectivity changes.
        registerSuperProperties();
    }

    /**
     * 用Map记录自定义属性事件
     *
     * @param event_id         事件ID
     * @param event_properties 事件属性
     */
    public void trackAdReportEvent(String event_id, Map<String, String> event_properties) {
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
        trackReportEvent(event_id, event_properties);
    }

    /**
     * 用Map记录自定义属性事件
     *
     * @param event_id         事件ID
     * @param event_properties 事件属性
     */
    public void trackReportEvent(String event_id, Map<String, String> event_properties) {
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
        try {
            JSONObject propertiesJson = new JSONObject();
            // event_properties must be non-null: a null map throws NullPointerException, which the
            // JSONException handler does not catch.
            for (String key : event_properties.keySet()) {
                propertiesJson.put(key, event_properties.get(key));
            }
        } catch (JSONException e) {
        }
    }

    public void trackReportObjectEvent(String event_id, Map<String, Object> event_properties) {
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
        try {
            JSONObject propertiesJson = new JSONObject();
            for (String key : event_properties.keySet()) {
                // Values keep their own types, so numbers and booleans go into the JSON
                // unconverted.
                propertiesJson.put(key, event_properties.get(key));
            }
        } catch (JSONException e) {

        }
    }

    public void trackPageTimeBegin(String event_id) {
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
    }

    public void trackPageTimeEnd(String event_id) {
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
    }

    public void showUpWebView(WebView webView) {
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
    }

    public void login() {
        if (EurUnionUtil.isInEURegion()) {
            return;
        }
    }

    public void logout() {
        if (EurUnionUtil.isInEURegion()) {
            return;
        }

    }

    private static String toUpperCase(String string) {
        // Null and empty strings come back unchanged; otherwise String.toUpperCase() applies the
        // device's default locale.
        if (!TextUtils.isEmpty(string)) {
            string = string.toUpperCase();
        }
        return string;
    }

    public void checkUserLoginState() {
    }

    public JSONObject getPresetProperties() {
        // Always returns null, so callers must handle a null object.
        return null;
    }

    private void openAutoTrack() {
    }
}
