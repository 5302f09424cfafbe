/*
 * Cancels a device share invitation through the XLink cloud API and reports the result
 * asynchronously as MvpBaseEvents on the UI bus. execute wraps the invite code in a DeviceShareId,
 * sends the cancel request and returns at once. The subscriber then posts SHARE_SUCCESS with the
 * code, SHARE_FAIL with the API error, or NETWORK_ERROR with the IOException.
 */
package cn.aldevia.kaichi.mvp.usecase;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.mvp.MvpBaseUsecase;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.RxUtil;

import java.io.IOException;

public class CancelShareRequestUsecase implements MvpBaseUsecase<String> {

    private static final String TAG = "CancelShareRequest";

    @Override
    public MvpBaseUsecase execute(final String... params) {

        // The first argument is the invite code, and a call with no arguments is rejected before
        // any request is sent.
        if (CommonUtil.isEmpty(params) || params.length < 1) {
            throw new NullPointerException("share id is null");
        }

        XLinkApiService.DeviceShareId requestEntity = new XLinkApiService.DeviceShareId();
        requestEntity.invite_code = params[0];

        XLinkApiManager.getInstance().getApiService().requestCancelShareDeviceObservable(requestEntity)
                .compose(RxUtil.<Void>applySchedulers())
                .subscribe(new XLinkApiSubscriber<Void>() {

                    @Override
                    protected void onIOError(IOException ioException) {
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.NETWORK_ERROR, ioException));
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        LogUtil.e(TAG, "CancelShareRequestUsecase onApiError: " + error);

                        // The API error is logged first, and the event carries the Error object
                        // itself rather than a message.
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SHARE_FAIL, error));
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // params is final so this callback can post the same invite code back,
                        // which lets listeners tell which invitation the result belongs to.
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SHARE_SUCCESS, params[0]));
                    }
                });

        // Returns before the request completes, so callers must listen on the UI bus for the
        // outcome.
        return this;
    }

    @Override
    public void stop() {

    }

    @Override
    public void cancel() {

    }

    public enum Event {
        SHARE_SUCCESS,
        SHARE_FAIL,
        NETWORK_ERROR;
    }
}
