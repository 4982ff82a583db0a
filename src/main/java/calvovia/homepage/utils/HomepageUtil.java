/*
 * Rewrites URLs by filling placeholders with device and user identifiers, clears per-tab records
 * when a tab finishes loading the recorded url, detects whether the current call stack passes
 * through a long-screenshot class, and reduces a url to host plus path for reporting. The three
 * static maps are shared state for all callers, keyed by tab id or by url plus tab id.
 */
package calvovia.homepage.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import calvovia.common2.transaction.proxy.BrowserProviderProxy;
import calvovia.common2.utils.DeviceUtils;

import java.util.HashMap;

public class HomepageUtil {
	private static final String LOGTAG = HomepageUtil.class.getName();
    private static final int VERSION = 1;
    private static HashMap<Long, String> UrlMap = new HashMap<Long, String>();
    private static HashMap<Long, String> TokenMap = new HashMap<Long, String>();
    private static HashMap<String, Object> ParamsMap = new HashMap<String, Object>();


    /**
     * An empty advertising id leaves its placeholder in place. Only {clickid} is filled when both
     * click placeholders appear. Each is filled with the anonymous id, an underscore and the
     * current millis, so anonymous id X at millis 123 turns "?c={clickid}" into "?c=X_123".
     */
    public static String getReplaceUrl(String originUrl, Context context) {
        if (TextUtils.isEmpty(originUrl)) {
            return originUrl;
        }
        String url = originUrl;
        try {
            if (url.contains("{advertising_id}")) {
                if (!TextUtils.isEmpty(DeviceUtils.getGaid())) {
                    url = url.replace("{advertising_id}", DeviceUtils.getGaid());
                }
            }

            if (url.contains("{clickid}")) {
                url = url.replace("{clickid}",
                        BrowserProviderProxy.getInstance().getAnonymousID() + "_" + System.currentTimeMillis());
            } else if (url.contains("{click_id}")) {
                url = url.replace("{click_id}",
                        BrowserProviderProxy.getInstance().getAnonymousID() + "_" + System.currentTimeMillis());
            }

        } catch (Exception e) {
            // Returning originUrl here also discards an advertising id already substituted.
            return originUrl;
        }

        try {
            boolean contain = url.contains("{android_id}");
            if (contain) {
                if (!TextUtils.isEmpty(DeviceUtils.getAndroidId())) {
                    url = url.replace("{android_id}", DeviceUtils.getAndroidId());
                }
            } else {
                // Without the placeholder, the id is inserted after an existing parameter name, so
                // "&androidId=&x=1" becomes "&androidId=ID&x=1".
                if (url.contains("&android") && !TextUtils.isEmpty(DeviceUtils.getAndroidId())) {
                    // Both spellings are replaced together so a failure leaves the url untouched
                    url = url.replace("&androidId=", "&androidId=" + DeviceUtils.getAndroidId())
                            .replace("&androidid=", "&androidid=" + DeviceUtils.getAndroidId());
                }
            }
        } catch (Exception e) {
            // keep the url as it was before the android id replacement
        }
        return url;
    }


    public static void onPageFinished(Context context, long tabId, String url, long completionTime) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (!TextUtils.isEmpty(UrlMap.get(tabId))) {
            if (UrlMap.get(tabId).equals(url)) {
                UrlMap.remove(tabId);
                TokenMap.remove(tabId);
                ParamsMap.remove(url + tabId);
            }
        }

    }

    public static void sendThirdPartyAnalytic(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
    }



    public static boolean isCalledByLongScreenShot() {
        boolean isCalledByLongScreenShot = false;
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            String tempClassName = elements[i].getClassName();
            // This is a substring match, so any class whose name contains the text counts, nested
            // classes included.
            if (tempClassName.contains("LongScreenshotUtils")) {
                isCalledByLongScreenShot = true;
                break;
            }
        }
        return isCalledByLongScreenShot;
    }

    public static String getReportWrapperUrl(String url) {
        try {
            String result = url;
            Uri uri = Uri.parse(url);
            result = uri.getHost() + uri.getPath();
            return result;
        } catch (Throwable throwable) {
            // fall back to the original url
        }
        return url;
    }
}
