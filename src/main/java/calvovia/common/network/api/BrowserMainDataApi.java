/*
 * Retrofit endpoint that fetches /bsr/update/{dataType}, sends the map as query parameters and
 * returns the body as a String.
 */
package calvovia.common.network.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface BrowserMainDataApi {

    @GET("/bsr/update/{dataType}")
    Call<String> getHomepageData(@Path("dataType") String dataType, @QueryMap Map<String, Object> params);
}
