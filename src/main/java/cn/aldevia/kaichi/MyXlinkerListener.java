/*
 * Turns callbacks from the Xlink Wi-Fi SDK into app state. Login and disconnect codes trigger an
 * agent restart, a re-login or a logout, and mark devices offline. Pipe data is deduplicated, then
 * collected per device MAC in a CmdBuffer until a whole command is parsed, checked and handed to
 * the ResponseDispatcher. Data point updates are resolved onto an AirFilterDevice and stored in
 * DeviceManager. Cloud event notifications are parsed by message type and routed to status,
 * subscription or share handlers. handleRecvData fills mBufferMap, and the buffer listener removes
 * each entry once its command completes or times out.
 */
package cn.aldevia.kaichi;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.aldevia.common.datapoint.DataPointManager;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.common.notify.EventNotifyHelper;
import cn.aldevia.common.protocol.Cmd;
import cn.aldevia.common.protocol.CmdBuffer;
import cn.aldevia.common.protocol.ResponseDispatcher;
import cn.aldevia.kaichi.datapoint.AirFliterDataPointResolver;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.manager.ShareEventNotifyManager;
import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.protocol.KaercherCmd;
import cn.aldevia.kaichi.protocol.KaercherCmdBuffer;
import cn.aldevia.kaichi.protocol.KaercherCmdManager;
import cn.aldevia.kaichi.ui.custom.CustomPromptDialog;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.ui.BaseDialogFragment;
import com.legendmohe.rappid.util.ByteUtil;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.NetworkUtil;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.bean.DataPoint;
import io.xlink.wifi.sdk.bean.EventNotify;
import io.xlink.wifi.sdk.listener.XlinkNetListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MyXlinkerListener implements XlinkNetListener {
    private static final String TAG = "MyXlinkerListener";
    /**
     * Last accepted payload and its arrival time, used to drop repeats. They are shared across all
     * devices, so the same bytes from two devices within 2 seconds count as one repeat.
     */
    private byte[] lastData;
    private long lastTime;
    /**
     * Holds one partial-command buffer per device MAC. An entry is created on a device's first
     * bytes and removed after a command is parsed, rejected or timed out, so the next bytes start
     * a fresh buffer.
     */
    Map<String, CmdBuffer> mBufferMap = new ConcurrentHashMap<>();
    ResponseDispatcher mResponseDispatcher;
    /**
     * Held weakly so the listener does not keep the Context alive; get() can return null once it
     * has been collected.
     */
    WeakReference<Context> mContext;

    public MyXlinkerListener(Context context, ResponseDispatcher dispatcher) {
        mResponseDispatcher = dispatcher;
        mContext = new WeakReference<Context>(context);
    }

    @Override
    public void onStart(int i) {
        LogUtil.d(TAG, "onStart() called with: code = [" + i + "]");
    }

    @Override

    public void onLogin(int i) {
        LogUtil.d(TAG, "onLogin() called with: code = [" + i + "]");
        // Case 0 only logs success. Any other code with the network available only logs a failure,
        // unless the code is -2; code -2 or no network takes devices offline.
        switch (i) {
            case 0:
                LogUtil.d(TAG, "已登录到云端");
                break;
            default:
                if (i != -2 && NetworkUtil.isNetworkAvaluable(mContext.get())) {
                    LogUtil.d(TAG, "登录到云端失败");
                } else {
                    LogUtil.d(TAG, "网络不可用，请检查网络连接");
                    // cloud devices not reachable over LAN go offline
                    List<Device> devices = new ArrayList<>(DeviceManager.getInstance().getAllItems());
                    for (Device device : devices) {
                        // LAN-reachable devices keep their state, and devices already offline are
                        // not updated again.
                        if (!device.getXDevice().isLAN() && device.getState() != Device.State.OFFLINE) {
                            DeviceManager.getInstance().updateDeviceStatus(device, Device.State.OFFLINE);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onLocalDisconnect(int i) {
        LogUtil.d(TAG, "onLocalDisconnect() called with: code = [" + i + "]");
        // Only code -2 restarts the agent; other codes are just logged.
        switch (i) {
            case -2:
                XlinkAgent.getInstance().start();
                break;

        }
    }

    @Override
    public void onDisconnect(int i) {
        LogUtil.d(TAG, "onDisconnect() called with: code = [" + i + "]");
        switch (i) {
            case -3:
                // Re-login is attempted only with a positive app id and a non-empty auth key.
                // Every device is marked offline whether or not login was tried.
                if (UserManager.getInstance().getAppId() > 0 && !TextUtils.isEmpty(UserManager.getInstance().getAuthKey())) {
                    XlinkAgent.getInstance().login(UserManager.getInstance().getAppId(), UserManager.getInstance().getAuthKey());
                }
                for (Device device : DeviceManager.getInstance().getAllItems()) {
                    DeviceManager.getInstance().updateDeviceStatus(device, Device.State.OFFLINE);
                }
                break;
            case 3://用户被挤出
                // Only a logged-in user is logged out. With a visible activity, logout waits until
                // the prompt dialog is dismissed; without one it happens at once.
                if (UserManager.getInstance().isLogin()) {
                    if (KaichiApplication.getCurrentActivity() != null) {
                        CustomPromptDialog.newInstance(KaichiApplication.getCurrentActivity().getString(R.string.prompt_user_extrusion))
                                .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                                    @Override
                                    public void onDialogDismiss(DialogInterface dialog) {
                                        UserManager.getInstance().logout();
                                    }
                                })
                                .show(KaichiApplication.getCurrentActivity().getSupportFragmentManager());
                    } else {
                        UserManager.getInstance().logout();
                    }
                }
                break;
            case -4:
                // Unlike code -3, this restarts the agent and logs in without checking the app id
                // or auth key first.
                XlinkAgent.getInstance().start();
                XlinkAgent.getInstance().login(UserManager.getInstance().getAppId(), UserManager.getInstance().getAuthKey());
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecvPipeData(XDevice xDevice, byte[] bytes) {
        // Pipe data and synced pipe data take the same path, so both are deduplicated and buffered
        // alike.
        handleRecvData(xDevice, bytes);
    }

    @Override
    public void onRecvPipeSyncData(XDevice xDevice, byte[] bytes) {
        handleRecvData(xDevice, bytes);
    }

    /**
     * Synchronized so the repeat check and buffer creation run one call at a time. lastTime moves
     * only on accepted data: identical bytes at 0 ms, 1500 ms and 3000 ms give accept, drop (1500
     * < 2000), accept (3000 ≥ 2000).
     */
    private synchronized void handleRecvData(XDevice xDevice, byte[] bytes) {
        // drop identical data repeated within 2 seconds
        if (lastData != null && Arrays.equals(lastData, bytes) && System.currentTimeMillis() - lastTime < 2000) {
            return;
        }

        lastData = bytes;
        lastTime = System.currentTimeMillis();

        LogUtil.d(TAG, "handleRecvData() called with: xDevice = [" + xDevice + "], data = [" + ByteUtil.bytesToHexWithSeperator(bytes) + "]");

        // Any data from a known device marks it online. Bytes from an unknown device are dropped
        // without a buffer.
        final Device device = DeviceManager.getInstance().getDevice(xDevice);
        if (device != null && device.getState() != Device.State.ONLINE) {
            DeviceManager.getInstance().updateDeviceStatus(device, Device.State.ONLINE);
        }
        if (DeviceManager.getInstance().getDevice(xDevice) != null) {
            CmdBuffer cmdBuffer = mBufferMap.get(xDevice.getMacAddress());
            if (cmdBuffer == null) {
                cmdBuffer = new KaercherCmdBuffer(xDevice, mCmdBufferListener);
                mBufferMap.put(xDevice.getMacAddress(), cmdBuffer);
            }
            // The buffer reports a complete or timed-out command through mCmdBufferListener.
            cmdBuffer.feedBytes(bytes);
        }
    }

    /**
     * Builds a KaercherCmd from each complete frame and dispatches it only if isValid() holds.
     * Valid or not, the device's buffer entry is removed. An exception is printed and swallowed,
     * and in that case the entry stays in the map.
     */
    private CmdBuffer.CmdBufferListener mCmdBufferListener = new CmdBuffer.CmdBufferListener() {
        @Override
        public void onParseCmd(CmdBuffer cmdBuffer, byte[] data) {
            try {
                Cmd cmd = new KaercherCmd(data);
                if (!cmd.isValid()) {
                    LogUtil.w(TAG, "onRecvPipeData: check sum error" + cmd);
                    mBufferMap.remove(cmdBuffer.getXDevice().getMacAddress());
                    return;
                }
                mResponseDispatcher.dispatch(cmdBuffer.getXDevice(), cmd);
                mBufferMap.remove(cmdBuffer.getXDevice().getMacAddress());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onTimeout(CmdBuffer cmdBuffer, byte[] data) {
            // Removing the buffer discards the partial bytes collected so far.
            mBufferMap.remove(cmdBuffer.getXDevice().getMacAddress());
            LogUtil.d(TAG, "onTimeout() called with: cmdBuffer = [" + cmdBuffer + "], data = ["
                    + data.length + "]");
        }
    };

    @Override
    public void onDeviceStateChanged(XDevice xDevice, int stats) {
        LogUtil.d(TAG, "onDeviceStateChanged() called with: xDevice = [" + xDevice + "], status = [" + stats + "]");
        Device device = DeviceManager.getInstance().getDevice(xDevice);
        if (device == null) {
            LogUtil.w(TAG, "null device state changed : " + xDevice);
            return;
        }
        // -2 marks the device offline; -3 marks it online and runs KaercherCmdManager's retry
        // tasks. Other values are only logged.
        switch (stats) {
            case -2:
                DeviceManager.getInstance().updateDeviceStatus(device, Device.State.OFFLINE);
                break;
            case -3:
                DeviceManager.getInstance().updateDeviceStatus(device, Device.State.ONLINE);
                KaercherCmdManager.getInstance().runRetryTasks();
                break;
        }
    }

    @Override
    public void onDataPointUpdate(XDevice xDevice, List<DataPoint> list, int i) {
        LogUtil.d(TAG, "onDataPointUpdate() called with: xDevice = [" + xDevice + "], list = [" + list + "], channel = [" + i + "]");
        final Device device = DeviceManager.getInstance().getDevice(xDevice);

        if (device != null) {
            // Registered data point listeners get the full list before the power-off filtering
            // below.
            DataPointManager.getInstance().dispatchDataPointsUpdate(xDevice, list, i);

            // power is set when any point has index 0 and byte value 0. For example, [index 0 = 0,
            // index 3 = 5] sets it, so index 3 is skipped below.
            boolean power = false;
            for (DataPoint dataPoint : list) {
                if (dataPoint.getIndex() == 0 && (Byte) dataPoint.getValue() == 0) {
                    power = true;
                    break;
                }
            }

            AirFilterDevice newdevice;
            // A device that is not yet an AirFilterDevice is wrapped once per batch, so every
            // point resolves onto the same wrapper.
            if (device instanceof AirFilterDevice) {
                newdevice = (AirFilterDevice) device;

            } else {
                newdevice = new AirFilterDevice(device);
            }

            for (DataPoint dataPoint : list) {
                if (newdevice.getState() != Device.State.ONLINE) {
                    DeviceManager.getInstance().updateDeviceStatus(newdevice, Device.State.ONLINE);
                }

                // Excluded points are skipped only while power is set. Index 0 itself is never
                // excluded, and every other point is resolved onto newdevice and stored with
                // updateItem.
                if (power && CommonUtil.in(dataPoint.getIndex(), mExcludePointInPowerOff)) {
                    LogUtil.d(TAG, "exclude data point:" + dataPoint.getIndex() + " in power off state");
                } else {
                    AirFilterDevice resolveDevice = AirFliterDataPointResolver.resolve(newdevice, dataPoint);
                    DeviceManager.getInstance().updateItem(resolveDevice);
                }
            }
        }
    }

    /**
     * Point indices ignored in a batch whose index-0 point has value 0; see onDataPointUpdate.
     */
    Integer[] mExcludePointInPowerOff = new Integer[]{3, 1, 4};

    @Override
    public void onEventNotify(EventNotify eventNotify) {
        LogUtil.d(TAG, "onEventNotify() called with: eventNotify.messageType = [" + eventNotify.messageType + "]");

        // Only message types 5, 7, 6 and 3 are parsed and routed; any other type is just logged.
        switch (eventNotify.messageType) {
            case 5:
                EventNotifyHelper.DevicePropChangeNotify changeNotify = EventNotifyHelper.parseDevicePropChangeNotify(eventNotify.notifyData);
                handleDevicePropChanged(changeNotify);
                break;

            case 7:
                EventNotifyHelper.OnlineStateChangeNotify onlineStateChangeNotify = EventNotifyHelper.parseOnlineStateChangeNotify(eventNotify.notifyData);
                handleDeviceOnlineStateChanged(onlineStateChangeNotify);
                break;

            case 6:
                EventNotifyHelper.SubscriptionChangeNotify changeSubNotify = EventNotifyHelper.parseSubscriptionChangeNotify(eventNotify.notifyData);
                handleSubscriptionChangedNotify(changeSubNotify);
                break;

            case 3:
                EventNotifyHelper.DeviceShareNotify shareNotify = EventNotifyHelper.parseDeviceShareNotify(eventNotify.notifyData);
                handleDeviceShareNotify(shareNotify);
                break;
        }
    }

    /**
     * Only logs. Device online and offline changes are acted on through the "online" and "offline"
     * types in handleDevicePropChanged.
     */
    private void handleDeviceOnlineStateChanged(EventNotifyHelper.OnlineStateChangeNotify onlineStateChangeNotify) {
        LogUtil.d(TAG, "handleDeviceOnlineStateChanged() called with: onlineStateChangeNotify = [" + onlineStateChangeNotify + "]");

    }

    private void handleDevicePropChanged(EventNotifyHelper.DevicePropChangeNotify notify) {
        LogUtil.d(TAG, "handleDevicePropChanged() called with: notify = [" + notify + "]");

        Device device = DeviceManager.getInstance().getDevice(notify.device_id);
        if (device == null) {
            LogUtil.w(TAG, "null device handleDevicePropChanged : " + notify);
            return;
        }
        // "online" reconnects the device before marking it online and running retry tasks.
        // "offline" only marks it offline. Any other type is posted to the UI bus.
        switch (notify.type) {
            case "online":
                DeviceManager.getInstance().connectDevice(device);
                DeviceManager.getInstance().updateDeviceStatus(device, Device.State.ONLINE);
                KaercherCmdManager.getInstance().runRetryTasks();
                break;
            case "offline":
                DeviceManager.getInstance().updateDeviceStatus(device, Device.State.OFFLINE);
                break;
            default:
                BusProvider.getUIBusInstance().post(notify);
                break;
        }
    }

    private void handleSubscriptionChangedNotify(EventNotifyHelper.SubscriptionChangeNotify notify) {
        LogUtil.d(TAG, "handleSubscriptionChangedNotify() called with: notify = [" + notify + "]");

        // A copy is iterated so that removeItem does not act on the collection being looped over.
        // Each device whose id matches is removed when sub is 0; any other sub value leaves it.
        List<Device> devices = new ArrayList<>(DeviceManager.getInstance().getAllItems());
        for (Device device : devices) {
            if (device.getXDevice().getDeviceId() == notify.device_id) {
                if (notify.sub == 0) {
                    DeviceManager.getInstance().removeItem(device);
                }
            }

        }
    }

    private void handleDeviceShareNotify(EventNotifyHelper.DeviceShareNotify notify) {
        LogUtil.d(TAG, "handleDeviceShareNotify() called with: notify = [" + notify + "]");
        // Only type 0 is queued as a share request; other types are logged and ignored.
        switch (notify.type) {
            case 0:
                ShareEventNotifyManager.getInstance().addShareRequest(notify);
                break;
        }
    }


}
