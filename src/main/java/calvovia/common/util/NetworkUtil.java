package calvovia.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connectivity queries and a plain blocking GET.
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /** Network classes as {@link #getNetworkClass} gives them. */
    public static final int NETWORK_CLASS_UNKNOWN = 0;
    public static final int NETWORK_CLASS_2_G = 1;
    public static final int NETWORK_CLASS_3_G = 2;
    public static final int NETWORK_CLASS_4_G = 3;

    /** Keys of an interval config, as the data server sends them (minutes per network). */
    private static final String KEY_WIFI = "WIFI";
    private static final String KEY_2G = "2G";
    private static final String KEY_3G = "3G";
    private static final String KEY_4G = "4G";

    private static final int TIMEOUT_MS = 15 * 1000;

    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = getConnectivityManager(context);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean hasNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ... of the connected network, or -1 with none.
     */
    public static int getActiveNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    /**
     * Groups a TelephonyManager.NETWORK_TYPE_* subtype: 1 = 2G, 2 = 3G, 3 = 4G, 0 = unknown.
     */
    public static int getNetworkClass(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_CLASS_2_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_CLASS_3_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_CLASS_4_G;
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    public static boolean is2GNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE
                && getNetworkClass(info.getSubtype()) == NETWORK_CLASS_2_G;
    }

    /**
     * "wifi", "2g", "3g", "4g", "mobile" (other mobile classes) or "none", for request parameters.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        switch (getNetworkClass(info.getSubtype())) {
            case NETWORK_CLASS_2_G:
                return "2g";
            case NETWORK_CLASS_3_G:
                return "3g";
            case NETWORK_CLASS_4_G:
                return "4g";
            default:
                return "mobile";
        }
    }

    /**
     * The SIM operator's MCC+MNC, e.g. "46000", or "" when there is none.
     */
    public static String getCarrierOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the interval for the current network from a config such as
     * {"WIFI":60,"4G":120,"3G":240,"2G":480} (minutes) and gives it in milliseconds. An empty or
     * bad config, a missing key or a value below one minute gives defaultInterval.
     */
    public static long getTimeInterval(Context context, String config, long defaultInterval) {
        if (TextUtils.isEmpty(config)) {
            return defaultInterval;
        }
        String key = KEY_WIFI;
        NetworkInfo info = getActiveNetwork(context);
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (getNetworkClass(info.getSubtype())) {
                case NETWORK_CLASS_2_G:
                    key = KEY_2G;
                    break;
                case NETWORK_CLASS_3_G:
                    key = KEY_3G;
                    break;
                default:
                    key = KEY_4G;
                    break;
            }
        }
        try {
            long minutes = new JSONObject(config).optLong(key, 0);
            if (minutes <= 0) {
                return defaultInterval;
            }
            return minutes * 60 * 1000;
        } catch (JSONException e) {
            LogUtil.w(TAG, "bad interval config: " + config);
            return defaultInterval;
        }
    }

    /**
     * Blocking GET of the page text (UTF-8). A "%s" in the user agent is filled with the Android
     * release. Throws on a failed connection or a status other than 2xx.
     */
    public static String getHttpResponse(String url, String userAgent) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent",
                        userAgent.contains("%s") ? String.format(userAgent, Build.VERSION.RELEASE) : userAgent);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            in = connection.getInputStream();
            return IOUtils.toString(in, "utf-8");
        } finally {
            AutoClose.closeQuietly(in);
            connection.disconnect();
        }
    }
}
