/*
 * Declares a Retrofit client for the OAuth2 refresh-token call, plus a factory for the Retrofit
 * instance that serves it. Callers build the instance with Builder.createRetrofit and create the
 * interface from it. The JSON reply is parsed into WeixinRefreshTokenResponse.
 */
package cn.aldevia.api.service;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface XLinkWeixinService {

    /**
     * Read once, when the interface is initialised, from a system property, with the built-in URL
     * as fallback; changing the property later has no effect.
     */
    String HOST = System.getProperty("kaichi.weixin.host", "https://api.weixin.qq.com");

    @GET("/sns/oauth2/refresh_token")
    Call<WeixinRefreshTokenResponse> refreshWeixinAccessToken(@Query("appid") String appid,
                                                              @Query("grant_type") String grantType,
                                                              @Query("refresh_token") String refreshToken);

    /**
     * Field names must equal the JSON keys, because Gson maps by field name and nothing here
     * renames them.
     */
    class WeixinRefreshTokenResponse {
        public String access_token;
        public int expires_in;
        public String refresh_token;
        public String openid;
        public String scope;
    }

    class Builder {
        public static Retrofit createRetrofit(boolean logging) {
            // Scalars is registered before Gson, so String bodies are handled by it and every
            // other type, including the response class, falls through to Gson.
            Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(HOST)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());
            if (logging) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .addInterceptor(loggingInterceptor)
                        .build();
                builder.client(okHttpClient);
            }
            return builder.build();
        }
    }
}
