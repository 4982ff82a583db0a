/*
 * Thin static facade that forwards GET, POST and file downloads to RetrofitHelper's synchronous
 * methods. Each call therefore blocks the calling thread and propagates its IOException.
 */
package calvovia.common.network;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

/**
 * <pre>
 *     desc   : 定义网络层接口
 * </pre>
 */
@SuppressWarnings("unused")
public class Network {
    public static String downloadXml(Context c, URL url) throws IOException {
        return RetrofitHelper.downloadStringSyncByGet(url.toString());
    }

    public static String doHttpPost(Context c, String url, Map<String, Object> body) throws IOException {
        return RetrofitHelper.downloadStringSyncByPost(url, body);
    }

    /**
     * Returns false and writes nothing when the request fails or is skipped; out is not closed
     * here.
     */
    public static boolean downloadFile(Context c, String url, OutputStream out) throws IOException {
        return RetrofitHelper.downloadFileSync(url, out);
    }

}
