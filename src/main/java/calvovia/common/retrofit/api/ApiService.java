package calvovia.common.retrofit.api;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * API服务接口，定义http请求，支持RxJava，详细参考Retrofit文档
 */
public interface ApiService {

    /** 通过url(url注解为动态url)动态下载内容
     */
    @GET
    Observable<String> downloadStringWithDynamicUrlByGet(@Url String url);

}
