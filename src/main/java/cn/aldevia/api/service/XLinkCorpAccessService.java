/*
 * Declares a Retrofit API that posts an app id to the platform's apply-token endpoint and gets
 * back an access token, as a blocking Call or as an RxJava Observable. Builder.createRetrofit
 * returns a Retrofit whose client stamps each request with the provider's access token, then
 * passes the untouched request and the reply to XLinkAccessTokenInterceptor. If that interceptor
 * reports interception, the request it builds is sent and its reply is returned instead. The
 * provider is read on every request, so a token it changes is used from the next call on.
 */
package cn.aldevia.api.service;

import cn.aldevia.api.XLinkAccessTokenInterceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

public interface XLinkCorpAccessService {
    /**
     * Read once, when the interface is initialised, from the kaichi.api.host system property, with
     * a built-in default; setting the property later does not move the base URL.
     */
    String HOST = System.getProperty("kaichi.api.host", "https://api2.aldevia.cn");

    @Headers("Content-Type: application/json")
    @POST("/v2/plugin/apply_token")
    Call<ApplyTokenResponse> getApplyToken(@Body ApplyTokenRequest request);


    /**
     * Same endpoint and body as getApplyToken, returned as an Observable through the RxJava call
     * adapter registered in Builder.
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/plugin/apply_token")
    Observable<ApplyTokenResponse> getApplyTokenObservable(@Body ApplyTokenRequest request);

    class ApplyTokenRequest {
        public String app_id;
    }

    class ApplyTokenResponse {
        public String access_token;
        public String app_id;
    }

    class Builder {
        /**
         * Returns a configured Retrofit and not the service itself, so callers still create the
         * interface from it; logging only decides whether a logging interceptor is added.
         */
        public static Retrofit createRetrofit(final XLinkAuthService.Builder.AuthProvider provider, boolean logging) {
            // Scalars is registered before Gson because Retrofit picks the first converter that
            // accepts a type: String and primitive bodies go out as plain text, and every other
            // type falls through to Gson.
            final Retrofit.Builder builder = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(XLinkCorpAccessService.HOST)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create());

            //OkHttp
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    // Fetched on each request, not captured when the client is built, so a token
                    // replaced on the provider is sent from the next call on.
                    String accessToken = provider.getAccessToken();

                    //带上 Auth tip
                    Request tryRequest = originalRequest.newBuilder()
                            .header("Access-Token", accessToken)
                            .build();
                    Response response = chain.proceed(tryRequest);

                    // Gets the original request, which has no Access-Token header, and a copy
                    // built from the first reply, so it can base its own retry request on the
                    // unmodified call.
                    XLinkAccessTokenInterceptor interceptor = new XLinkAccessTokenInterceptor(provider)
                            .invoke(originalRequest, response.newBuilder().build());
                    // A second round-trip is made only on interception, and its response replaces
                    // the first; otherwise the first response is returned unchanged.
                    if (interceptor.isIntercepted()) {
                        response = chain.proceed(interceptor.getNewRequest());
                    }

                    return response;
                }
            });

            // Added after the token interceptor, so it runs inside that interceptor's proceed
            // calls and sees each attempt with the Access-Token header already set.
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
