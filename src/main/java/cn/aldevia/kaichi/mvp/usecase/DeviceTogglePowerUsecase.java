/*
 * Sends a power on or off command to one device and reports the result on the UI event bus. The
 * constructor fixes the target device. execute writes the requested state into a data point
 * transition and commits it. Neither commit callback returns a value; each posts an Event carrying
 * the device. The device's cached power state changes only in the success callback, so it moves
 * only after the commit is confirmed.
 */
package cn.aldevia.kaichi.mvp.usecase;

import cn.aldevia.common.datapoint.DataPointCommitListener;
import cn.aldevia.common.datapoint.DataPointTransition;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.model.PowerableDevice;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.mvp.MvpBaseUsecase;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.bean.DataPoint;

import java.util.Collection;

public class DeviceTogglePowerUsecase implements MvpBaseUsecase<Boolean> {
    public enum Event {
        SUCCESS,
        FAIL
    }

    Device mDevice;

    public DeviceTogglePowerUsecase(Device device) {
        this.mDevice = device;
    }

    @Override
    public MvpBaseUsecase execute(final Boolean... params) {
        // params must hold at least one value, or this line throws. The state is copied into a
        // final local so both anonymous callbacks can read it later.
        final boolean mPowerState = params[0];
        DataPointTransition transition = new DataPointTransition(mDevice.getXDevice());
        // Data point index 0 carries the power flag as a boolean.
        transition.setValue(0, mPowerState);
        transition.commit(new DataPointCommitListener() {
            @Override
            public void onCommitDataPointError(XDevice xDevice, int errorCode, int seq) {
                // 特定错误码时，重新登录并连接设备
                if (errorCode == -4 || errorCode == -100) {
                    XlinkAgent.getInstance().start();
                    XlinkAgent.getInstance().login(UserManager.getInstance().getAppId(), UserManager.getInstance().getAuthKey());
                    DeviceManager.getInstance().connectDevice(DeviceManager.getInstance().getDevice(xDevice));
                }

                // FAIL is posted for every error code, including the ones above that start a
                // reconnect. The reconnect is only started here and is not awaited.
                BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.FAIL, DeviceTogglePowerUsecase.this.mDevice));
            }

            @Override
            public void onCommitDataPointSuccess(XDevice xDevice, Collection<DataPoint> collection, int seq) {
                // The cast requires the device given to the constructor to be a PowerableDevice.
                // The stored state is an int, so true becomes 1 and false becomes 0.
                PowerableDevice device = (PowerableDevice) DeviceTogglePowerUsecase.this.mDevice;
                device.setPowerState(mPowerState ? 1 : 0);
                BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SUCCESS, DeviceTogglePowerUsecase.this.mDevice));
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
}
