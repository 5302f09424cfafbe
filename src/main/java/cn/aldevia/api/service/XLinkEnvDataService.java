/*
 * Declares a Retrofit API that posts a query to the air-quality plugin's list endpoint for an app
 * id and gets back a count and PM2.5 readings, as a Call or an Observable. Builder.createRetrofit
 * uses a Gson that writes query operators through QueryRequestJsonSerializer. It sends each
 * request with the provider's access token, and it hands the untouched request and the reply to an
 * XLinkApplyTokenInterceptor built with a fixed service id. If that interceptor reports
 * interception, the request it produces is sent and its reply is returned.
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

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface XLinkEnvDataService {
    /**
     * Taken from the kaichi.plugin.host system property when the interface is initialised, falling
     * back to the built-in default; this is the plugin host, not the api host.
     */
    String HOST = System.getProperty("kaichi.plugin.host", "https://plugin-api.aldevia.cn");

    /**
     * app_id fills the {app_id} segment of the path, and the XLinkQueryRequest body carries the
     * filter, order, paging and operator conditions.
     */
    @Headers("Content-Type: application/json")
    @POST("/module/airQuality/{app_id}/api/airQuality/list")
    Call<EnvDataResponse> getOutdoorPm25Snapshot(@Path("app_id") String appId, @Body XLinkQueryRequest xLinkQueryRequest);


    @Headers("Content-Type: application/json")
    @POST("/module/airQuality/{app_id}/api/airQuality/list")
    Observable<EnvDataResponse> getOutdoorPm25SnapshotObservable(@Path("app_id") String appId, @Body XLinkQueryRequest xLinkQueryRequest);

    /**
     * Reply of the list endpoint: count next to the entries in list, each with update_time kept as
     * text and pm25 as an int.
     */
    class EnvDataResponse {
        public int count;
        public List<EnvData> list;

        public class EnvData {
            public String update_time;
            public int pm25;
        }
    }


    class Builder {
        public static Retrofit createRetrofit(final XLinkAuthService.Builder.AuthProvider provider, boolean logging) {
            // Registering QueryRequestJsonSerializer for XLinkQueryRequest.Query means the
            // operator objects in request bodies are written by that serializer rather than by
            // Gson's field-by-field mapping.
            final Gson gson = new GsonBuilder().registerTypeAdapter(XLinkQueryRequest.Query.class, new QueryRequestJsonSerializer()).create();

            final Retrofit.Builder builder = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(XLinkEnvDataService.HOST)
                    .addConverterFactory(GsonConverterFactory.create(gson));

            //OkHttp
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    // The access token comes from the provider on every call, so it is always the
                    // provider's current value.
                    String accessToken = provider.getAccessToken();

                    //带上 Auth tip
                    Request tryRequest = originalRequest.newBuilder()
                            .header("Access-Token", accessToken)
                            .build();
                    Response response = chain.proceed(tryRequest);
                    // This service checks replies with XLinkApplyTokenInterceptor, keyed by a
                    // fixed service id string, and gives it the header-less original request plus
                    // a copy of the first reply.
                    XLinkApplyTokenInterceptor interceptor = new XLinkApplyTokenInterceptor("YOUR_AIR_QUALITY_SERVICE_ID")
                            .invoke(originalRequest, response.newBuilder().build());
                    // Only on interception is the request it built sent, and that second response
                    // is what the caller receives.
                    if (interceptor.isIntercepted()) {
                        response = chain.proceed(interceptor.getNewRequest());
                    }

                    return response;
                }
            });

            // Placed after the token interceptor, so it runs inside each proceed call, including
            // the retry.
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
