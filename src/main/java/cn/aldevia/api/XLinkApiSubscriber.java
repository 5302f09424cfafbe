/*
 * A base RxJava subscriber that sorts failures into three callbacks: API errors, I/O errors and
 * anything else. Completion is ignored.
 */
package cn.aldevia.api;

import android.util.Log;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

public abstract class XLinkApiSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            HttpException he = (HttpException) e;
            // The error body is parsed with the API Retrofit from XLinkApiManager. If that yields
            // null, an Error is built from the HTTP status instead; a 404 with message "Not Found"
            // gives code 404 and msg "Not Found".
            XLinkErrorUtil.ErrorWrapper.Error error = XLinkErrorUtil.parseError(XLinkApiManager.getInstance().getApiRetrofit(), he.response());
            if (error == null) {
                error = new XLinkErrorUtil.ErrorWrapper.Error();
                error.msg = he.message();
                error.code = he.code();
            }
            onApiError(error);
        } else if (e instanceof IOException) {
            onIOError((IOException) e);
        } else {
            onUnhandleError(e);
        }
    }

    public abstract void onApiError(XLinkErrorUtil.ErrorWrapper.Error error);
    protected abstract void onIOError(IOException e);

    public void onUnhandleError(Throwable e) {
        Log.e("XLinkApiSubscriber", "onUnhandleError: ", e);
    }
}
