/*
 * Static HTTP helper built on Retrofit and OkHttp. Loading the class runs init once, which creates
 * a single DynamicUrlApi proxy over one shared OkHttpClient, and requests pass their full url to
 * that proxy. Most request methods first ask EurUnionUtil.isInEURegion(); when that is true they
 * return null, or return at once, without sending anything. Synchronous calls run on the caller's
 * thread and go through parseResponseBody. Asynchronous calls are enqueued with a
 * BaseRetrofitCallback, which logs before handing off to the subclass.
 */
package calvovia.common.network;

import android.text.TextUtils;
import android.util.Log;

import calvovia.common.constants.Constants;
import calvovia.common.network.api.DynamicUrlApi;
import calvovia.common.util.LogUtil;
import calvovia.common.util.MD5;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Description: retrofit 网络请求的基本封装, 对一些基本方法进行封装, 具体使用方法参考{@link DynamicUrlApi}
 */

public class RetrofitHelper {

    private static final String TAG = "RetrofitHelper";

    /**
     * Built during class initialization and shared by every request method. An exception while
     * building it would make the class itself fail to load.
     */
    private static DynamicUrlApi sDynamicUrlApi;

    private static OkHttpClient sOkHttpClient;

    static {
        init();
    }

    private RetrofitHelper() {
    }

    private static void init() {
        // Every request passes its full url through @Url, so the base url only has to be valid.
        String baseUrl = TextUtils.isEmpty(Constants.URL.BROWSER_API_HOST)
                ? "http://localhost/" : Constants.URL.BROWSER_API_HOST;
        // Retrofit rejects a base url without a trailing slash, so one is appended here. An unset
        // Constants.URL.BROWSER_API_HOST falls back to localhost.
        sDynamicUrlApi = getApiService(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/", DynamicUrlApi.class);
    }

    /**
     * Builds a new Retrofit around the shared client. The scalars converter is what lets the
     * interface return plain String bodies.
     */
    private static <T> T getApiService(String baseUrl, Class<T> service) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getOkHttpClient())
                .addConverterFactory(ScalarsConverterFactory.create())         // 添加String转换器
                .build();
        return retrofit.create(service);
    }


    /**
     * post同步请求，目前直接返回空字符串
     *
     * @param url
     * @param params
     * @return
     */
    public static String downloadStringSyncByPost(String url, Map<String, Object> params) throws IOException {
                                if (EurUnionUtil.isInEURegion()) {
                        return null;
            }
            return "";
            }

    public static String downloadStringSyncByPost(String url, RequestBody requestBody) throws IOException {
            return "";
    }

    /**
     * post请求，返回String对象数据，自定义头文件，同步请求
     *
     * @param url
     * @param params
     * @param headMap
     * @return
     */
    public static String downloadStringSyncByPost(String url, Map<String, Object> params, Map<String, String> headMap) throws IOException {
                                if (EurUnionUtil.isInEURegion()) {
                        return null;
            }
                                    // Runs on the calling thread. Network errors throw
                                    // IOException, while a non-2xx response yields null through
                                    // parseResponseBody.
                                    return parseResponseBody(sDynamicUrlApi.downloadStringWithDynamicUrlByPost(url, params, headMap).execute());
        
            }

    /**
     * post请求，返回String对象数据，异步请求
     *
     * @param url
     * @param params
     * @param callback
     * @throws IOException
     */
    public static void downloadStringAsyncByPost(String url, Map<String, Object> params, BaseRetrofitCallback<String> callback) throws IOException {
                                if (EurUnionUtil.isInEURegion()) {
                        return;
            }
            // Retrofit delivers the callback on its callback executor, which on Android is the
            // main thread. onResponse is called for any HTTP status, and transport errors go to
            // onFailure.
            sDynamicUrlApi.downloadStringWithDynamicUrlByPost(url, params).enqueue(callback);
        
            }

    public static void downloadStringAsyncByPost(String url, RequestBody requestBody, BaseRetrofitCallback<String> callback) {

    }

    /**
     * post请求，返回String对象数据，自定义头文件，异步请求
     *
     * @param url
     * @param params
     * @param headMap
     * @param callback
     * @throws IOException
     */
    public static void downloadStringAsyncByPost(String url, Map<String, Object> params, Map<String, String> headMap, BaseRetrofitCallback<String> callback) throws IOException {
                                if (EurUnionUtil.isInEURegion()) {
                        return;
            }
            sDynamicUrlApi.downloadStringWithDynamicUrlByPost(url, params, headMap).enqueue(callback);
        
            }


    public static String downloadStringSyncByGet(String url, Map<String, String> headMap, boolean encrypt) throws IOException {
        if (EurUnionUtil.isInEURegion()) {
            return null;
        }
        // The url goes through encryptURL only when encrypt is false; with true it is sent exactly
        // as given.
        return parseResponseBody(sDynamicUrlApi.downloadStringWithDynamicUrlByGet(encrypt ? url : encryptURL(url), headMap).execute());
    }

    public static String downloadStringSyncByGet(String url) throws IOException {
                                if (EurUnionUtil.isInEURegion()) {
                        return null;
            }
            return parseResponseBody(sDynamicUrlApi.downloadStringWithDynamicUrlByGet(url).execute());
        
            }

    public static String downloadStringSyncByGet(String url, boolean encrypt) throws IOException {
                                if (EurUnionUtil.isInEURegion()) {
                        return null;
            }
                                    return parseResponseBody(sDynamicUrlApi.downloadStringWithDynamicUrlByGet(encrypt ? url : encryptURL(url)).execute());
        
            }

    public static void downloadStringAsyncByGet(String url, BaseRetrofitCallback<String> callback) throws IOException {
                                if (EurUnionUtil.isInEURegion()) {
                        return;
            }
                  
            }

    public static void downloadStringAsyncByGet(String url, boolean encrypt, BaseRetrofitCallback<String> callback) throws IOException {
                                  if (EurUnionUtil.isInEURegion()) {
                          return;
              }
              sDynamicUrlApi.downloadStringWithDynamicUrlByGet(encrypt ? url : encryptURL(url)).enqueue(callback);
          
              }

    public static void downloadStringAsyncByGet(String url, boolean encrypt, Map<String, String> headMap, BaseRetrofitCallback<String> callback) throws IOException {
                                  if (EurUnionUtil.isInEURegion()) {
                          return;
              }
              sDynamicUrlApi.downloadStringWithDynamicUrlByGet(encrypt ? url : encryptURL(url), headMap).enqueue(callback);
          
              }

    /**
     * 给URL追加签名参数key
     *
     * @param url
     * @return
     */
    public static String encryptURL(String url) {
        // A null or empty url returns null without hashing anything.
        if (!TextUtils.isEmpty(url)) {
            // add key
            String newUrl = "";
            boolean hasParams = url.indexOf("?") != -1;
            // The hash input is the whole url, query included, followed by a fixed suffix, so any
            // change to the url changes the key.
            String key = String.format("%sURL_SIGN_SALT_PLACEHOLDER", url);
            // The key joins an existing query with & when the url already has '?', and otherwise
            // starts a new one. For example, /list becomes /list?key=<md5>, and /list?p=2 becomes
            // /list?p=2&key=<md5>.
            if (hasParams) {
                newUrl = String.format("%s&key=%s", url, MD5.MD5_32(key));
            } else {
                newUrl = String.format("%s?key=%s", url, MD5.MD5_32(key));
            }
            return newUrl;
        }
        return null;
    }

    /**
     * 下载文件
     *
     * @return the body as a stream that the caller must close, or null when the request fails
     */
    public static InputStream downloadFileSync(String fileUrl) throws IOException {
        if (EurUnionUtil.isInEURegion()) {
            return null;
        }
        // execute() blocks and throws IOException on transport failure; HTTP errors arrive as a
        // response and are handled below.
        Response<ResponseBody> response = sDynamicUrlApi.downloadFileWithDynamicUrl(fileUrl).execute();
        ResponseBody body = response.body();
        // On a non-2xx status or a missing body, the raw response is logged, any body is closed to
        // free the connection, and null is returned.
        if (!response.isSuccessful() || body == null) {
            LogUtil.f(TAG, "download file error: " + response.raw().toString());
            if (body != null) {
                body.close();
            }
            return null;
        }
        return body.byteStream();
    }

    /**
     * Copies the file into out, which stays open; true once the whole body is written.
     */
    public static boolean downloadFileSync(String fileUrl, OutputStream out) throws IOException {
        InputStream in = downloadFileSync(fileUrl);
        if (in == null) {
            return false;
        }
        try {
            // Copies in 8 KB chunks until read returns -1. The finally block closes the input, and
            // with it the connection, even when a write throws.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } finally {
            in.close();
        }
    }

    public static void downloadFileAsync(String fileUrl, BaseRetrofitCallback callback) {
                                if (EurUnionUtil.isInEURegion()) {
                        return;
            }
            }

    /**
     * 获取 Response<ResponseBody>
     *
     * @throws IOException
     */
    public static Response<ResponseBody> downloadSyncByGet(String url) throws IOException {
        return null;
    }

    public static Response<ResponseBody> downloadSyncByGet(String url, Map<String, String> headMap) throws IOException {
        return null;
    }

    private static OkHttpClient getOkHttpClient() {
        // Built lazily on first use. That first use happens inside the static initializer, so the
        // JVM's class-init lock keeps the client from being built twice.
        if (null == sOkHttpClient) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    if (LogUtil.enable()) {
                        LogUtil.d(TAG, message);
                    }
                }
            });
            // The level is read only once, when the client is built. If logging is off at that
            // moment, enabling LogUtil later will not turn on HTTP logs, while the logger's own
            // check can still silence them.
            logInterceptor.setLevel(LogUtil.enable() ? HttpLoggingInterceptor.Level.BASIC : HttpLoggingInterceptor.Level.NONE);

            // OkHttp retries connection failures. Connecting times out after 15 s, and reads and
            // writes after 20 s each.
            builder.addInterceptor(logInterceptor)
                    .retryOnConnectionFailure(true)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS);

            sOkHttpClient = builder.build();
        }
        return sOkHttpClient;
    }

    public abstract static class BaseRetrofitCallback<T> implements Callback<T> {

        /**
         * Retrofit calls onResponse for every HTTP status, including 4xx and 5xx, so doResponse
         * implementations must check response.isSuccessful() themselves.
         */
        @Override
        public void onResponse(Call<T> call, Response<T> response) {

            if (LogUtil.enable()) {
                LogUtil.d(TAG, "callback onResponse, response raw: " + response.raw().toString());
            }

            doResponse(call, response);
        }

        /**
         * Reached for transport errors, cancellation or conversion failures; the throwable is
         * logged before doFailure runs.
         */
        @Override
        public void onFailure(Call<T> call, Throwable t) {

            if (LogUtil.enable()) {
                LogUtil.d(TAG, "callback onFailure, Throwable: " + t);
            }

            doFailure(call, t);
        }

        public abstract void doResponse(Call<T> call, Response<T> response);

        public abstract void doFailure(Call<T> call, Throwable t);

    }

    private static <T> T parseResponseBody(Response<T> response) {
        // isSuccessful means a 2xx status; the body can still be null, and it is returned as is.
        if (response.isSuccessful()) {
            T result = response.body();
            if (LogUtil.enable()) {
                LogUtil.d(TAG, "response success, parseResponseBody, result: " + result + " ; raw: " + response.raw().toString());
            }
            return result;
        }
        // Non-2xx responses are logged through both Log.e and LogUtil.f and yield null, the same
        // value a skipped request returns.
        Log.e(TAG, "parseResponseBody fail, code: " + response.code() + ", msg: " + response.message());
        LogUtil.f(TAG, "response error: " + response.raw().toString());
        return null;
    }
}
