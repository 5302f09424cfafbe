/*
 * Asks DeviceTogglePowerUsecase to switch a device on or off, tells the view when a change starts,
 * and reports the use case's outcome from UI bus events received between start and stop.
 */
package cn.aldevia.kaichi.mvp.presenter;

import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.model.PowerableDevice;
import cn.aldevia.kaichi.mvp.usecase.DeviceTogglePowerUsecase;
import cn.aldevia.kaichi.mvp.view.PowerableDeviceView;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.mvp.MvpBasePresenter;
import com.squareup.otto.Subscribe;

public class PowerableDevicePresenter extends MvpBasePresenter<PowerableDeviceView> {
    public PowerableDevicePresenter(PowerableDeviceView view) {
        super(view);
    }

    /**
     * The Device argument is cast to PowerableDevice, so callers must pass a device of that type;
     * the same object goes to the use case.
     */
    public void doPowerOn(Device powerableDevice) {
        PowerableDevice device = (PowerableDevice) powerableDevice;
        getView().showStartChangingPower(device, true);

        new DeviceTogglePowerUsecase(powerableDevice).execute(true);
    }

    public void doPowerOff(Device powerableDevice) {
        PowerableDevice device = (PowerableDevice) powerableDevice;
        getView().showStartChangingPower(device, false);

        new DeviceTogglePowerUsecase(powerableDevice).execute(false);
    }

    public void doTogglePower(Device powerableDevice) {
        PowerableDevice device = (PowerableDevice) powerableDevice;
        // power state 1 means on
        getView().showStartChangingPower(device, !(device.getPowerState() == 1));

        // The state is read before the use case runs: state 1 sends false and any other value,
        // such as 0, sends true, matching what the view was just told.
        new DeviceTogglePowerUsecase(powerableDevice).execute(device.getPowerState() != 1);
    }

    @Override
    public void start() {
        BusProvider.getUIBusInstance().register(this);
    }

    @Override
    public void stop() {
        BusProvider.getUIBusInstance().unregister(this);
    }

    /**
     * Every MvpBaseEvent on the UI bus reaches this handler, but only the use case's SUCCESS and
     * FAIL flags are handled; in both cases the event data is the device whose power change
     * finished.
     */
    @Subscribe
    public void onDeviceTogglePowerUsecaseEvent(MvpBaseEvent e) {
        if (e.getFlag() == DeviceTogglePowerUsecase.Event.SUCCESS) {
            PowerableDevice powerableDevice = (PowerableDevice) e.getData();
            getView().showPowerChangeSuccess(powerableDevice);
        } else if (e.getFlag() == DeviceTogglePowerUsecase.Event.FAIL) {
            PowerableDevice powerableDevice = (PowerableDevice) e.getData();
            getView().showPowerChangeFail(powerableDevice);
        }
    }
}
