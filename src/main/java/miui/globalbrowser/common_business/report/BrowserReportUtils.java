/*
 * Sends analytics events to two reporters and fires third-party tracking URLs. Every report
 * overload builds a parameter map and ends in the four-argument form. That form optionally hands
 * the event to SensorsDataAPIHelper and always hands it to MiStatWrapper, passing both the same
 * map object.
 */
package miui.globalbrowser.common_business.report;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.globalbrowser.common.Env;
import miui.globalbrowser.common.network.Network;
import miui.globalbrowser.common.threadpool.BrowserExecutorManager;
import miui.globalbrowser.common.util.LogUtil;

public class BrowserReportUtils {

    public static void report(String event) {
        // A fresh mutable map is passed because MiStatWrapper may add a region entry to it.
        report(event, new HashMap<String, String>());
    }

    public static void report(String event, String key, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        report(event, map);
    }

    public static void report(String event, Map<String, String> map) {
        report(event, map, true);
    }

    public static void report(String event, Map<String, String> map, boolean sendToSensors) {
        if (sendToSensors) {
            SensorsDataAPIHelper.getInstance().trackReportEvent(event, map);
        }
        MiStatWrapper.getInstance().recordCountEvent(event, map);
    }
    
    public static void sendThirdPartyAnalytic(List<String> urlAnalyticList) {
        if (urlAnalyticList == null || urlAnalyticList.isEmpty()) {
            return;
        }
        for (final String url : urlAnalyticList) {
            LogUtil.d("ThirdPartyAnalytic", "third track url:" + url);
            // One background task runs per URL; any exception, including a malformed URL, is
            // swallowed inside its task, so other URLs and the caller are unaffected.
            BrowserExecutorManager.lowPriorityExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Network.downloadXml(Env.getContext(), new URL(url));
                    } catch (Exception e) {}
                }
            });
        }
    }

}
