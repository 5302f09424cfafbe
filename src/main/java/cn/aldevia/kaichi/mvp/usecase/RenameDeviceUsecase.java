/*
 * Renames a device in two server steps and then updates the local model. execute first sets the
 * device_name property, and only when that succeeds does modifyDeviceMsg set the name on the
 * device record; after the second call succeeds the name is saved on the Device, pushed to
 * DeviceManager, and RENAME_SUCCESS is posted. A server error at either step posts RENAME_FAIL
 * with the device and a network error posts NETWORK_ERROR, so a failure in the second step can
 * leave the property changed while the record and local model keep the old name.
 */
package cn.aldevia.kaichi.mvp.usecase;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.util.BusProvider;

import com.google.gson.Gson;
import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.mvp.MvpBaseUsecase;
import com.legendmohe.rappid.util.RxUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RenameDeviceUsecase implements MvpBaseUsecase<String> {
    /**
     * The device to rename, fixed at construction; each execute renames this same device.
     */
    private Device mDevice;

    public RenameDeviceUsecase(Device device) {
        mDevice = device;
    }

    @Override
    public RenameDeviceUsecase execute(final String... config) {
        // Only config[0], the new name, is used; an empty argument array throws.
        final String name = config[0];
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("device_name", name);

        // The body is the map serialized by Gson, e.g. the name "Kitchen" gives
        // {"device_name":"Kitchen"}.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(dataMap));
        XLinkApiManager.getInstance().getApiService()
                .requestSetDevicePropertyObservable(mDevice.getXDevice().getProductId(), mDevice.getXDevice().getDeviceId(), requestBody)
                .compose(RxUtil.applySchedulers())
                .subscribe(new XLinkApiSubscriber<Void>() {
                    @Override
                    protected void onIOError(IOException e) {
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent<>(Event.NETWORK_ERROR, e));
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        // The failure event carries the device, not the error, so subscribers do
                        // not see the server's reason.
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent<>(Event.RENAME_FAIL, mDevice));
                    }

                    @Override
                    public void onNext(Void response) {
                        modifyDeviceMsg(name);
                    }
                });
        return this;
    }

    /**
     * Sets the device record name and, on success, updates the local model and posts
     * RENAME_SUCCESS; a failure is posted as in the first step.
     */
    private void modifyDeviceMsg(final String name) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("name", name);
        // Same JSON encoding as the first step but under the key "name", e.g. {"name":"Kitchen"}.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(dataMap));
        XLinkApiManager.getInstance().getApiService()
                .requestModifyDeviceObservable(mDevice.getXDevice().getProductId(), mDevice.getXDevice().getDeviceId(), requestBody)
                .compose(RxUtil.applySchedulers())
                .subscribe(new XLinkApiSubscriber<Void>() {
                    @Override
                    protected void onIOError(IOException e) {
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent<>(Event.NETWORK_ERROR, e));
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent<>(Event.RENAME_FAIL, mDevice));
                    }

                    @Override
                    public void onNext(Void response) {
                        // The local model changes only after both server calls have succeeded.
                        mDevice.setCustomName(name);
                        DeviceManager.getInstance().updateItem(mDevice);
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent<>(Event.RENAME_SUCCESS, mDevice));
                    }
                });
    }

    @Override
    public void stop() {

    }

    @Override
    public void cancel() {

    }

    /**
     * Events posted on the UI bus for a rename; RENAME_SUCCESS and RENAME_FAIL carry the device,
     * NETWORK_ERROR carries the exception.
     */
    public enum Event {
        RENAME_SUCCESS, RENAME_FAIL, NETWORK_ERROR
    }
}
