package calvovia.common.util;

import calvovia.common.network.RetrofitHelper;

import java.io.IOException;
import java.util.Map;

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
        String requestUrl = DataWrapperUtils.wrapperUriWithParameter(url, null, params);
        if (requestUrl == null) {
            return null;
        }
        try {
            return RetrofitHelper.downloadStringSyncByGet(requestUrl);
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "syncHttpRequestGet failed: " + url, e);
            return null;
        }
    }
}
