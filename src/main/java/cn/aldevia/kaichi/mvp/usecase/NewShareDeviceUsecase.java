/*
 * Asks the server to share one device with another account and reports the result on the UI bus.
 * execute builds the share request from its two arguments, sends it with the library's scheduler
 * composition, and posts SHARE_SUCCESS with the invite code, SHARE_FAIL with the server error, or
 * NETWORK_ERROR with the exception.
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

public class NewShareDeviceUsecase implements MvpBaseUsecase<String> {
    private static final String TAG = "NewShareDeviceUsecase";

    public NewShareDeviceUsecase() {
    }

    @Override
    public MvpBaseUsecase execute(String... config) {
        // The device id at index 0 and the target account at index 1 are both required; fewer than
        // two arguments throws NullPointerException before any request is made.
        if (CommonUtil.isEmpty(config) || config.length < 2) {
            throw new NullPointerException("device id or share account is null");
        }

        XLinkApiService.ShareDeviceRequest request = new XLinkApiService.ShareDeviceRequest();
        request.device_id = config[0];
        request.user = config[1];
        request.expire = 3600 * 2;
        request.mode = "app";
        XLinkApiManager.getInstance().getApiService().requestShareDeviceObservable(request).compose(RxUtil.applySchedulers())
                .subscribe(new XLinkApiSubscriber<XLinkApiService.DeviceShareId>() {
                    @Override
                    protected void onIOError(IOException e) {
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent<>(Event.NETWORK_ERROR, e));
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        LogUtil.e(TAG, "NewShareDeviceUsecase onApiError: " + error);
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent<>(Event.SHARE_FAIL, error));
                    }

                    @Override
                    public void onNext(XLinkApiService.DeviceShareId deviceShareId) {
                        // Only the invite code from the response is passed on, not the whole share
                        // id object.
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent<>(Event.SHARE_SUCCESS, deviceShareId.invite_code));
                    }
                });
        return this;
    }

    @Override
    public void stop() {

    }

    @Override
    public void cancel() {

    }


    /**
     * Events posted on the UI bus for a share attempt; subscribers tell the outcome apart by this
     * value.
     */
    public enum Event {
        SHARE_SUCCESS, SHARE_FAIL, NETWORK_ERROR
    }
}
