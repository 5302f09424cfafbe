/*
 * Declares the platform's account endpoints for phone and email registration, verification codes,
 * password login, third-party login, token refresh, password recovery and app version lookup as
 * Retrofit methods. Most endpoints come as a pair: a Call variant for direct execution and an
 * Observable variant served by the RxJava call adapter, both hitting the same path with the same
 * body. The nested request and response classes are plain public-field holders that Gson maps by
 * field name, so their snake_case names are the JSON keys. Builder.createRetrofit produces the
 * Retrofit instance these methods need, and Builder.AuthProvider is the callback contract that
 * other services use to read and store tokens.
 */
package cn.aldevia.api.service;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 平台API
 */
public interface XLinkAuthService {
    /**
     * Read from the system property once, when the interface constant is first initialised, so
     * setting the property later changes nothing; createRetrofit uses it as the base URL that
     * every annotated path resolves against.
     */
    String HOST = System.getProperty("kaichi.api.host", "https://api2.aldevia.cn");

    /**
     * 注册App账号 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user_register")
    Call<RegisterResponse> requestRegisterByPhone(@Body RegisterByPhoneRequest request);

    /**
     * 注册App账号 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user_register")
    Observable<RegisterResponse> requestRegisterByPhoneObservable(@Body RegisterByPhoneRequest request);

    /**
     * 注册App账号 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user_register")
    Call<RegisterResponse> requestRegisterByEmail(@Body RegisterByMailRequest request);

    /**
     * 注册App账号 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user_register")
    Observable<RegisterResponse> requestRegisterByEmailObservable(@Body RegisterByMailRequest request);

    /**
     * 获取验证码 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user_register/verifycode")
    Call<Void> requestVerifyCode(@Body VerifyCodeRequest request);

    /**
     * 获取验证码 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user_register/verifycode")
    Observable<Void> requestVerifyCodeObservable(@Body VerifyCodeRequest request);

    /**
     * 激活注册App Email账号 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user_email_activate")
    Call<Void> requestActivateRegisterByEmail(@Body ActivateRegisterByMailRequest request);

    /**
     * 激活注册App Email账号 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user_email_activate")
    Observable<Void> requestActivateRegisterByEmailObservable(@Body ActivateRegisterByMailRequest request);

    /**
     * APP 账号密码登录 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user_auth")
    Call<AuthorizeUserResponse> requestAuthorizeUser(@Body AuthorizeUserRequest request);

    /**
     * APP 账号密码登录 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user_auth")
    Observable<AuthorizeUserResponse> requestAuthorizeUserObservable(@Body AuthorizeUserRequest request);

    /**
     * 第三方登录 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user_auth_third")
    Call<AuthorizeUserResponse> requestThirdPatryAuth(@Body ThirdPartyLoginRequest request);

    /**
     * Observable twin of requestThirdPatryAuth, posting the same ThirdPartyLoginRequest to the
     * same path.
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user_auth_third")
    Observable<AuthorizeUserResponse> requestThirdPatryAuthObservable(@Body ThirdPartyLoginRequest request);

    /**
     * Only an Observable form exists for this endpoint. Its path has no leading slash, so Retrofit
     * resolves it relative to the base URL's path rather than the host root; with the default
     * host, which has no path, both forms reach the same URL.
     */
    @Headers("Content-Type: application/json")
    @POST("v2/user_auth_third_foreign")
    Observable<AuthorizeUserResponse> requestThirdPatryAuthForeignObservable(@Body ThirdPartyLoginRequest request);

    /**
     * 刷新Token v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user/token/refresh")
    Call<RefreshTokenResponse> requestRefreshToken(@Header("Access-Token") String accessToken, @Body RefreshTokenRequest request);

    /**
     * 刷新Token v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user/token/refresh")
    Observable<RefreshTokenResponse> requestRefreshTokenObservable(@Header("Access-Token") String accessToken, @Body RefreshTokenRequest request);

    /**
     * 用户忘记密码申请验证码 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user/password/forgot")
    Call<Void> requestForgotPasswordVerifyCode(@Body ForgotPasswordVerifyCodeRequest request);

    /**
     * 用户忘记密码申请验证码 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user/password/forgot")
    Observable<Void> requestForgotPasswordVerifyCodeObservable(@Body ForgotPasswordVerifyCodeRequest request);

    /**
     * 用户验证手机短信验证码 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user/verifycode/verify")
    Call<VerifyPhoneVerifyCodeResponse> requestVerifyPhoneVerifyCode(@Body VerifyPhoneVerifyCodeRequest request);

    /**
     * 用户验证手机短信验证码 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user/verifycode/verify")
    Observable<VerifyPhoneVerifyCodeResponse> requestVerifyPhoneVerifyCodeObservable(@Body VerifyPhoneVerifyCodeRequest request);

    /**
     * 用户忘记密码时，让服务器检查验证码是否正确 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user/password/valid_verifycode")
    Call<Void> requestValidForgotPasswordVerifyCode(@Body ValidForgotPasswordVerifyCodeRequest request);

    /**
     * 用户忘记密码时，让服务器检查验证码是否正确 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user/password/valid_verifycode")
    Observable<Void> requestValidForgotPasswordVerifyCodeObservable(@Body ValidForgotPasswordVerifyCodeRequest request);

    /**
     * 用户忘记密码重置密码 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user/password/foundback")
    Call<Void> requestResetPasswordByVerifyCode(@Body ResetPasswordByVerifyCodeRequest request);

    /**
     * 用户忘记密码重置密码 v2
     */
    @Headers("Content-Type: application/json")
    @POST("/v2/user/password/foundback")
    Observable<Void> requestResetPasswordByVerifyCodeObservable(@Body ResetPasswordByVerifyCodeRequest request);

    /**
     * 获取APP最新版本信息 v2
     */
    @GET("/v2/plugin/app_android_apk/{app_id}/latest")
    @Headers("Content-Type: application/json")
    Call<AppVersionResponse> requestAppVersion(@Path("app_id") String appId, @Query("corp_id") String corpId);

    /**
     * 获取APP最新版本信息 v2
     */
    @GET("/v2/plugin/app_android_apk/{app_id}/latest")
    @Headers("Content-Type: application/json")
    Observable<AppVersionResponse> requestAppVersionObservable(@Path("app_id") String appId, @Query("corp_id") String corpId);

    /**
     * Numeric platform codes 1 to 4 exposed through getValue. The request classes carry source as
     * a String, so a code must be converted, e.g. String.valueOf(ANDROID.getValue()) yields "2".
     */
    enum USER_SOURCE {
        WEB(1),//web端
        ANDROID(2),//android
        IOS(3),//ios
        WEIXIN(4);//微信公众号
        int value;
        private String mValue;

        USER_SOURCE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //request param

    class RegisterByPhoneRequest {
        /**
         * Gson writes these public fields under their own names and, with its default settings,
         * omits null fields, so an unset nickname is left out of the JSON rather than sent as
         * null.
         */
        public String phone;
        public String verifycode;
        public String nickname;
        public String source;
        public String password;
        public String corp_id;
    }

    class RegisterByMailRequest {
        public String email;
        public String nickname;
        public String password;
        public String corp_id;
        public String source;
        /**
         * Sent as "zh-cn" unless the caller overwrites it before posting.
         */
        public String local_lang = "zh-cn";
    }

    class ActivateRegisterByMailRequest {
        public String email;
        public String verifycode;
        public String corp_id;
    }

    class VerifyCodeRequest {
        public String phone;
        public String corp_id;
    }

    class AuthorizeUserRequest {
        /**
         * Phone and email both exist because one endpoint serves both login styles. Because Gson
         * drops nulls, filling only one of them sends just that identifier plus the password and
         * corp_id.
         */
        public String phone;
        public String email;
        public String password;
        public String corp_id;
    }

    class ThirdPartyLoginRequest {
        public String corp_id;
        /**
         * Together with open_id and access_token, identifies the external account. The oauth_*
         * fields carry a signature set for platforms that sign their requests and stay out of the
         * JSON when left null.
         */
        public String source;//第三方注册的平台
        public String open_id;
        public String access_token;
        public String name;
        public String oauth_version;
        public String oauth_consumer_key;
        public String oauth_signature_method;
        public String oauth_timestamp;
        public String oauth_nonce;
        public String oauth_signature;

        /**
         * Prints every field, access_token and oauth_signature included, with null values shown as
         * the text null.
         */
        @Override
        public String toString() {
            return "ThirdPartyLoginRequest{" +
                    "corp_id='" + corp_id + '\'' +
                    ", source='" + source + '\'' +
                    ", open_id='" + open_id + '\'' +
                    ", access_token='" + access_token + '\'' +
                    ", name='" + name + '\'' +
                    ", oauth_version='" + oauth_version + '\'' +
                    ", oauth_consumer_key='" + oauth_consumer_key + '\'' +
                    ", oauth_signature_method='" + oauth_signature_method + '\'' +
                    ", oauth_timestamp='" + oauth_timestamp + '\'' +
                    ", oauth_nonce='" + oauth_nonce + '\'' +
                    ", oauth_signature='" + oauth_signature + '\'' +
                    '}';
        }
    }

    class RefreshTokenRequest {
        /**
         * Only the refresh token travels in the body; the current access token is passed
         * separately as the Access-Token header argument of requestRefreshToken.
         */
        public String refresh_token;
    }

    class ForgotPasswordVerifyCodeRequest {
        /**
         * Like AuthorizeUserRequest, either phone or email is filled in and the null one is
         * omitted from the JSON.
         */
        public String phone;
        public String email;
        public String corp_id;
    }

    class VerifyPhoneVerifyCodeRequest {
        public String phone;//手机号
        public String verifycode;//手机短信验证码
        public String corp_id;
    }

    class ValidForgotPasswordVerifyCodeRequest {
        /**
         * Only an email field exists here, unlike the phone-based VerifyPhoneVerifyCodeRequest, so
         * this check is keyed by email.
         */
        public String email;
        public String verifycode;//验证码
        public String corp_id;
    }

    class ResetPasswordByVerifyCodeRequest {
        /**
         * The same body serves both recovery paths: the account is identified by whichever of
         * email or phone is non-null, together with the verification code obtained earlier.
         */
        public String email;
        public String phone;
        public String verifycode;
        public String new_password;
        public String corp_id;
    }

    //response param

    class RegisterResponse {
        /**
         * Gson fills whichever identifier the server returns; a field absent from the JSON stays
         * null.
         */
        public String phone;
        public String email;
    }

    class AuthorizeUserResponse {
        /**
         * Gson maps JSON numbers into these int fields; an absent value leaves 0, so a missing
         * expire_in cannot be told apart from zero.
         */
        public int user_id;
        public String access_token;
        public String refresh_token;
        public int expire_in; //有效期
        public String authorize;//用户权限

        @Override
        public String toString() {
            return "AuthorizeUserResponse{" +
                    "user_id=" + user_id +
                    ", access_token='" + access_token + '\'' +
                    ", refresh_token='" + refresh_token + '\'' +
                    ", expire_in=" + expire_in +
                    ", authorize='" + authorize + '\'' +
                    '}';
        }
    }

    class RefreshTokenResponse {
        public String access_token;
        public String refresh_token;
        /**
         * Unlike AuthorizeUserResponse, expire_in is a String here. Gson accepts a JSON number
         * into it as text, so 7200 arrives as "7200" and needs Integer.parseInt before it can go
         * to AuthProvider.setTokenExpiredTime.
         */
        public String expire_in; //有效期
    }

    class VerifyPhoneVerifyCodeResponse {
        public String verifycode;//完成验证返回验证码
    }

    class AppVersionResponse {
        /**
         * All four fields are copied verbatim from the JSON; no version comparison or checksum
         * verification happens in this class.
         */
        public String version;
        public String url;//下载地址
        public String illustration;
        public String md5;

    }

    /**
     * <p>用户授权服务</p>
     */
    class Builder {

        /**
         * Supplied by the caller as the store for credentials and per-service ids.
         * XLinkContentService's interceptor reads getAccessToken and getContentServiceId on every
         * request, so implementations must return current values each time. The setters let
         * token-refresh code write new tokens back into the same store.
         */
        public interface AuthProvider {

            String getCorpId();

            String getAccount();

            String getPhone();

            String getEmail();

            String getPassword();

            String getLoginType();

            String getAccessToken();

            void setAccessToken(String token);

            String getRefreshToken();

            void setRefreshToken(String refreshToken);

            String getWeixinAppId();

            String getEzvizServiceId();

            String getContentServiceId();

            String getFeedbackServiceId();

            String getEnvDataServiceId();

            String getThirdPartyAccessToken();

            void setThirdPartyAccessToken(String token);

            String getThirdPartyRefreshToken();

            void setThirdPartyRefreshToken(String refreshToken);

            int getAppId();

            String getApplyToken();

            void setApplyToken(String applyToken);

            void setTokenExpiredTime(int expiredTime);

            boolean isLoginByThirdParty();

            boolean isAccessTokenExpired(String errorCode);

            String getOpenId();

            void onNeedAuth();
        }

        /**
         * Registers the scalars converter before Gson, so String and primitive bodies are handled
         * as plain text while every other type falls through to Gson. The RxJava adapter lets the
         * Observable methods be created. No Access-Token header is added here; requestRefreshToken
         * takes it as an explicit argument.
         */
        public static Retrofit createRetrofit(final boolean enableLog) {
            Retrofit.Builder builder = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(XLinkAuthService.HOST)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create());

            if (enableLog) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

                // A custom OkHttpClient is built only when logging is requested; otherwise
                // Retrofit creates its own default client.
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(loggingInterceptor)
                        .build();
                builder.client(client);
            }

            return builder.build();
        }


    }
}
