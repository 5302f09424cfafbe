/*
 * Refreshes the user's subscribed device list and publishes it on the UI bus. It first reconnects
 * every known device. It then fetches the list and keeps only supported products, turning each
 * entry into a Device. Devices that vanished from the list are removed. Next it fetches each
 * device's properties and then its data points, one device at a time. Two queues pair each
 * asynchronous response with the device it belongs to, relying on concatMap keeping order. When
 * the chain completes, LOAD_RESULT carries every parsed device. Failures that are not absorbed
 * inside the chain become NETWORK_ERROR or LOAD_ERROR.
 */
package cn.aldevia.kaichi.mvp.usecase;

import android.accounts.NetworkErrorException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.datapoint.DataPointManager;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.util.BusProvider;

import com.google.gson.Gson;
import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.mvp.MvpBaseUsecase;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.RxUtil;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class LoadDeviceListUsecase implements MvpBaseUsecase<Integer> {
    private static final String TAG = "LoadDeviceListUsecase";
    public enum Event {
        LOAD_RESULT,
        LOAD_ERROR,
        NETWORK_ERROR
    }

    /**
     * When true, every fetched device is connected again, even one that already looks online.
     */
    protected boolean mForceConnectAfterFetchList;

    public LoadDeviceListUsecase() {
    }

    public LoadDeviceListUsecase(boolean forceConnect) {
        mForceConnectAfterFetchList = forceConnect;
    }

    @Override
    public LoadDeviceListUsecase execute(Integer... params) {

        // params[0] is the user id. A null or empty array is rejected before any network work
        // starts.
        if (CommonUtil.isEmpty(params)) {
            throw new IllegalArgumentException("userId is needed.");
        }

        // 重新连接设备
        for (Device device : DeviceManager.getInstance().getAllItems()) {
            DeviceManager.getInstance().connectDevice(device, true);
        }

        int paramUserId = params[0];

        // resultList is filled inside the flatMap and read by onCompleted. pendingDevices links
        // each property response to its device. pendingDataPointDevices links each data point list
        // to its device.
        final List<Device> resultList = new ArrayList<>();
        final Queue<Device> pendingDevices = new ConcurrentLinkedQueue<>();
        final Queue<Device> pendingDataPointDevices = new ConcurrentLinkedQueue<>();

        // The second argument is passed as 0 to the subscribed list request.
        XLinkApiManager.getInstance().getApiService().requestSubscribeDeviceListObservable(paramUserId, 0)
                .compose(RxUtil.applySchedulers())

                .flatMap(new Func1<List<XLinkApiService.SubscribeDevice>, Observable<Device>>() {
                    @Override
                    public Observable<Device> call(List<XLinkApiService.SubscribeDevice> response) {
                        List<XLinkApiService.SubscribeDevice> subscribeDevices = new ArrayList<>();

                        for (XLinkApiService.SubscribeDevice device : response) {
                            // Four product ids must match exactly. The CAP_HOME id is compared
                            // without case. An entry with any other product id is dropped before
                            // parsing.
                            if (device.product_id.equals(Config.AF100_PRODUCT_ID)
                                    || device.product_id.equals(Config.KA5_PRODUCT_ID)
                                    || device.product_id.equals(Config.CAP_PRODUCT_ID)
                                    || device.product_id.equals(Config.CAP_PRO_PRODUCT_ID)
                                    || device.product_id.equalsIgnoreCase(Config.CAP_HOME_PRODUCT_ID)) {
                                subscribeDevices.add(device);
                            }
                        }
                        resultList.addAll(parseDeviceListResponse(subscribeDevices));

                        return Observable.from(resultList);
                    }
                })
                .concatMap(new Func1<Device, Observable<String>>() {
                    @Override
                    public Observable<String> call(Device device) {
                        // The existing record is looked up by MAC before updateItem replaces it,
                        // so its connection state can still be checked.
                        Device oldDevice = DeviceManager.getInstance().getDevice(device.getXDevice().getMacAddress());
                        if (mForceConnectAfterFetchList
                                || device.getState() == Device.State.OFFLINE
                                || (oldDevice != null && !oldDevice.isConnected())) {
                            DeviceManager.getInstance().connectDevice(device);
                        }
                        DeviceManager.getInstance().updateItem(device);
                        // The device is queued before its property request is made. Because
                        // concatMap runs one device at a time, the next string downstream belongs
                        // to this device.
                        pendingDevices.offer(device);

                        return XLinkApiManager.getInstance().getApiService()
                                .requestGetDevicePropertyListObservable(
                                        device.getXDevice().getProductId(),
                                        device.getXDevice().getDeviceId())
                                .compose(RxUtil.<String>applySchedulers())
                                .onErrorReturn(new Func1<Throwable, String>() {
                                    @Override
                                    public String call(Throwable throwable) {
                                        return "";
                                    }
                                });
                    }
                }).onErrorResumeNext(new Func1<Throwable, Observable<? extends String>>() {
            @Override
            public Observable<? extends String> call(Throwable throwable) {
                return Observable.just("");
            }
        })
                .concatMap(new Func1<String, Observable<List<XLinkApiService.DataPointResponse>>>() {
                    @Override
                    public Observable<List<XLinkApiService.DataPointResponse>> call(String deviceProps) {
                        // Each string is either one device's property response or the fallback
                        // from onErrorResumeNext. If no device is waiting, this string is that
                        // fallback, and the chain fails with NetworkErrorException.
                        final Device curDevice = pendingDevices.poll();
                        if (curDevice == null) {
                            return Observable.error(new NetworkErrorException());
                        }

                        // An empty string, from a failed request or the fallback, leaves the
                        // device's properties untouched.
                        if (!TextUtils.isEmpty(deviceProps))
                            processDeviceProp(deviceProps, curDevice);

                        // The device is queued before its data point fetch starts, so onNext can
                        // pick it up in the same order.
                        pendingDataPointDevices.offer(curDevice);
                        return DataPointManager.getInstance().fetchDataPointObservable(curDevice.getXDevice())
                                .compose(RxUtil.<List<XLinkApiService.DataPointResponse>>applySchedulers())
                                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<XLinkApiService.DataPointResponse>>>() {
                                    @Override
                                    public Observable<? extends List<XLinkApiService.DataPointResponse>> call(Throwable throwable) {
                                        // A failed data point fetch skips this device so one device does
                                        // not end the whole chain.
                                        pendingDataPointDevices.remove(curDevice);
                                        return Observable.<List<XLinkApiService.DataPointResponse>>empty();
                                    }
                                });
                    }
                })
                .subscribe(new XLinkApiSubscriber<List<XLinkApiService.DataPointResponse>>() {
                    @Override
                    public void onCompleted() {
                        // resultList holds every parsed device, including those whose data point
                        // fetch was skipped.
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.LOAD_RESULT, resultList));
                    }

                    @Override
                    public void onUnhandleError(Throwable throwable) {
                        throwable.printStackTrace();
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.NETWORK_ERROR, throwable));
                    }

                    @Override
                    protected void onIOError(IOException e) {
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.NETWORK_ERROR, e));
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error errorMessage) {
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.LOAD_ERROR, errorMessage));
                    }

                    @Override
                    public void onNext(List<XLinkApiService.DataPointResponse> dataPointResponses) {
                        LogUtil.d(TAG, "getDataPointListObservable: " + dataPointResponses.size());
                        // Takes the oldest waiting device. Devices whose fetch failed were removed
                        // from the queue, so each list is matched to the device it was fetched
                        // for.
                        Device curDevice = pendingDataPointDevices.poll();
                        // The raw data point responses are stored as a JSON string on the device,
                        // and the device is saved again before the responses are parsed.
                        curDevice.setDataPointValue(new Gson().toJson(dataPointResponses));
                        DeviceManager.getInstance().updateItem(curDevice);

                        DataPointManager.getInstance().parseAndAddDataPointResponse(dataPointResponses, curDevice.getXDevice());
                    }
                });

        return this;
    }

    /**
     * Reads the name from a property response and, if present, saves it as the device's custom
     * name. For example, {"device_name":"Kitchen"} sets the name to Kitchen. A response without
     * that key changes nothing. Malformed JSON is printed and ignored.
     */
    private void processDeviceProp(String deviceProps, Device curDevice) {
        try {
            JSONObject respObj = new JSONObject(deviceProps);
            if (respObj.has("device_name")) {
                String customName = respObj.getString("device_name");
                if (curDevice != null) {
                    curDevice.setCustomName(customName);
                    DeviceManager.getInstance().updateItem(curDevice);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private List<Device> parseDeviceListResponse(List<XLinkApiService.SubscribeDevice> response) {
        List<Device> devices = new ArrayList<>();

        Set<String> currentMacSet = new HashSet<>();
        for (int i = 0; i < response.size(); i++) {
            XLinkApiService.SubscribeDevice subscribeDevice = response.get(i);
            boolean is_online = subscribeDevice.is_online;
            int mcuhardversion = subscribeDevice.mcu_version;
            int firmware_version = subscribeDevice.firmware_version;
            int mcufirmwareversion = subscribeDevice.mcu_version;
            String mac = subscribeDevice.mac;
            String pid = subscribeDevice.product_id;
            int deviceid = subscribeDevice.id;
            int accessKey = subscribeDevice.access_key;
            int role = subscribeDevice.role;

            // The MAC is recorded before parsing, so a device whose entry fails to build below is
            // still not removed as vanished.
            currentMacSet.add(mac);

            LogUtil.d(TAG, "get subscribeDevice: " + subscribeDevice.id + " state:" + is_online + " accessKey:" + accessKey);

            JSONObject rootJson = new JSONObject();
            Device prevDevice = DeviceManager.getInstance().getDevice(mac);
            if (prevDevice != null) {
                rootJson = XlinkAgent.deviceToJson(prevDevice.getXDevice());
            }
            try {
                JSONObject devJsonObject = new JSONObject();
                if (prevDevice != null) {
                    devJsonObject = rootJson.getJSONObject("device");
                }
                devJsonObject.put("macAddress", mac);
                devJsonObject.put("deviceID", deviceid);
                // Protocol version is always written as 3.
                devJsonObject.put("version", 3); //默认为3
                devJsonObject.put("mcuHardVersion", mcuhardversion);
                devJsonObject.put("mucSoftVersion", mcufirmwareversion);
                devJsonObject.put("productID", pid);
                devJsonObject.put("accesskey", accessKey);
                rootJson.put("device", devJsonObject);
                rootJson.put("protocol", 1);

                // The SDK builds the XDevice from the JSON and initDevice registers it with the
                // agent. This must happen before the device is connected or queried later in the
                // chain.
                XDevice xdevice = XlinkAgent.JsonToDevice(rootJson);
                XlinkAgent.getInstance().initDevice(xdevice);

                Device dev = null;
                if (prevDevice != null) {
                    dev = prevDevice;
                } else {
                    dev = new Device();
                }
                dev.setXDevice(xdevice);
                dev.setState(Device.State.OFFLINE);
                dev.setRole(role);

                devices.add(dev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final Set<String> previousMacSet = new HashSet<>();
        for (Device device : DeviceManager.getInstance().getAllItems()) {
            previousMacSet.add(device.getXDevice().getMacAddress());
        }
        // After removeAll, the set holds only MACs that are known locally but absent from this
        // response. For example, local {A,B,C} and response {A,C} leave {B}.
        previousMacSet.removeAll(currentMacSet);

        if (previousMacSet.size() != 0) {
            for (final String deviceMac : previousMacSet) {
                // The device object is read before removal so it can still be sent in the event.
                final Device removedDevice = DeviceManager.getInstance().getItem(deviceMac);
                DeviceManager.getInstance().removeItemById(deviceMac);
                // DELETE_SUCCESS from RemoveDeviceUsecase is reused, so listeners treat a device
                // dropped from the server list the same as one the user removed. It is posted from
                // the DeviceManager notification thread.
                DeviceManager.getInstance().postRunnableInNotificationThread(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(RemoveDeviceUsecase.Event.DELETE_SUCCESS, removedDevice));
                    }
                });
            }
        }
        return devices;
    }

    @Override
    public void stop() {

    }

    @Override
    public void cancel() {

    }
}
