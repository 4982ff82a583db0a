package calvovia.common.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing and response unwrapping for the data loaders. The keys come from the loaders,
 * which still carry placeholders.
 */
public class DataWrapperUtils {

    /**
     * Adds params to the url's query in name order (null values left out) and signs the result
     * the way RetrofitHelper.encryptURL does: key = MD5_32(url + signKey). Null without a url.
     */
    public static String wrapperUriWithParameter(String url, String signKey, Map<String, String> params) {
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
        String unsigned = builder.build().toString();
        if (TextUtils.isEmpty(signKey)) {
            return unsigned;
        }
        return builder.appendQueryParameter("key", MD5.MD5_32(unsigned + signKey)).build().toString();
    }

    /**
     * The server's cipher is not part of this code, so the response is handed on as it came;
     * a server that answers in plain JSON is read as is.
     */
    public static String decryptResponseData(String secretKey, String data) {
        return data;
    }
}
