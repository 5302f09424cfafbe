/*
 * Checks a finished response to see whether its access token was rejected, and if so obtains a new
 * token synchronously and builds a retry request that carries it. A caller runs invoke(request,
 * response), then reads isIntercepted() and getNewRequest(). The outcome lives in instance fields,
 * so an instance reflects only its latest invoke. New tokens come from password login or from
 * third-party login, with one Weixin token refresh tried before giving up; every success is
 * written back to the AuthProvider.
 */
package cn.aldevia.api;

import android.text.TextUtils;
import android.util.Log;

import cn.aldevia.api.service.XLinkAuthService;
import cn.aldevia.api.service.XLinkWeixinService;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Call;

public class XLinkAccessTokenInterceptor {
    private static final String TAG = "AccessTokenInterceptor";
    private static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");
    /**
     * Set on every path through invoke; true only when mNewRequest was built during that same
     * call.
     */
    private boolean mIsIntercepted;
    /**
     * Not cleared when a later invoke fails, so it should be read only while isIntercepted() is
     * true.
     */
    private Request mNewRequest;

    /**
     * Supplies the stored credentials and login type, receives refreshed tokens, and gets
     * onNeedAuth when no token could be obtained.
     */
    private XLinkAuthService.Builder.AuthProvider mProvider;

    public XLinkAccessTokenInterceptor(XLinkAuthService.Builder.AuthProvider mProvider) {
        this.mProvider = mProvider;
    }

    public boolean isIntercepted() {
        return mIsIntercepted;
    }

    public Request getNewRequest() {
        return mNewRequest;
    }

    public XLinkAccessTokenInterceptor invoke(Request request, Response response) throws IOException {
        // Only 403 responses are examined; every other status falls through to mIsIntercepted =
        // false.
        if (response.code() == 403) {
            Log.d(TAG, "access token 403. response.code():" + response.code());
            Gson gson = new Gson();
            // The body is read through a cloned buffer so the response can still be consumed
            // downstream. A body that is not the JSON error object is passed on as it is.
            XLinkErrorUtil.ErrorWrapper.Error error = null;
            try {
                // An empty body makes fromJson return null, and the NullPointerException from
                // reading .error lands in the same catch as malformed JSON.
                error = gson.fromJson(cloneBodyOfResponse(response), XLinkErrorUtil.ErrorWrapper.class).error;
            } catch (RuntimeException e) {
                Log.d(TAG, "403 without error body: " + e);
            }
            if (error == null) {
                // With a placeholder object, the code comparisons below never dereference a null
                // error.
                error = new XLinkErrorUtil.ErrorWrapper.Error();
            }
            if (error.code == 4031003) {    // token 失效
                Log.d(TAG, "access token invaild. now checking user info");
                String newAccessToken = null;
                try {
                    if (mProvider.isLoginByThirdParty()) {  // 第三方token
                        Log.d(TAG, "try getAccessTokenByThirdParty");
                        newAccessToken = getAccessTokenByThirdParty(true);
                    } else {
                        Log.d(TAG, "try getAccessToken");
                        newAccessToken = getAccessToken();
                    }
                    // An empty result means the stored credentials were missing or the login call
                    // was not successful. onNeedAuth hands the problem to the app, and invoke then
                    // reports no interception.
                    if (!TextUtils.isEmpty(newAccessToken)) {
                        Log.d(TAG, "get new newAccessToken");
                        // header() replaces any Access-Token value the original request carried,
                        // so the retry sends only the new token.
                        mNewRequest = request.newBuilder().header("Access-Token", newAccessToken).build();
                        mIsIntercepted = true;
                        return this;
                    } else {
                        Log.d(TAG, "newAccessToken still null");
                        mProvider.onNeedAuth();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "requestRefreshToken: ", e);
                }
            } else if (error.code == 4031021 || error.code == 4031022) {
                Log.d(TAG, "access token invaild. now checking user info");
                String newAccessToken = null;
                try {
                    if (mProvider.isLoginByThirdParty()) {  // 第三方token
                        Log.d(TAG, "try getAccessTokenByThirdParty");
                        newAccessToken = getAccessTokenByThirdParty(true);
                    } else {
                        Log.d(TAG, "try getAccessToken");
                        newAccessToken = getAccessToken();
                    }
                    if (!TextUtils.isEmpty(newAccessToken)) {
                        Log.d(TAG, "get new newAccessToken");
                        mNewRequest = request.newBuilder().header("Access-Token", newAccessToken).build();
                        mIsIntercepted = true;
                        return this;
                    } else {
                        Log.d(TAG, "newAccessToken still null");
                        mProvider.onNeedAuth();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "requestRefreshToken: ", e);
                }
            }
        }
        mIsIntercepted = false;
        return this;
    }

    /**
     * Runs only when both account and password are non-empty, although the request itself carries
     * phone, email, password and corp id. execute() blocks the calling thread. A non-successful
     * response returns null without throwing.
     */
    private String getAccessToken() throws IOException {
        String newAccessToken = null;
        if (!TextUtils.isEmpty(mProvider.getAccount())
                && !TextUtils.isEmpty(mProvider.getPassword())) {
            Log.d(TAG, "access token expired. now refreshing token");
            XLinkAuthService.AuthorizeUserRequest authRequest = new XLinkAuthService.AuthorizeUserRequest();
            authRequest.phone = mProvider.getPhone();
            authRequest.email = mProvider.getEmail();
            authRequest.password = mProvider.getPassword();
            authRequest.corp_id = mProvider.getCorpId();
            Call<XLinkAuthService.AuthorizeUserResponse> call = XLinkApiManager.getInstance().getAuthService().requestAuthorizeUser(authRequest);
            retrofit2.Response<XLinkAuthService.AuthorizeUserResponse> authResponse = call.execute();
            if (authResponse.isSuccessful()) {
                // All three values are stored before returning, so later requests built from the
                // provider use the new token.
                mProvider.setAccessToken(authResponse.body().access_token);
                mProvider.setRefreshToken(authResponse.body().refresh_token);
                mProvider.setTokenExpiredTime(authResponse.body().expire_in);
                Log.d(TAG, "auth success.");
                newAccessToken = authResponse.body().access_token;
            }
        }
        return newAccessToken;
    }

    /**
     * The flag limits recursion. The outer call passes true and may refresh the Weixin token once,
     * then retries with false, which cannot refresh again. That allows at most two login calls and
     * one refresh per invoke.
     */
    private String getAccessTokenByThirdParty(boolean isExchangeTokenToWeixin) throws IOException {
        String newAccessToken = null;
        if (!TextUtils.isEmpty(mProvider.getOpenId())
                && !TextUtils.isEmpty(mProvider.getThirdPartyAccessToken())) {
            Log.d(TAG, "third party access token expired. now refreshing token");
            XLinkAuthService.ThirdPartyLoginRequest authRequest = new XLinkAuthService.ThirdPartyLoginRequest();
            authRequest.access_token = mProvider.getThirdPartyAccessToken();
            authRequest.corp_id = mProvider.getCorpId();
            authRequest.name = "";
            authRequest.open_id = mProvider.getOpenId();
            authRequest.source = mProvider.getLoginType();

            retrofit2.Response<XLinkAuthService.AuthorizeUserResponse> authResponse = XLinkApiManager.getInstance().getAuthService().requestThirdPatryAuth(authRequest).execute();
            Log.d(TAG, "requestThirdPatryAuth authResponse: " + authResponse.code());
            if (authResponse.isSuccessful()) {
                mProvider.setAccessToken(authResponse.body().access_token);
                mProvider.setRefreshToken(authResponse.body().refresh_token);
                mProvider.setTokenExpiredTime(authResponse.body().expire_in);
                Log.d(TAG, "third party auth success.");
                newAccessToken = authResponse.body().access_token;
            }
            // 先检查是否需要更新微信 token
            else if (isExchangeTokenToWeixin) {
                Log.d(TAG, "third party token expired, now refresh token... : " + mProvider.getLoginType());
                // Only the Weixin login type is compared against the enum value as a string; other
                // third-party types return null without a refresh.
                if (mProvider.getLoginType().equals(String.valueOf(XLinkAuthService.USER_SOURCE.WEIXIN.getValue()))) {
                    retrofit2.Response<XLinkWeixinService.WeixinRefreshTokenResponse> refreshTokenResponse = XLinkApiManager.getInstance().getWeixinService().refreshWeixinAccessToken(
                            mProvider.getWeixinAppId(),
                            "refresh_token",
                            mProvider.getThirdPartyRefreshToken()).execute();
                    Log.d(TAG, "refreshWeixinAccessToken authResponse: " + refreshTokenResponse.code());
                    if (refreshTokenResponse.isSuccessful()) {
                        // The new pair must be saved first, because the retry below reads the
                        // third-party access token back from the provider.
                        mProvider.setThirdPartyAccessToken(refreshTokenResponse.body().access_token);
                        mProvider.setThirdPartyRefreshToken(refreshTokenResponse.body().refresh_token);
                        Log.d(TAG, "third party (weixin) refresh token success.");
                        // token 刷新成功后，重新请求一次最新的登录凭证
                        newAccessToken = getAccessTokenByThirdParty(false);
                    } else {
                        Log.d(TAG, "third party (weixin) refresh token fail:" + refreshTokenResponse);
                    }
                }
            }
        }
        return newAccessToken;
    }

    /**
     * request(Long.MAX_VALUE) pulls the whole body into the source's buffer. Reading from a clone
     * leaves that buffer intact, so the body can still be consumed afterwards. If buffering fails,
     * the empty string returned makes the caller's Gson parse yield null.
     */
    private String cloneBodyOfResponse(Response response) {
        BufferedSource source = response.body().source();
        String responseString = "";
        try {
            source.request(Long.MAX_VALUE);
        } catch (IOException e) {
            return responseString;
        }
        Buffer getBuffer = source.buffer();
        responseString = getBuffer.clone().readString(CHARSET_UTF8);
        return responseString;
    }

}
