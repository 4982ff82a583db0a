/*
 * Helpers for homepage URLs. getReplaceUrl fills device and click placeholders in links,
 * isCalledByLongScreenShot inspects the call stack, and getReportWrapperUrl trims a URL to its
 * host and path for reporting.
 */
package miui.globalbrowser.homepage.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import miui.globalbrowser.common_business.transaction.proxy.BrowserProviderProxy;
import miui.globalbrowser.common_business.utils.DeviceUtils;

public class HomepageUtil {

    private final static String LOGTAG =
            "miui.globalbrowser.homepage.utils.HomepageUtil";
    private static HashMap<Long, String> UrlMap = new HashMap<Long, String>();
    private static HashMap<Long, String> TokenMap = new HashMap<Long, String>();
    private static HashMap<String, Object> ParamsMap = new HashMap<String, Object>();

    /**
     * Empty or null input is returned unchanged. Placeholders are filled in two stages, each with
     * its own catch, so a failure returns whatever has been substituted up to that point.
     */
    public static String getReplaceUrl(String url, Context context) {
        if (!TextUtils.isEmpty(url)) {
            String rlt_url = null;
            try {
                // The advertising id placeholder is left in place when no GAID is available.
                if (url.contains("{advertising_id}") && !TextUtils.isEmpty(DeviceUtils.getGaid())) {
                    rlt_url = url.replace("{advertising_id}", DeviceUtils.getGaid());
                } else {
                    rlt_url = url;
                }
                // Only one click placeholder form is filled, because "{click_id}" is replaced only
                // when "{clickid}" is absent. The value is the anonymous id, an underscore, then
                // the current time in milliseconds.
                if (rlt_url.contains("{clickid}")) {
                    rlt_url = rlt_url.replace("{clickid}", BrowserProviderProxy.getInstance().getAnonymousID() + "_" + System.currentTimeMillis());
                } else if (rlt_url.contains("{click_id}")) {
                    rlt_url = rlt_url.replace("{click_id}", BrowserProviderProxy.getInstance().getAnonymousID() + "_" + System.currentTimeMillis());
                }
            } catch (Exception e) {
                return rlt_url == null ? url : rlt_url;
            }

            try {
                // When the Android id is empty, the "{android_id}" placeholder is left as it is.
                if (rlt_url.contains("{android_id}")) {
                    String androidId = DeviceUtils.getAndroidId();
                    if (TextUtils.isEmpty(androidId)) {
                        return rlt_url;
                    }
                    return rlt_url.replace("{android_id}", androidId);
                } else if (rlt_url.contains("&android")) {
                    String androidId = DeviceUtils.getAndroidId();
                    rlt_url = rlt_url.replace("&androidId=", "&androidId=" + androidId);
                    rlt_url = rlt_url.replace("&androidid=", "&androidid=" + androidId);
                    return rlt_url;
                }
            } catch (Exception e) {
                return rlt_url;
            }
            return rlt_url;
        }
        return url;
    }

    public static void sendThirdPartyAnalytic(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
    }

    // Whether the current call comes from the long screenshot utility
    public static boolean isCalledByLongScreenShot() {
        // Matches any frame whose class name contains "LongScreenshotUtils", so nested or
        // similarly named classes also count.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (int index = 0; index < elements.length; index++) {
            if (elements[index].getClassName().contains("LongScreenshotUtils")) {
                return true;
            }
        }
        return false;
    }

    public static String getReportWrapperUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            return uri.getHost() + uri.getPath();
        } catch (Throwable e) {
            return url;
        }
    }
}
