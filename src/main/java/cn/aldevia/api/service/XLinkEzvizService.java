/*
 * Declares a Retrofit API that asks the ezviz plugin module for a camera access token for a device
 * serial, available only as an Observable. Builder.createRetrofit uses a Gson with
 * QueryRequestJsonSerializer registered for query operators. It sends every request with the
 * provider's access token and passes the untouched request and the reply to an
 * XLinkApplyTokenInterceptor keyed by the provider's ezviz service id. When that interceptor
 * reports interception, its new request is sent and that reply is returned.
 */
package cn.aldevia.api.service;

import cn.aldevia.api.QueryRequestJsonSerializer;
import cn.aldevia.api.XLinkApplyTokenInterceptor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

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

public interface XLinkEzvizService {
    /**
     * Resolved once from the kaichi.plugin.host system property, or the built-in default, when the
     * interface is initialised.
     */
    String HOST = System.getProperty("kaichi.plugin.host", "https://plugin-api.aldevia.cn");

    /**
     * There is no Call variant, so this service depends on the RxJava call adapter added in
     * Builder.
     */
    @Headers("Content-Type: application/json")
    @POST("/module/ezviz/{app_id}/api/ezviz/access_token")
    Observable<EzvizAccessTokenResponse> getEzvizAccessToken(@Path("app_id") String appId,
                                                             @Body EzvizAccessTokenRequest
                                                                     ezvizAccessTokenRequest);


    /**
     * Gson serialises the body as JSON with a single deviceSerial field.
     */
    class EzvizAccessTokenRequest {
        public String deviceSerial;
    }

    /**
     * accessToken is the token handed back for the device, expireTime is an int exactly as the
     * server sends it, and cache is read from the reply's boolean field.
     */
    class EzvizAccessTokenResponse {
        public String accessToken;
        public int expireTime;
        public boolean cache;
    }


    class Builder {
        public static Retrofit createRetrofit(final XLinkAuthService.Builder.AuthProvider provider, boolean logging) {
            final Gson gson = new GsonBuilder().registerTypeAdapter(XLinkQueryRequest.Query.class, new QueryRequestJsonSerializer()).create();

            final Retrofit.Builder builder = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(XLinkEzvizService.HOST)
                    .addConverterFactory(GsonConverterFactory.create(gson));

            //OkHttp
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    // Read per request, so a token updated on the provider is sent from the next
                    // call on.
                    String accessToken = provider.getAccessToken();

                    //带上 Auth tip
                    Request tryRequest = originalRequest.newBuilder()
                            .header("Access-Token", accessToken)
                            .build();
                    Response response = chain.proceed(tryRequest);
                    // The service id is asked of the provider on each request rather than fixed at
                    // build time, and the interceptor gets the request without the Access-Token
                    // header plus a copy of the first reply.
                    XLinkApplyTokenInterceptor interceptor = new XLinkApplyTokenInterceptor(provider.getEzvizServiceId())
                            .invoke(originalRequest, response.newBuilder().build());
                    // The request built by the interceptor is sent only when interception is
                    // reported, and its response replaces the first.
                    if (interceptor.isIntercepted()) {
                        response = chain.proceed(interceptor.getNewRequest());
                    }

                    return response;
                }
            });

            // Added after the token interceptor, so it sees each attempt with the header already
            // set.
            if (logging) {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                clientBuilder.addInterceptor(httpLoggingInterceptor);
            }
            final OkHttpClient client = clientBuilder.build();
            builder.client(client);
            return builder.build();
        }

    }
}
