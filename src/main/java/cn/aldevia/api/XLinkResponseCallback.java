/*
 * Sorts each Retrofit reply into exactly one of three abstract outcomes: a 2xx reply goes to
 * onSuccess with its body, any other HTTP reply to onApiError, and a transport failure such as no
 * connection to onHttpError.
 */
package cn.aldevia.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that sorts a reply into success, platform error and transport failure, the
 * same way XLinkApiSubscriber does for Observables.
 */
public abstract class XLinkResponseCallback<T> implements Callback<T> {

    public XLinkResponseCallback() {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response.body());
            return;
        }
        XLinkErrorUtil.ErrorWrapper.Error error = XLinkErrorUtil.parseError(XLinkApiManager.getInstance().getApiRetrofit(), response);
        // When the error body can't be read as the platform's error object, the HTTP status line
        // stands in, so onApiError never gets null; a 404 with an empty body gives code 404 and
        // the response message.
        if (error == null) {
            error = new XLinkErrorUtil.ErrorWrapper.Error();
            error.msg = response.message();
            error.code = response.code();
        }
        onApiError(error);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onHttpError(t);
    }

    public abstract void onHttpError(Throwable e);

    public abstract void onApiError(XLinkErrorUtil.ErrorWrapper.Error error);

    public abstract void onSuccess(T t);
}
