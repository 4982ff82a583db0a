/*
 * Retrofit calls whose whole target comes from the url argument. The overloads differ by GET or
 * POST, by optional headers or form fields, and by whether the body is read as a String or kept as
 * a raw ResponseBody.
 */
package calvovia.common.network.api;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DynamicUrlApi {

    @GET
    Call<String> downloadStringWithDynamicUrlByGet(@Url String url);

    @GET
    Call<String> downloadStringWithDynamicUrlByGet(
            @Url String url, @HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST
    Call<String> downloadStringWithDynamicUrlByPost(
            @Url String url, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST
    Call<String> downloadStringWithDynamicUrlByPost(
            @Url String url, @FieldMap Map<String, Object> params, @HeaderMap Map<String, String> headers);

    /**
     * Posts the RequestBody unchanged, so the caller must already have built the JSON; both fixed
     * headers mark request and reply as JSON.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST
    Call<String> downloadStringWithDynamicUrlByPost(@Url String url, @Body RequestBody jsonString);

    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrl(@Url String fileUrl);

    @GET
    Call<ResponseBody> downloadWithDynamicUrlByGet(@Url String url);

    @GET
    Call<ResponseBody> downloadWithDynamicUrlByGet(@Url String url, @HeaderMap Map<String, String> headers);
}
