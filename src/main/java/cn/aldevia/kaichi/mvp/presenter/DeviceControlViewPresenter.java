/*
 * Drives the control screen for one air-filter device: it refreshes the device's status when the
 * fragment starts and sends mode and fan-speed changes through use cases. Results come back as
 * MvpBaseEvent on the UI bus. The presenter listens to that bus only between attach and detach,
 * and turns each use-case flag into one view call. setDevice must run before the fragment starts,
 * because the refresh throws when no device is set.
 */
package cn.aldevia.kaichi.mvp.presenter;

import android.content.Context;

import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.mvp.usecase.DeviceSetFanSpeedUsecase;
import cn.aldevia.kaichi.mvp.usecase.DeviceSetModeUsecase;
import cn.aldevia.kaichi.mvp.usecase.DeviceStatusRefreshUsecase;
import cn.aldevia.kaichi.mvp.view.DeviceControlView;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.mvp.MvpBaseFragmentPresenter;
import com.squareup.otto.Subscribe;

public class DeviceControlViewPresenter extends MvpBaseFragmentPresenter<DeviceControlView> {
    /**
     * Holds the refresh use case returned by the latest execute call; it is replaced on each
     * refresh that passes the online check.
     */
    private DeviceStatusRefreshUsecase mDeviceStatusRefreshUsecase;

    private AirFilterDevice mDevice;

    public DeviceControlViewPresenter(DeviceControlView view) {
        super(view);
    }

    public void setDevice(AirFilterDevice device) {
        this.mDevice = device;
    }

    @Override
    public void onFragmentAttached(Context context) {
        BusProvider.getUIBusInstance().register(this);
    }

    @Override
    public void onFragmentDetached() {
        BusProvider.getUIBusInstance().unregister(this);
    }

    @Override
    public void onFragmentStart() {
        doRefreshDeviceStatus();
    }

    @Override
    public void onFragmentStop() {
    }

    public void doRefreshDeviceStatus() {
        // A missing device is a hard error here, while an offline device or one with a null
        // address is skipped silently, so the view gets no start call.
        if(mDevice == null) {
            throw new NullPointerException("device is null");
        }

        if(mDevice.getState() == Device.State.ONLINE && mDevice.getAddress() != null) {
            getView().showStartRefreshingDeviceStatus();
            mDeviceStatusRefreshUsecase = new DeviceStatusRefreshUsecase().execute(mDevice);
        }
    }

    @Subscribe
    public void onMvpBaseEvent(MvpBaseEvent event) {
        if(event.getFlag() == DeviceStatusRefreshUsecase.Event.SUCCESS) {
            AirFilterDevice device = (AirFilterDevice) event.getData();
            getView().showSuccessRefreshingDeviceStatus(device);
        }
        else if(event.getFlag() == DeviceStatusRefreshUsecase.Event.FAIL) {
            getView().showErrorRefreshingDeviceStatus();
        }
        else if(event.getFlag() == DeviceSetModeUsecase.Event.SUCCESS) {
            AirFilterDevice device = (AirFilterDevice) event.getData();
            getView().showSuccessSetDeviceMode(device);
        }
        else if(event.getFlag() == DeviceSetModeUsecase.Event.FAIL) {
            getView().showErrorSetDeviceMode();
        }
        else if(event.getFlag() == DeviceSetFanSpeedUsecase.Event.SUCCESS) {
            AirFilterDevice device = (AirFilterDevice) event.getData();
            getView().showSuccessSetFanSpeed(device);
        }
        else if(event.getFlag() == DeviceSetFanSpeedUsecase.Event.FAIL) {
            getView().showErrorSetFanSpeed();
        }
    }

    public void doSetMode(byte targetMode) {
        // Unlike the refresh, this does not check mDevice or its online state; the view shows the
        // pending mode before the result event arrives.
        getView().showStartChangingMode(mDevice, targetMode);
        new DeviceSetModeUsecase(mDevice).execute(targetMode);
    }

    public void doToggleSpeed() {
        // Cycles the level through 1, 2, 3: 1 becomes 2, 2 becomes 3, and 3 becomes 4, which wraps
        // to 1. A stored 0 becomes 1.
        int level = mDevice.getSpeedLevel();
        level++;
        if(level>3)
            level = 1;
        getView().showStartChangingFanSpeed(mDevice, level);
        new DeviceSetFanSpeedUsecase(mDevice).execute(level);
    }
}
