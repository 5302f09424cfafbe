/*
 * Keeps the app's devices in a singleton cache keyed by MAC address. It writes adds and updates to
 * KVDB, and sends removals to both KVDB and the XlinkAgent. The constructor reloads persisted
 * devices as offline and restores their data points. connectDevice starts an XlinkAgent connection
 * and arms a 15-second timeout on a main-thread handler. Either connectDeviceListener or that
 * timeout settles the attempt; a successful connect runs refreshDeviceAttributes, which queries
 * the device through KaercherCmdManager before marking it online. Offline and connecting
 * transitions go through updateDeviceStatus, which saves the change and starts or stops
 * AutoReconnectService.
 */
package cn.aldevia.kaichi.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.datapoint.DataPointManager;
import cn.aldevia.common.db.KVDB;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.common.protocol.Task;
import cn.aldevia.common.protocol.TaskSubscriber;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.model.PowerableDevice;
import cn.aldevia.kaichi.protocol.KaercherCmdManager;
import cn.aldevia.kaichi.service.AutoReconnectService;
import cn.aldevia.kaichi.service.AutoRefreshDeviceStatusService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.legendmohe.rappid.model.DataManager;
import com.legendmohe.rappid.rx.RetryWithDelay;
import com.legendmohe.rappid.util.ByteUtil;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.NetworkUtil;
import com.legendmohe.rappid.util.ObjectUtil;
import com.legendmohe.rappid.util.RxUtil;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class DeviceManager extends DataManager<String, Device> {

    private static final String TAG = "DeviceManager";

    /**
     * Holder idiom: the JVM creates INSTANCE, and so runs the KVDB-loading constructor, only on
     * the first getInstance call, without explicit locking.
     */
    private static class LazyHolder {
        private static final DeviceManager INSTANCE = new DeviceManager();
    }

    public static DeviceManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Milliseconds the handler waits for onConnectDevice before the attempt is treated as failed;
     * 15000 is 15 seconds.
     */
    private static final long CONNECT_TIMEOUT = 15000;
    /**
     * what code of the delayed timeout message; its obj is the device MAC, which also acts as the
     * token passed to removeMessages.
     */
    private static final int MSG_CONNECT_TIMEOUT = 100;
    /**
     * Maps each MAC to the exact String stored as msg.obj, because removeMessages matches obj by
     * identity. If no entry exists, get returns null, and removeMessages with a null token drops
     * every queued timeout message.
     */
    private Map<String, String> mPendingConnectMac = new HashMap<>();
    /**
     * Bound to the main looper, so timeout handling always runs on the UI thread however
     * connectDevice was called.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only timeout messages that carry a MAC are handled; any other message is ignored.
            if (msg.what == MSG_CONNECT_TIMEOUT && msg.obj != null) {
                String mac = (String) msg.obj;
                LogUtil.w(TAG, "connect device timeout: " + mac);
                // Drops any other queued timeout that still uses this MAC's token, then forgets
                // the mapping so a late onConnectDevice finds nothing to cancel.
                mHandler.removeMessages(MSG_CONNECT_TIMEOUT,
                        mPendingConnectMac.get(mac));
                mPendingConnectMac.remove(mac);
                // The device may have been removed during the wait; then nothing is marked.
                Device device = DeviceManager.getInstance().getDevice(mac);
                if(device != null) {
                    device.setConnected(false);
                    // Going OFFLINE through updateDeviceStatus saves the device and starts
                    // AutoReconnectService for it.
                    updateDeviceStatus(device, Device.State.OFFLINE);
                }
            }
        }
    };

    /**
     * Rebuilds the cache from KVDB. Every key with the device persistence prefix is loaded and
     * forced OFFLINE, with power state 0 for a PowerableDevice, so a stored ONLINE flag is never
     * shown before a real reconnect. The device is then passed through KarcherDeviceTypeResolver
     * and cached under its MAC.
     */
    protected DeviceManager() {
        KarcherDeviceTypeResolver responseResolver = new KarcherDeviceTypeResolver();
        for (String key : KVDB.allKeys()) {
            if (Device.hasPersistenceKeyPrefix(key)) {
                Device device = (Device) KVDB.get(key);
                // Null records are logged and skipped so one bad entry does not stop the rest from
                // loading.
                if (device == null) {
                    LogUtil.e(TAG, "load null device:" + key);
                    continue;
                }

                device.setState(Device.State.OFFLINE);
                if(device instanceof PowerableDevice) {
                    ((PowerableDevice) device).setPowerState(0);
                }
                LogUtil.d(TAG, "load Device :" + device);
                // Uses the inherited key-and-item addItem rather than this class's
                // addItem(Device). The resolver may return a different, more specific instance
                // than the one loaded.
                addItem(device.getXDevice().getMacAddress(), responseResolver.resolveDeviceType(device));

                // restore data point
                if (!TextUtils.isEmpty(device.getDataPointValue())) {
                    List<XLinkApiService.DataPointResponse> dataPointResponses = new Gson().fromJson(
                            device.getDataPointValue(),
                            new TypeToken<List<XLinkApiService.DataPointResponse>>(){}.getType());
                    if (!CommonUtil.isEmpty(dataPointResponses)) {
                        DataPointManager.getInstance().parseAndAddDataPointResponse(
                                dataPointResponses,
                                device.getXDevice());
                    }
                }
            }
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * Filters the cache to the five supported product IDs, compared case-insensitively. Devices of
     * other products stay cached and persisted but are not returned. The result is a fresh
     * ArrayList built under this object's lock.
     */
    public synchronized ArrayList<Device> getDevices() {
        ArrayList<Device> devices = new ArrayList<>();
        for (Device device : getAllItems()) {
            if (device.getXDevice().getProductId().equalsIgnoreCase(Config.AF100_PRODUCT_ID)
                    || device.getXDevice().getProductId().equalsIgnoreCase(Config.KA5_PRODUCT_ID)
                    || device.getXDevice().getProductId().equalsIgnoreCase(Config.CAP_PRODUCT_ID)
                    || device.getXDevice().getProductId().equalsIgnoreCase(Config.CAP_PRO_PRODUCT_ID)
                    || device.getXDevice().getProductId().equalsIgnoreCase(Config.CAP_HOME_PRODUCT_ID)) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * True as soon as one cached device has one of the three CAP product IDs. Unlike getDevices,
     * this comparison is case-sensitive and skips null devices and null XDevices.
     */
    public boolean hasBLEDevice() {
        for (Device device : getAllItems()) {

            if (device != null && device.getXDevice() != null
                    && (device.getXDevice().getProductId().equals(Config.CAP_PRODUCT_ID)
                    || device.getXDevice().getProductId().equals(Config.CAP_PRO_PRODUCT_ID)
                    || device.getXDevice().getProductId().equals(Config.CAP_HOME_PRODUCT_ID))) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Looks up by the XDevice's MAC; a null XDevice gives null instead of failing.
	 */
	public Device getDevice(XDevice xd) {
        if (xd == null) {
            return null;
        }
		return getItem(xd.getMacAddress());
	}

	/**
	 * Linear scan over getDevices, so only devices of supported products can match; returns the
	 * first hit or null.
	 */
	public Device getDevice(int deviceId) {
		for (Device device : getDevices()) {
			if (device.getXDevice().getDeviceId() == deviceId) {
				return device;
			}
		}
		return null;
	}

    public Device getDevice(String mac) {
        return getItem(mac);
    }

    /**
     * Writes under Device.getPersistenceKey, whose prefix is what the constructor uses to find
     * devices on the next start.
     */
    public void saveDevice(Device device) {
		KVDB.set(Device.getPersistenceKey(device), device);
    }

    /**
     * Deletes each device's KVDB record before super.clear empties the cache, since getAllItems
     * would then list nothing, and finally drops every device from XlinkAgent.
     */
    @Override
    public void clear() {
        for(Device device : getAllItems()) {
            KVDB .remove(Device.getPersistenceKey(device));
        }
        super.clear();
        XlinkAgent.getInstance().removeAllDevice();
    }

    /**
     * New devices always start OFFLINE and are persisted before they enter the cache.
     */
    @Override
	public void addItem(Device dev) {
        dev.setState(Device.State.OFFLINE);
        saveDevice(dev);
        super.addItem(dev);
    }

	/**
	 * Fields left unset in the incoming device are filled from the cached one, so a partial object
	 * keeps earlier values. The merged device is saved and then replaces the cached one.
	 */
	@Override
	public void updateItem(Device device) {
        // update null fields of state struct
        Device oldDevice = getItem(device.getXDevice().getMacAddress());
        if(oldDevice != null) {
            ObjectUtil.updateFieldValueIfNotSet(device, oldDevice);
        }

        saveDevice(device);
        super.updateItem(device);
    }

    /**
     * Writes only when a cached device exists and at least one field differs; an unknown device is
     * ignored, not added.
     */
    public void updateItemIfChanged(Device device) {
        Device oldDevice = getItem(device.getXDevice().getMacAddress());
        if(oldDevice != null && ObjectUtil.hasDifferentFieldValue(device, oldDevice)) {
            updateItem(device);
        }
    }

    /**
     * Removes the device from the cache, then KVDB, then XlinkAgent.
     */
    @Override
    public void removeItem(Device device) {
        super.removeItem(device);
        KVDB.remove(Device.getPersistenceKey(device));
        XlinkAgent.getInstance().removeDevice(device.getXDevice().getMacAddress());
    }

    /**
     * Same as removeItem but by MAC, using the id form of the persistence key.
     */
    @Override
    public void removeItemById(String itemId) {
        super.removeItemById(itemId);
        KVDB.remove(Device.getPersistenceKey(itemId));
        XlinkAgent.getInstance().removeDevice(itemId);
    }

    /**
     * Defaults to respecting an attempt that is already CONNECTING.
     */
    public void connectDevice(Device device) {
        connectDevice(device, false);
    }

    /**
     * Skips null devices, devices already ONLINE, and CONNECTING ones unless ignoreConnectingState
     * is set. Otherwise it starts and logs in XlinkAgent, arms the timeout, and calls the SDK
     * connect. A negative return ends the attempt at once as OFFLINE; a non-negative one marks the
     * device CONNECTING, and the outcome later arrives in connectDeviceListener or the timeout.
     */
    public void connectDevice(Device device, boolean ignoreConnectingState) {
        if (device == null) {
            LogUtil.d("DeviceManager", "connect null device");
            return;
        }
        LogUtil.d("DeviceManager",
                "connecting to device = [" + device.getXDevice().getMacAddress() + "]");
        if (!ignoreConnectingState && device.getState() == Device.State.CONNECTING) {
            LogUtil.d("DeviceManager", "connectDevice: device is already connecting");
            return;
        }
        if (device.getState() == Device.State.ONLINE) {
            LogUtil.d("DeviceManager", "connectDevice: device is already connected");
            return;
        }

        // Start and login run before every attempt, using the current user's uid and auth key.
        XlinkAgent.getInstance().start();
        XlinkAgent.getInstance().login(UserManager.getInstance().getUid(), UserManager.getInstance().getAuthKey());

        // The timeout is armed before connecting. If the listener never reports back, the device
        // becomes OFFLINE 15000 ms later instead of staying CONNECTING.
        Message msg = Message.obtain();
        msg.what = MSG_CONNECT_TIMEOUT;
        msg.obj = device.getXDevice().getMacAddress();
        mPendingConnectMac.put(device.getXDevice().getMacAddress(), (String)msg.obj);
        mHandler.sendMessageDelayed(msg, CONNECT_TIMEOUT);

        XDevice xDevice = device.getXDevice();
        int ret = XlinkAgent.getInstance().connectDevice(xDevice, device.getXDevice().getAccessKey(), -1, connectDeviceListener);
        if (ret < 0) {
            LogUtil.w("DeviceManager", "connectDevice fail: " + ret);

            // Only -4 and -6 trigger follow-up work. On -4, when the network is available, the
            // agent is started again, logged in again and the device re-initialized. On -6, the
            // device is only re-initialized. -10, -9 and -7 do nothing, and any other code is
            // logged.
            switch (ret) {
                case -10:
                    break;
                case -4:
                    if (NetworkUtil.isNetworkAvaluable(getContext())) {
                        XlinkAgent.getInstance().start();
                        XlinkAgent.getInstance().login(UserManager.getInstance().getAppId(), UserManager.getInstance().getAuthKey());
                        XlinkAgent.getInstance().initDevice(device.getXDevice());
                    }
                    break;
                case -6:
                    XlinkAgent.getInstance().initDevice(device.getXDevice());
                    break;
                case -9:
                    break;
                case -7:
                    break;
                default:
                    LogUtil.d("DeviceManager", "connectDevice: 连接设备" + xDevice.getMacAddress() + "失败:" + ret);
                    break;
            }

            // A failed call cancels the timeout armed above, so the device goes OFFLINE once here
            // rather than again after 15 seconds.
            mHandler.removeMessages(MSG_CONNECT_TIMEOUT, mPendingConnectMac.get(xDevice.getMacAddress()));
            mPendingConnectMac.remove(xDevice.getMacAddress());
            device.setConnected(false);
            updateDeviceStatus(device, Device.State.OFFLINE);
        }
        else {
            // connected stays false until refreshDeviceAttributes finishes. Meanwhile CONNECTING
            // makes later connectDevice calls return early.
            device.setConnected(false);
            updateDeviceStatus(device, Device.State.CONNECTING);
        }

        LogUtil.d("DeviceManager", "connectDevice end called with: xDevice = [" + xDevice + "]");
	}

    /**
     * Receives the SDK connect result and first cancels that device's timeout. Results 0 and 1,
     * logged as local network and cloud control, start refreshDeviceAttributes. Every other code
     * marks the device not connected and OFFLINE. If the MAC is no longer cached, it returns right
     * after cancelling.
     */
    private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener(){

        @Override
        public void onConnectDevice(XDevice xDevice, int result) {
            LogUtil.d("DeviceManager", "onConnectDevice() called with: xDevice = [" + xDevice + "], result = [" + result + "]");
            mHandler.removeMessages(MSG_CONNECT_TIMEOUT,
                    mPendingConnectMac.get(xDevice.getMacAddress()));
            mPendingConnectMac.remove(xDevice.getMacAddress());
            String tips;
            Device device = DeviceManager.getInstance().getDevice(xDevice);
            if(device == null) {
                return;
            }
            switch (result) {
                case 0:
                    tips = "正在局域网控制设备(" + xDevice.getMacAddress() + ")";
                    LogUtil.d("DeviceManager", "onConnectDevice: " + tips);
                    refreshDeviceAttributes(device);
                    break;

                case 1:
                    tips = "正在通过云端控制设备(" + xDevice.getMacAddress() + ")";
                    LogUtil.d("DeviceManager", "onConnectDevice: " + tips);
                    refreshDeviceAttributes(device);
                    break;

                case 102:
                    LogUtil.d("DeviceManager", "onConnectDevice: " + xDevice.getMacAddress() + " 设备认证失败");
                    device.setConnected(false);
                    updateDeviceStatus(device, Device.State.OFFLINE);
                    break;

                case 104:
                    LogUtil.d("DeviceManager", "onConnectDevice: " + xDevice.getMacAddress() + " 连接设备失败，服务器内部错误");
                    device.setConnected(false);
                    updateDeviceStatus(device, Device.State.OFFLINE);
                    break;

                case 110:
                    LogUtil.d("DeviceManager", "onConnectDevice: " + xDevice.getMacAddress() + " 设备不在线");
                    device.setConnected(false);
                    updateDeviceStatus(device, Device.State.OFFLINE);
                    break;

                case 200:
                    LogUtil.d("DeviceManager", "onConnectDevice: " + xDevice.getMacAddress() + " 连接设备超时");
                    device.setConnected(false);
                    updateDeviceStatus(device, Device.State.OFFLINE);
                    break;

                case 111:
                    LogUtil.d("DeviceManager", "onConnectDevice: " + xDevice.getMacAddress() + " 连接设备失败，设备未在局域网内，且当前手机只有局域网环境");
                    device.setConnected(false);
                    updateDeviceStatus(device, Device.State.OFFLINE);
                    break;

                default:
                    LogUtil.d("DeviceManager", "onConnectDevice: " + xDevice.getMacAddress() + " 连接设备失败，错误码:" + result);
                    device.setConnected(false);
                    updateDeviceStatus(device, Device.State.OFFLINE);
                    break;
            }
        }

    };

    /**
     * Brings a connected device online. With no stored address, it reads the attributes, syncs the
     * time and polls the status, and marks the device ONLINE only when that whole chain completes.
     * With an address, it fires a time sync and status polls and marks the device ONLINE straight
     * away.
     */
    public void refreshDeviceAttributes(final Device device) {

        // A null or empty address means attributes were never read for this device.
        if (device.getAddress() == null || device.getAddress().length == 0) {
            LogUtil.d("DeviceManager", "refreshDeviceAttributes() called with: device = [" + device.getXDevice().getMacAddress() + "]");
            byte[] bytes = new byte[] {
                    (byte) 0xFF, (byte) 0xFF,
                    (byte) 0xFF, (byte) 0xFF,
                    (byte) 0xFF, (byte) 0xFF,
            };
            // The attribute read and time sync chain is wrapped in repeat(6), so it is
            // resubscribed to, up to six runs in all. Each Boolean from a sync triggers a status
            // request wrapped in RetryWithDelay(5, 1000).
            Observable.create(
                    KaercherCmdManager.getInstance()
                            .enqueueGetDeviceAttributeRequest(bytes,
                                    new byte[0], device.getXDevice()))
                    .compose(RxUtil.<Map<Byte, byte[]>>applySchedulers())
                    .flatMap(new Func1<Map<Byte, byte[]>, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Map<Byte, byte[]> response) {
                            // Fills the device from the attribute map: the name becomes the MAC,
                            // key 5 gives the address, and keys 0, 2 and 3 give the protocol
                            // version, device type and firmware version as shorts. The time sync
                            // then uses the address just stored and the current time.
                            device.setName(device.getXDevice().getMacAddress());
                            device.setAddress(response.get((byte) 5));
                            device.setProtocolVersion(ByteUtil.byteToShort(
                                    response.get((byte) 0)));
                            device.setDeviceType(ByteUtil.byteToShort(
                                    response.get((byte) 2)));
                            device.setFirmwareVersion(ByteUtil.byteToShort(
                                    response.get((byte) 3)));

                            Calendar calendar = Calendar.getInstance();
                            return Observable.create(KaercherCmdManager.getInstance()
                                    .enqueueSyncTimeRequest(
                                            device.getAddress(), device.getXDevice(),
                                            calendar))
                                    .compose(RxUtil.<Boolean>applySchedulers());
                        }
                    }).repeat(6)
                    .flatMap(new Func1<Boolean, Observable<Map<Byte, byte[]>>>() {
                        @Override
                        public Observable<Map<Byte, byte[]>> call(Boolean aBoolean) {
                            return Observable.create(
                                    KaercherCmdManager.getInstance()
                                            .enqueueDeviceStatusRequestObservable(
                                                    device.getAddress(), device.getXDevice()))
                                    .compose(RxUtil.<Map<Byte, byte[]>>applySchedulers())
                                    .retryWhen(new RetryWithDelay(5, 1000));
                        }
                    })
                    .subscribe(new Subscriber<Map<Byte, byte[]>>() {
                        // Runs only after every repetition and status request completes. State is
                        // set directly and saved with updateItem rather than through
                        // updateDeviceStatus, then the periodic status service is started.
                        @Override
                        public void onCompleted() {
                            device.setConnected(true);
                            device.setState(Device.State.ONLINE);
                            DeviceManager.getInstance().updateItem(device);
                            AutoRefreshDeviceStatusService.startService(getContext());
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtil.e(TAG, "refreshDeviceAttributes onError: ", e);
                            device.setConnected(false);
                            updateDeviceStatus(device, Device.State.OFFLINE);
                        }

                        @Override
                        public void onNext(Map<Byte, byte[]> data) {
                        }
                    });
        } else {
            // Address already known: a time sync is sent, and on its result a status request is
            // repeated six times. The TaskSubscriber only logs errors and ignores the responses.
            Observable.create(
                            KaercherCmdManager.getInstance()
                                    .enqueueSyncTimeRequest(
                                            device.getAddress(), device.getXDevice(),
                                            Calendar.getInstance()))
                    .compose(RxUtil.<Boolean>applySchedulers())
                    .flatMap(new Func1<Boolean, Observable<Map<Byte, byte[]>>>() {
                        @Override
                        public Observable<Map<Byte, byte[]>> call(Boolean aBoolean) {
                            return Observable.create(
                                    KaercherCmdManager.getInstance()
                                            .enqueueDeviceStatusRequestObservable(
                                                    device.getAddress(), device.getXDevice()))
                                    .compose(RxUtil.<Map<Byte, byte[]>>applySchedulers())
                                    .repeat(6);
                        }
                    })
                    .subscribe(new TaskSubscriber<Map<Byte, byte[]>>() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskError(Task.TaskListener.ERROR errorType) {
                    LogUtil.d("DeviceManager", "onTaskError() called with: errorType = [" + errorType + "]");
                }

                @Override
                public void onTaskCancel() {

                }

                @Override
                public void onTaskFinish(Map<Byte, byte[]> response) {

                }
            });
            // These do not depend on the requests above: the device is marked connected and
            // ONLINE, saved, and the status service is started whatever those requests return.
            device.setConnected(true);
            device.setState(Device.State.ONLINE);
            getInstance().updateItem(device);
            AutoRefreshDeviceStatusService.startService(getContext());
        }
    }

	/**
	 * Sends a status request to a bare XDevice, using its hex MAC converted to bytes as the
	 * address, wrapped in RetryWithDelay(5, 1000). Replies are only logged and errors are dropped,
	 * so the cache is not changed here.
	 */
	public void probeDeviceStatus(final XDevice device){
        Observable.create(
                KaercherCmdManager.getInstance()
                        .enqueueDeviceStatusRequestObservable(
                                ByteUtil.hexToBytes(device.getMacAddress()), device))
                .compose(RxUtil.<Map<Byte, byte[]>>applySchedulers())
                .retryWhen(new RetryWithDelay(5, 1000))
                .subscribe(new Subscriber<Map<Byte, byte[]>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Map<Byte, byte[]> byteMap) {
                LogUtil.d("DeviceManager", "probeDeviceStatus for:" + device.getMacAddress());
            }
        });
	}

    /**
     * Sets the state on the cached instance for the device's MAC, not on the argument, then saves
     * it through updateItem. OFFLINE starts AutoReconnectService for that device, ONLINE stops it,
     * and CONNECTING does neither. Devices not in the cache are only logged.
     */
    public void updateDeviceStatus(Device device, Device.State state) {
        if(contains(device) && device != null) {
            Device device1 = DeviceManager.getInstance().getItem(device.getXDevice().getMacAddress());
            device1.setState(state);
            DeviceManager.getInstance().updateItem(device1);

            if(state == Device.State.OFFLINE) {
                AutoReconnectService.startService(getContext(), device1);
            }
            else if (state == Device.State.ONLINE) {
                AutoReconnectService.stopService(getContext());
            }
        }
        else {
            LogUtil.w(TAG, "updateDeviceStatus: updating state of an unknown device:" + device);
        }
    }

    /**
     * Items are keyed by MAC, matching getDevice(String), the timeout tokens and removeItemById.
     */
    @Override
    public String getIdFromItem(Device item) {
        return item.getXDevice().getMacAddress();
    }

    /**
     * Lets a loaded Device be replaced by a more specific subclass instance; the constructor
     * applies KarcherDeviceTypeResolver.
     */
    public interface DeviceTypeResolver {
        Device resolveDeviceType(Device device);
    }

}
