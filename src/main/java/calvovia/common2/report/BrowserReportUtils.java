/*
 * Static helpers that send app analytics to the Umeng SDK and fire third-party tracking URLs in
 * the background. Every report overload ends in MobclickAgent.onEvent with the application
 * context, and onResume and onPause pass activity lifecycle calls to the same agent. Tracking URLs
 * are handled separately: each one is fetched with Network.downloadXml on the low-priority
 * executor, so the caller's thread never waits.
 */
package calvovia.common2.report;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import calvovia.common.Env;
import calvovia.common.network.Network;
import calvovia.common.threadpool.BrowserExecutorManager;
import calvovia.common.util.ContextUtils;
import calvovia.common.util.LogUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 友盟数据统计公用工具
 *
 */
public class BrowserReportUtils {
    public static void init() {
        UMConfigure.init(ContextUtils.getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    public static void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    public static void report(String key) {
        // Passes an empty map rather than null, so the final overload always gets a non-null map.
        report(key, new HashMap<>());
    }

    public static void report(String key, String innerKey, String innerValue) {
        // Builds a fresh one-entry map for each call, so a single key/value pair can be reported
        // without the caller building a map.
        Map<String, String> map = new HashMap<>();
        map.put(innerKey, innerValue);
        report(key, map);
    }

    public static void report(String key, Map<String, String> map) {
        report(key, map, true);
    }

    public static void report(String key, Map<String, String> map, boolean reportToServer) {
        // All overloads end here. The application context is used, so a caller needs no Activity.
        MobclickAgent.onEvent(ContextUtils.getApplicationContext(), key, map);
    }

    /**
     * @param urlList 上报的地址
     */
    public static void sendThirdPartyAnalytic(List<String> urlList) {
        // A null or empty list does nothing. Otherwise one task is queued per URL, so three URLs
        // make three independent requests.
        if (urlList != null && !urlList.isEmpty()) {
            for (final String url : urlList) {
                LogUtil.d("ThirdPartyAnalytic", "third track url:" + url);
                // The loop variable is final so that the anonymous Runnable can capture it. The
                // loop returns without waiting for any request.
                BrowserExecutorManager.lowPriorityExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception is caught inside its own task and dropped, including a
                        // malformed address from the URL constructor, so it never reaches the
                        // executor.
                        try {
                            Network.downloadXml(Env.getContext(), new URL(url));
                        } catch (Exception e) {
                        }

                    }
                });
            }

        }
    }

}
