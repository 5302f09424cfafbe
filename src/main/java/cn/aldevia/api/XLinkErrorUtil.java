package cn.aldevia.api;

import com.google.gson.Gson;
import com.legendmohe.rappid.util.LogUtil;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Reads the platform's error body {"error":{"code":N,"msg":"..."}} out of a failed response.
 */
public class XLinkErrorUtil {

    private static final String TAG = "XLinkErrorUtil";

    /**
     * Converts the error body with the Retrofit's converter for ErrorWrapper (plain Gson when no
     * Retrofit is given). Returns null when there is no body or it is not an error object.
     */
    public static ErrorWrapper.Error parseError(Retrofit retrofit, Response<?> response) {
        if (response == null) {
            return null;
        }
        ResponseBody body = response.errorBody();
        if (body == null) {
            return null;
        }
        try {
            ErrorWrapper wrapper;
            if (retrofit != null) {
                Converter<ResponseBody, ErrorWrapper> converter =
                        retrofit.responseBodyConverter(ErrorWrapper.class, new Annotation[0]);
                wrapper = converter.convert(body);
            } else {
                wrapper = new Gson().fromJson(body.string(), ErrorWrapper.class);
            }
            // A JSON body without an "error" member gives null here.
            return wrapper == null ? null : wrapper.error;
        } catch (Exception e) {
            LogUtil.e(TAG, "parseError: " + e);
            return null;
        }
    }

    public static class ErrorWrapper {
        public Error error;

        public static class Error {
            public String msg;
            /**
             * This stays 0 when the body has no "code" field.
             */
            public int code;

            @Override
            public String toString() {
                return "Error{code=" + code + ", msg='" + msg + "'}";
            }
        }
    }
}
