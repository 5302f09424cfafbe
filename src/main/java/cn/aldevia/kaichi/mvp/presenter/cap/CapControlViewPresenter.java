/*
 * Presents the control panel for one CapDevice. The view's power, fan, mode and sleep actions are
 * checked against the cached device state and turned into BLE commands sent to the device's MAC.
 * The cached state changes only when confirmation events arrive on the main thread, after which
 * the view is given the result. setDevice must be called before any event arrives, and the bus
 * registration made on attach is undone on detach. In mode 1, power and fan commands are followed
 * 100 ms later by a device state query.
 */
package cn.aldevia.kaichi.mvp.presenter.cap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.ble.BLEAgent;
import cn.aldevia.kaichi.bluetooth.BluetoothPackEncoder;
import cn.aldevia.kaichi.eventbus.BLEDeviceOnlineStateEvent;
import cn.aldevia.kaichi.eventbus.BLEDeviceStatusEvent;
import cn.aldevia.kaichi.eventbus.FanLevelChangeEvent;
import cn.aldevia.kaichi.eventbus.ModeChangeEvent;
import cn.aldevia.kaichi.eventbus.PowerChangeEvent;
import cn.aldevia.kaichi.model.CapDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.model.DeviceStatus;
import cn.aldevia.kaichi.mvp.view.cap.CapControlView;
import cn.aldevia.kaichi.util.BusProvider;
import cn.aldevia.kaichi.util.ConversionUtil;

import com.legendmohe.rappid.mvp.MvpBaseFragmentPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 光氢控制面板P
 */

public class CapControlViewPresenter extends MvpBaseFragmentPresenter<CapControlView> {

    /**
     * Device model shared with the view. Control methods read it to choose which command to send,
     * and event handlers write confirmed state back to it before passing it to the view.
     */
    private CapDevice mDevice;

    /**
     * Taken from the device in setDevice. Every event handler matches incoming events against it,
     * so setDevice must run before any event is delivered.
     */
    private String macAddress;
    /**
     * Mode requested by the last doSetMode or doSetSleepMode (0, 1 or 2). It is applied to the
     * device only when a ModeChangeEvent confirms it, and holds -1 until one of those methods
     * runs.
     */
    private int mSettingMode = -1;

    /**
     * Bound to the main looper, so the delayed state queries run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public CapControlViewPresenter(CapControlView view) {
        super(view);
    }

    /**
     * Expects a device that has an XDevice, since the MAC is read from it immediately.
     */
    public void setDevice(CapDevice capDevice) {
        mDevice = capDevice;
        macAddress = capDevice.getXDevice().getMacAddress();
    }

    @Override
    public void onFragmentAttached(Context context) {
        // Registers on both buses so that subscribers from either one reach the @Subscribe
        // handlers. onFragmentDetached undoes both registrations.
        BusProvider.getUIBusInstance().register(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onFragmentDetached() {
        BusProvider.getUIBusInstance().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onFragmentStart() {

    }

    @Override
    public void onFragmentStop() {

    }

    /**
     * Throws when setDevice was never called. An offline device, or one without an address, is
     * skipped quietly; otherwise only the view's refreshing indicator is shown.
     */
    private void doRefreshDeviceStatus() {
        if (mDevice == null) {
            throw new NullPointerException("device is null");
        }
        if (mDevice.getState() != Device.State.ONLINE || mDevice.getAddress() == null) {
            return;
        }
        getView().showStartRefreshingDeviceStatus();
    }

    public void doTogglePower() {
        // An offline device gets a prompt and no command is sent.
        if (Device.State.OFFLINE.equals(mDevice.getState())) {
            getView().prompt(R.string.cap_ble_device_offline_tips);
            return;
        }
        boolean needToQueryMode = false;

        //自动模式下,发送指令后再查询一次设备状态
        if (mDevice.getMode() == 1) {
            needToQueryMode = true;
        }
        getView().showStartChangingPower();

        // The command sent is the opposite of the locally cached open state. The cache itself
        // flips only in onPowerChange, once the device reports success.
        if (mDevice.isOpenState()) {
            BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(macAddress), BluetoothPackEncoder.getInstance().closeDevice());
        } else {
            BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(macAddress), BluetoothPackEncoder.getInstance().openDevice());
        }
        if (needToQueryMode) {
            // The follow-up query reads macAddress when it runs, not when it is posted.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(macAddress), BluetoothPackEncoder.getInstance().getDeviceState());
                }
            }, 100);
        }
    }

    public void doSetFanSpeed() {
        if (mDevice.getState().equals(Device.State.OFFLINE)) {
            getView().prompt(R.string.cap_ble_device_offline_tips);
            return;
        }
        if (!mDevice.isOpenState()) {
            getView().prompt(R.string.cap_plz_turn_on_device);
            return;
        }
        boolean needToQueryMode = false;

        //自动模式下,发送指令后再查询一次设备状态
        if (mDevice.getMode() == 1) {
            needToQueryMode = true;
        }
        getView().showStartChangingFanSpeed();

        // Levels cycle in step with onFanLevelChange. Level 0 sends middle and is confirmed as 1,
        // 1 sends high and becomes 2, and 2 sends low and wraps to 0, so 0 is low, 1 middle and 2
        // high. Any other value sends nothing, after the view has already been shown the change
        // starting.
        if (mDevice.getSpeedLevel() == 0) {
            BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(macAddress), BluetoothPackEncoder.getInstance().setMiddleLevel());
        } else if (mDevice.getSpeedLevel() == 1) {
            BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(macAddress), BluetoothPackEncoder.getInstance().setHighLevel());
        } else if (mDevice.getSpeedLevel() == 2) {
            BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(macAddress), BluetoothPackEncoder.getInstance().setLowLevel());
        }

        if (needToQueryMode) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(macAddress), BluetoothPackEncoder.getInstance().getDeviceState());
                }
            }, 100);
        }
    }

    public void doSetMode() {
        if (mDevice.getState().equals(Device.State.OFFLINE)) {
            getView().prompt(R.string.cap_ble_device_offline_tips);
            return;
        }
        if (!mDevice.isOpenState()) {
            getView().prompt(R.string.cap_plz_turn_on_device);
            return;
        }
        getView().showStartSetMode();

        // Only mode 1 switches to manual; manual, sleep and any other mode all switch to auto. The
        // requested value is stored for onModeChange to apply.
        if (mDevice.getMode() == 1) {
            BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(macAddress), BluetoothPackEncoder.getInstance().setManualMode());
            mSettingMode = 0;
        } else {
            BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(macAddress), BluetoothPackEncoder.getInstance().setAutoMode());
            mSettingMode = 1;
        }
    }

    public void doSetSleepMode() {
        if (mDevice.getState().equals(Device.State.OFFLINE)) {
            getView().prompt(R.string.cap_ble_device_offline_tips);
            return;
        }
        if (!mDevice.isOpenState()) {
            getView().prompt(R.string.cap_plz_turn_on_device);
            return;
        }
        getView().showStartSetSleepMode();

        // Sleep is sent whatever the current mode is, and 2 is stored for onModeChange.
        BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(macAddress), BluetoothPackEncoder.getInstance().setSleepMode());
        mSettingMode = 2;
    }

    //----------------------------------EventBus

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusChange(BLEDeviceStatusEvent event) {
        // Events for other devices are ignored, and the MAC comparison ignores case.
        if (! macAddress.equalsIgnoreCase(event.getMacAddress())) {
            return;
        }
        DeviceStatus status = event.getStatus();
        mDevice.setOpenState(status.isOpenState());
        // A closed device is stored with speed -1, whatever level the status reports.
        mDevice.setSpeedLevel(status.isOpenState() ? status.getSpeedLevel() : -1);
        mDevice.setMode(status.getMode());

        getView().updateUI(mDevice);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeChange(ModeChangeEvent event) {
        if (! macAddress.equalsIgnoreCase(event.getMacAddress())) {
            return;
        }
        // Applies the mode stored when the command was sent rather than anything read from the
        // event. For example, after doSetSleepMode the cached mode becomes 2.
        mDevice.setMode(mSettingMode);
        getView().showModeSetResult(true, mDevice.getMode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFanLevelChange(FanLevelChangeEvent event) {
        // This MAC match is exact and case-sensitive.
        if (!macAddress.equals(event.getMacAddress())) {
            return;
        }
        // Advances the cached level by one step: 0 becomes 1, 1 becomes 2, and 2 wraps to 0. Other
        // values, such as -1, stay unchanged.
        if (mDevice.getSpeedLevel() == 0) {
            mDevice.setSpeedLevel(1);
        } else if (mDevice.getSpeedLevel() == 1) {
            mDevice.setSpeedLevel(2);
        } else if (mDevice.getSpeedLevel() == 2) {
            mDevice.setSpeedLevel(0);
        }
        getView().showFanSetResult(true, mDevice.getSpeedLevel());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPowerChange(PowerChangeEvent event) {
        if (!macAddress.equals(event.getMacAddress())) {
            return;
        }
        // On failure the view is shown the unchanged cached state.
        if (!event.isSuccess()) {
            getView().showPowerChangeResult(false, mDevice.isOpenState());
        } else {
            // On success the cached open state flips. Turning off also shows the view a fan level
            // of -1 and mode 0, though the speed and mode cached on mDevice keep their old values.
            if (mDevice.isOpenState()) {
                mDevice.setOpenState(false);
                getView().showFanSetResult(true, -1);
                getView().showModeSetResult(true, 0);
            } else {
                mDevice.setOpenState(true);
            }
            getView().showPowerChangeResult(true, mDevice.isOpenState());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void capOnlineStateChanged(BLEDeviceOnlineStateEvent event) {
        String mac = event.getMac();
        if (macAddress.equalsIgnoreCase(mac)) {
            // Only service discovery marks the device online. Disconnect and failed connect mark
            // it offline and show the view as off, with no fan level and mode 0. Any other state
            // changes nothing.
            if (event.getOnlineState() == BLEDeviceOnlineStateEvent.OnlineState.SERVICE_DISCOVERED) {
                mDevice.setState(Device.State.ONLINE);
                mDevice.setConnected(true);
            } else if (event.getOnlineState() == BLEDeviceOnlineStateEvent.OnlineState.DISCONNECT ||
                    event.getOnlineState() == BLEDeviceOnlineStateEvent.OnlineState.CONNECT_FAILED) {
                mDevice.setState(Device.State.OFFLINE);
                mDevice.setConnected(false);

                getView().showPowerChangeResult(true, false);
                getView().showFanSetResult(true, -1);
                getView().showModeSetResult(true, 0);
            }
        }
    }

}
