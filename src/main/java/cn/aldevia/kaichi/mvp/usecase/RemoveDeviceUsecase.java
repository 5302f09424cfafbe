/*
 * Unsubscribes the current user from a device on the server and, on success, clears the device
 * locally. The device's product id and device id form the request; once the server confirms, or
 * returns the error code treated as removal, the device's keys are reset, it is removed from the
 * agent and from DeviceManager, and DELETE_SUCCESS is posted with the device. Other server errors
 * post DELETE_FAIL with the device and the error, and network errors post NETWORK_ERROR with the
 * exception.
 */
package cn.aldevia.kaichi.mvp.usecase;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.mvp.MvpBaseUsecase;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.RxUtil;

import io.xlink.wifi.sdk.XlinkAgent;

import java.io.IOException;

public class RemoveDeviceUsecase implements MvpBaseUsecase<Device> {
    private static final String TAG = "RemoveDeviceUsecase";

    @Override
    public RemoveDeviceUsecase execute(Device... params) {
        // Only the first device is removed; further arguments are ignored.
        if (params == null || params.length == 0) {
            throw new NullPointerException("device is null");
        }
        Device item = params[0];
        XLinkApiService.SubscribeDeviceRequest request = new XLinkApiService.SubscribeDeviceRequest();
        request.product_id = item.getXDevice().getProductId();
        // The numeric device id is sent as its decimal string.
        request.device_id = String.valueOf(item.getXDevice().getDeviceId());

        XLinkApiManager.getInstance().getApiService().requestRemoveSubscribeDeviceObservable(UserManager.getInstance().getUid(), request)
                .compose(RxUtil.applySchedulers())
                .subscribe(new XLinkApiSubscriber<Void>() {
                    @Override
                    protected void onIOError(IOException e) {
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent<>(Event.NETWORK_ERROR, e));
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        LogUtil.e(TAG, "remove device error:" + error);
                        // this error code is handled as a successful removal
                        if (error.code == 4001034) {
                            // Calling onNext directly runs the same local cleanup and success
                            // event as a confirmed removal.
                            onNext(null);
                        } else {
                            BusProvider.getUIBusInstance().post(new MvpBaseEvent<>(Event.DELETE_FAIL, item, error));
                        }
                    }

                    @Override
                    public void onNext(Void o) {
                        LogUtil.d(TAG, "remove device success:" + String.valueOf(item));
                        // Access key and sub key are set to -1 before the device is handed to the
                        // agent for removal.
                        item.getXDevice().setAccessKey(-1);
                        item.getXDevice().setSubKey(-1);
                        XlinkAgent.getInstance().removeDevice(item.getXDevice());
                        // The local list is keyed by MAC address, so removal there uses the MAC
                        // rather than the device id.
                        DeviceManager.getInstance().removeItemById(item.getXDevice().getMacAddress());

                        BusProvider.getUIBusInstance().post(new MvpBaseEvent<>(Event.DELETE_SUCCESS, item));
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


    public enum Event {
        DELETE_SUCCESS, DELETE_FAIL, NETWORK_ERROR
    }
}
