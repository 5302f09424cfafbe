/*
 * Renews an application token. On a 403 whose JSON error code is 4031003, it synchronously
 * requests a new token for the service id from the corp access service and copies the request with
 * that token in Access-Token. Callers run invoke, then check isIntercepted before using
 * getNewRequest or getNewApplyToken.
 */
package cn.aldevia.api;

import android.util.Log;

import cn.aldevia.api.service.XLinkCorpAccessService;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Call;

public class XLinkApplyTokenInterceptor {
    private static final String TAG = "ApplyTokenInterceptor";
    private static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");
    private boolean mIsIntercepted;
    private Request mNewRequest;
    /**
     * Keeps the last token obtained; it is not cleared when a later invoke fails.
     */
    private String mNewApplyToken;

    private String mServiceId;

    public XLinkApplyTokenInterceptor(String mServiceId) {
        this.mServiceId = mServiceId;
    }

    public boolean isIntercepted() {
        return mIsIntercepted;
    }

    public Request getNewRequest() {
        return mNewRequest;
    }

    public XLinkApplyTokenInterceptor invoke(Request request, Response response) throws IOException {
        if (response.code() == 403) {
            Log.d(TAG, "access token 403. response.code():" + response.code());
            Gson gson = new Gson();
            // An empty or unreadable body gives an empty string and a null wrapper, which the next
            // line handles. A body that is not valid JSON makes fromJson throw out of invoke.
            XLinkErrorUtil.ErrorWrapper wrapper = gson.fromJson(cloneBodyOfResponse(response), XLinkErrorUtil.ErrorWrapper.class);
            XLinkErrorUtil.ErrorWrapper.Error error = wrapper == null ? null : wrapper.error;
            if (error != null && error.code == 4031003) {    // token 失效
                XLinkCorpAccessService.ApplyTokenRequest applyTokenRequest = new XLinkCorpAccessService.ApplyTokenRequest();
                applyTokenRequest.app_id = mServiceId;
                Call<XLinkCorpAccessService.ApplyTokenResponse> call = XLinkApiManager.getInstance().getCorpAccessService().getApplyToken(applyTokenRequest);
                retrofit2.Response<XLinkCorpAccessService.ApplyTokenResponse> authResponse = null;
                try {
                    authResponse = call.execute();
                    // A non-successful response skips the return, leaving isIntercepted false and
                    // the earlier token fields unchanged.
                    if (authResponse.isSuccessful()) {
                        Log.d(TAG, "auth success.");
                        mNewApplyToken = authResponse.body().access_token;
                        mNewRequest = request.newBuilder().header("Access-Token", mNewApplyToken).build();
                        mIsIntercepted = true;
                        return this;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "request token: ", e);
                }
            }
        }
        mIsIntercepted = false;
        return this;
    }


    public String getNewApplyToken() {
        return mNewApplyToken;
    }

    /**
     * Buffers the whole body and reads a clone, so the response body stays readable afterwards;
     * returns "" if buffering fails.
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
