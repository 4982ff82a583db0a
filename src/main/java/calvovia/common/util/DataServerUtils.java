package calvovia.common.util;

import android.net.Uri;
import android.text.TextUtils;

import calvovia.common.network.RetrofitHelper;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Requests to the browser's data and config server.
 */
public class DataServerUtils {
    private static final String TAG = "DataServerUtils";

    /**
     * GETs url with params added to its query (in name order; null values left out) and gives
     * the response text, or null when there is no url or the request fails.
     */
    public static String syncHttpRequestGet(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                if (entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        try {
            return RetrofitHelper.downloadStringSyncByGet(builder.build().toString());
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "syncHttpRequestGet failed: " + url, e);
            return null;
        }
    }
}
