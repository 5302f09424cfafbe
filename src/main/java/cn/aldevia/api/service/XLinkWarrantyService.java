/*
 * Declares a Retrofit API that lists warranty registrations for an app id using an
 * XLinkQueryRequest body, as a Call or an Observable, with replies decoded into
 * XLinkQueryResponse<Warranty>. Builder.createRetrofit sends each request with the provider's
 * access token and passes the untouched request and the reply to XLinkAccessTokenInterceptor. When
 * that interceptor reports interception, the request it built is sent and its reply returned. With
 * logging on, full request and response bodies are logged.
 */
package cn.aldevia.api.service;

import cn.aldevia.api.XLinkAccessTokenInterceptor;

import java.io.IOException;
import java.io.Serializable;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface XLinkWarrantyService {
    /**
     * Resolved from the kaichi.plugin.host system property, or the built-in default, when the
     * interface is initialised.
     */
    String HOST = System.getProperty("kaichi.plugin.host", "https://plugin-api.aldevia.cn");

    /**
     * app_id is an int here and is written into the path as its decimal text.
     */
    @Headers("Content-Type: application/json")
    @POST("/module/warranty/{app_id}/api/warranty/list")
    Call<XLinkQueryResponse<Warranty>> requestWarranties(
            @Path("app_id") int appId,
            @Body XLinkQueryRequest endUserBindedDevicesRequest);

    @Headers("Content-Type: application/json")
    @POST("/module/warranty/{app_id}/api/warranty/list")
    Observable<XLinkQueryResponse<Warranty>> requestWarrantiesObservable(
            @Path("app_id") int appId,
            @Body XLinkQueryRequest endUserBindedDevicesRequest);

    /**
     * One warranty record as stored by the plugin; Serializable lets it be passed through Java
     * serialization.
     */
    class Warranty implements Serializable {
        public String _id;
        public String expired_date;
        public String name;
        public String email;
        public String purchase_date;
        public String province;
        public String create_time;
        public String city;
        public String user_id;
        public String product_sn;
        public String product_type;
        public String product_name;
        public String remark;
        /**
         * Boxed Integer, so an absent status stays null instead of becoming 0.
         */
        public Integer status;
        public String district;
        public String app_id;
        public String address;
        public String gender;
        public String phone;

        /**
         * Joins the four parts with no separator, so "A", "B", "C", "D" gives "ABCD". Because of
         * Java string concatenation, a null part shows up as the text "null".
         */
        public String getAddress() {
            return province + city + district + address;
        }
    }

    class Builder {
        public static Retrofit createRetrofit(final XLinkAuthService.Builder.AuthProvider provider, boolean logging) {
            // Only the Gson converter is registered, so every body and reply goes through Gson.
            final Retrofit.Builder builder = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(XLinkWarrantyService.HOST)
                    .addConverterFactory(GsonConverterFactory.create());

            //OkHttp
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(new Interceptor() {
                private static final String TAG = "AuthInterceptor";

                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    // Read on every request, so a token updated on the provider is sent from the
                    // next call on.
                    String accessToken = provider.getAccessToken();

                    //带上 Auth tip
                    Request tryRequest = originalRequest.newBuilder()
                            .header("Access-Token", accessToken)
                            .build();
                    Response response = chain.proceed(tryRequest);
                    // Gets the request without the Access-Token header plus a copy of the first
                    // reply, from which it may build a retry.
                    XLinkAccessTokenInterceptor interceptor = new XLinkAccessTokenInterceptor(provider)
                            .invoke(originalRequest, response.newBuilder().build());
                    // Only then is the interceptor's request sent, and its response replaces the
                    // first.
                    if (interceptor.isIntercepted()) {
                        response = chain.proceed(interceptor.getNewRequest());
                    }
                    return response;
                }
            });

            if (logging) {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                // BODY logs the headers and bodies of every attempt, including the Access-Token
                // header, because it sits inside the token interceptor's proceed calls.
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                clientBuilder.addInterceptor(httpLoggingInterceptor);
            }
            final OkHttpClient client = clientBuilder.build();
            builder.client(client);
            return builder.build();
        }

    }
}
