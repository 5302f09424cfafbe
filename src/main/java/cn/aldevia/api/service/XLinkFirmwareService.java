/*
 * Declares a Retrofit API that asks the platform whether a device has a firmware upgrade, sending
 * product id, current version, identify and type. The reply describes the upgrade task with source
 * and target download URLs, MD5 values and sizes. Field names are mapped between camelCase Java
 * and snake_case JSON with @SerializedName. Builder.createRetrofit sends each request with the
 * provider's access token and passes the untouched request and the reply to
 * XLinkAccessTokenInterceptor. When it reports interception, the request it built is sent instead.
 */
package cn.aldevia.api.service;

import cn.aldevia.api.XLinkAccessTokenInterceptor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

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

public interface XLinkFirmwareService {
    /**
     * Uses the kaichi.api.host system property, read when the interface is initialised, or the
     * built-in default.
     */
    String HOST = System.getProperty("kaichi.api.host", "https://api2.aldevia.cn");

    /**
     * The int device_id is put into the {device_id} path segment as its decimal text, and the
     * query details travel in the JSON body.
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/upgrade/firmware/check/{device_id}")
    Observable<FirmwareUpdateResponse> getFirmUpdateVersion(
            @Path("device_id") int device_id,
            @Body FirmwareUpdateRequest firmwareUpdateRequest);

    /**
     * Gson writes productId and currentVersion under their snake_case names, while identify and
     * type keep their own names.
     */
    class FirmwareUpdateRequest {
        @SerializedName("product_id")
        public String productId;
        @SerializedName("current_version")
        public int currentVersion;
        public String identify;
        public String type;
    }

    /**
     * The check reply: fromVersion and targetVersion frame the upgrade, and each side has its own
     * download URL, MD5 and size for checking the image.
     */
    class FirmwareUpdateResponse {
        public String id;
        public String name;
        @SerializedName("product_id")
        public String productId;
        @SerializedName("upgrade_count")
        public int upgradeCount;
        @SerializedName("from_version")
        public int fromVersion;
        @SerializedName("target_version")
        public int targetVersion;
        public String identify;
        public String type;
        public String status;
        public String description;
        @SerializedName("from_version_url")
        public String fromVersionUrl;
        @SerializedName("from_version_md5")
        public String fromVersionMd5;
        @SerializedName("from_version_size")
        public int fromVersionSize;
        @SerializedName("target_version_url")
        public String targetVersionUrl;
        @SerializedName("target_version_md5")
        public String targetVersionMd5;
        @SerializedName("target_version_size")
        public int targetVersionSize;
    }

    class Builder {

        public static Retrofit createRetrofit(final XLinkAuthService.Builder.AuthProvider provider, boolean logging) {
            // A plain Gson with no extra adapters; @SerializedName alone handles the name mapping.
            final Gson gson = new GsonBuilder().create();

            final Retrofit.Builder builder = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(XLinkFirmwareService.HOST)
                    .addConverterFactory(GsonConverterFactory.create(gson));

            //OkHttp
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    // Read per request, so a token replaced on the provider takes effect on the
                    // next call.
                    String accessToken = provider.getAccessToken();

                    //带上 Auth tip
                    Request tryRequest = originalRequest.newBuilder()
                            .header("Access-Token", accessToken)
                            .build();
                    Response response = chain.proceed(tryRequest);
                    // Gets the request without the Access-Token header plus a copy of the first
                    // reply, so it can build its own retry.
                    XLinkAccessTokenInterceptor interceptor = new XLinkAccessTokenInterceptor(provider)
                            .invoke(originalRequest, response.newBuilder().build());
                    // The second round-trip happens only on interception, and its response is
                    // returned in place of the first.
                    if (interceptor.isIntercepted()) {
                        response = chain.proceed(interceptor.getNewRequest());
                    }

                    return response;
                }
            });

            // Added after the token interceptor, so it runs inside each proceed call.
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
