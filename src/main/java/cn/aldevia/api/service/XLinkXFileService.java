/*
 * Uploads a file to the API host: the request body carries the bytes and the content query
 * parameter carries upload options encoded by Util.uploadRequestToBase64. Builder.createRetrofit
 * builds an OkHttp client whose first interceptor adds the provider's access token as an
 * Access-Token header. When XLinkAccessTokenInterceptor reports a reply as intercepted, that
 * interceptor resends the request it supplies. Because the RxJava call adapter is registered, the
 * upload is available both as a Call and as an Observable.
 */
package cn.aldevia.api.service;

import android.util.Base64;

import cn.aldevia.api.XLinkAccessTokenInterceptor;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface XLinkXFileService {

    /**
     * Resolved once, at interface initialisation, from a system property, with the built-in host
     * as fallback.
     */
    String HOST = System.getProperty("kaichi.api.host", "https://api2.aldevia.cn");

    @POST("/v2/xfile/upload")
    Call<UploadXFileResponse> uploadXFile(@Query("content") String base64JsonStr, @Body RequestBody stream);

    @POST("/v2/xfile/upload")
    Observable<UploadXFileResponse> uploadXFileObservable(@Query("content") String base64JsonStr, @Body RequestBody stream);


    class UploadXFileResponse {
        public String download_url;
        public String id;
    }

    class UploadXFileRequest {
        public boolean public_read;
        public String type;
    }

    class Util {

        /**
         * Serialises the options with Gson and Base64-encodes the JSON; Base64.DEFAULT ends the
         * output with a line break, which trim removes so it does not reach the query string.
         */
        public static String uploadRequestToBase64(UploadXFileRequest request) {
            String json = new Gson().toJson(request);
            return new String(Base64.encode(json.getBytes(), Base64.DEFAULT)).trim();
        }
    }

    class Builder {
        public static Retrofit createRetrofit(final XLinkAuthService.Builder.AuthProvider provider, boolean logging) {
            Retrofit.Builder builder = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(XLinkXFileService.HOST)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create());
            // OkHttp
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    // The token is read on every request, so a token the provider has replaced is
                    // used without rebuilding the client.
                    final String accessToken = provider.getAccessToken();
                    Request tryRequest = originalRequest.newBuilder()
                            .header("Access-Token", accessToken).build();
                    Response response = chain.proceed(tryRequest);
                    // The check receives the original request, not the one carrying the header,
                    // together with a rebuilt Response.
                    XLinkAccessTokenInterceptor accessTokenInterceptor = new XLinkAccessTokenInterceptor(provider)
                            .invoke(originalRequest, response.newBuilder().build());
                    // A second request is sent only on interception, and its response replaces the
                    // first; otherwise the first response is returned unchanged.
                    if (accessTokenInterceptor.isIntercepted()) {
                        response = chain.proceed(accessTokenInterceptor.getNewRequest());
                    }
                    return response;
                }
            });

            if (logging) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                // Added after the token interceptor, so it runs inside it and sees requests that
                // already carry the Access-Token header.
                clientBuilder.addInterceptor(loggingInterceptor);
            }

            // Connect, read and write each get their own 60-second limit instead of OkHttp's
            // 10-second defaults.
            clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
            clientBuilder.readTimeout(60, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(60, TimeUnit.SECONDS);

            OkHttpClient okHttpClient = clientBuilder.build();
            builder.client(okHttpClient);
            return builder.build();
        }
    }
}
