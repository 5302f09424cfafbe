/*
 * Declares the content-module article list endpoint and builds a Retrofit client for it that
 * attaches the caller's access token to every request. Each call first goes out with the current
 * Access-Token from AuthProvider. The response is then handed to XLinkApplyTokenInterceptor
 * together with the content service id. When that object reports an interception, its replacement
 * request is sent and that response is returned. Query objects in request bodies are serialised
 * through QueryRequestJsonSerializer.
 */
package cn.aldevia.api.service;

import cn.aldevia.api.QueryRequestJsonSerializer;
import cn.aldevia.api.XLinkApplyTokenInterceptor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface XLinkContentService {
    /**
     * Resolved once from the system property, falling back to the default plugin host, and used as
     * the base URL.
     */
    String HOST = System.getProperty("kaichi.plugin.host", "https://plugin-api.aldevia.cn");

    @Headers("Content-Type: application/json")
    @POST("/module/contents/{app_id}/api/article/list")
    Observable<XLinkQueryResponse<Content>> getContentObservable(@Path("app_id") String appId, @Body XLinkQueryRequest request);

    class Content {
        public String _id;
        public String name;
        public String text;
        public String creator;
        public List<String> label;
        public String create_time;
        public int status;
        public int pageviews;
    }


    /**
     * <p>内容管理API</p>
     */
    class Builder {

        public static Retrofit createRetrofit(final XLinkAuthService.Builder.AuthProvider authProvider, final boolean enableLog) {
            // The registered adapter makes Gson write every XLinkQueryRequest.Query through
            // QueryRequestJsonSerializer instead of plain field reflection.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(XLinkQueryRequest.Query.class, new QueryRequestJsonSerializer())
                    .create();

            Retrofit.Builder builder = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(XLinkContentService.HOST)
                    .addConverterFactory(GsonConverterFactory.create(gson));
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // try the request
                    Request originalRequest = chain.request();
                    // Read fresh for each request, so a token updated through
                    // AuthProvider.setAccessToken applies to the next call.
                    String accessToken = authProvider.getAccessToken();
                    Request.Builder requestBuilder = originalRequest.newBuilder();
                    requestBuilder.header("Access-Token", accessToken);
                    Request tryRequest = requestBuilder.build();

                    Response response = chain.proceed(tryRequest);

                    Response.Builder responseBuilder = response.newBuilder();
                    // invoke receives originalRequest, which lacks the Access-Token header set
                    // above, together with the response; the content service id scopes its token
                    // handling.
                    XLinkApplyTokenInterceptor applyTokenInterceptor = new XLinkApplyTokenInterceptor(authProvider.getContentServiceId()).invoke(originalRequest, responseBuilder.build());
                    if (applyTokenInterceptor.isIntercepted()) {

                        // Sends the replacement request down the chain and returns that response
                        // in place of the first one.
                        response = chain.proceed(applyTokenInterceptor.getNewRequest());
                    }

                    return response;
                }
            });

            if (enableLog) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

                // Added after the token interceptor, so it runs inside it and sees both the
                // tokened request and any replacement request.
                okHttpClientBuilder.addInterceptor(loggingInterceptor);
            }

            OkHttpClient client = okHttpClientBuilder.build();
            builder.client(client);


            return builder.build();
        }
    }
}
