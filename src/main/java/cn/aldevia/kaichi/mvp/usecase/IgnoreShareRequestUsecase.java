/*
 * Deletes one pending share request by its id and reports the outcome as an Event on the UI bus.
 * The request runs through the shared API service with the common Rx schedulers. Exactly one event
 * follows for each outcome: NETWORK_ERROR carries the IOException, SHARE_FAIL carries the API
 * error, and SHARE_SUCCESS carries the share id so a listener can drop that entry.
 */
package cn.aldevia.kaichi.mvp.usecase;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.mvp.MvpBaseUsecase;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.RxUtil;

import java.io.IOException;

public class IgnoreShareRequestUsecase implements MvpBaseUsecase<String> {
    public enum Event {
        SHARE_SUCCESS,
        SHARE_FAIL,
        NETWORK_ERROR
    }

    static final private String TAG = "IgnoreShareRequest";

    @Override
    public MvpBaseUsecase execute(final String... params) {
        // A null or empty argument array is rejected with a NullPointerException before any
        // request is made.
        if (CommonUtil.isEmpty(params) || params.length < 1) {
            throw new NullPointerException("share id is null");
        }

        XLinkApiManager.getInstance().getApiService().requestDeleteShareRequestObservable(params[0])
                .compose(RxUtil.applySchedulers())

                .subscribe(new XLinkApiSubscriber<Void>() {
                    @Override
                    protected void onIOError(IOException e) {
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.NETWORK_ERROR, e));
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error errorMessage) {
                        LogUtil.e(TAG, "IgnoreShareRequestUsecase onApiError: " + errorMessage);
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SHARE_FAIL, errorMessage));
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // The payload is Void, so only the share id echoed from params identifies
                        // which request succeeded.
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SHARE_SUCCESS, params[0]));
                    }
                });

        return this;
    }

    /**
     * execute keeps no subscription, so stop and cancel have nothing to release.
     */
    @Override
    public void stop() {

    }

    @Override
    public void cancel() {

    }
}
