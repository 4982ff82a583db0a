/*
 * Both download methods ignore their arguments and return fixed values, false and an empty string.
 * The static initializer calls init, whose body is empty.
 */
package miui.globalbrowser.common.network;

import java.io.IOException;
import java.io.OutputStream;

import okhttp3.RequestBody;

public class RetrofitHelper {
    public static boolean downloadFileSync(String url, OutputStream out) throws IOException {
        return false;
    }
    
    public static String downloadStringSyncByPost(String url, RequestBody body) throws IOException {
        return "";
    }
    
    static { init(); }
    private static void init() {
    }
}
