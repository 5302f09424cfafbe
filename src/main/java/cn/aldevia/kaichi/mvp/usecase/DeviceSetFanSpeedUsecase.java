/*
 * Sets an air filter's fan speed by committing data point 4 to the device through a
 * DataPointTransition, then reports SUCCESS or FAIL with the device on the UI bus. The requested
 * value is first converted by AirFilterDevice.getSpeedValue. The stored device is updated only
 * after the commit succeeds.
 */
package cn.aldevia.kaichi.mvp.usecase;

import cn.aldevia.common.datapoint.DataPointCommitListener;
import cn.aldevia.common.datapoint.DataPointTransition;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.mvp.MvpBaseUsecase;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.bean.DataPoint;

import java.util.Collection;

public class DeviceSetFanSpeedUsecase implements MvpBaseUsecase<Integer> {

    AirFilterDevice mDevice;

    public DeviceSetFanSpeedUsecase(AirFilterDevice device) {
        mDevice = device;
    }

    @Override
    public MvpBaseUsecase execute(Integer... params) {

        // Only params[0] is read. The converted byte, not the raw argument, is both sent and
        // stored on success.
        final byte speed = AirFilterDevice.getSpeedValue(params[0]);


        DataPointTransition transition = new DataPointTransition(mDevice.getXDevice());
        transition.setValue(4, speed);
        transition.commit(new DataPointCommitListener() {
            @Override
            public void onCommitDataPointError(XDevice device, int error, int sn) {
                // Errors -4 and -100 also restart the XLink agent, log in again and reconnect the
                // device, but FAIL is still posted for this commit.
                if (error == -4 /** device without this permission */
                        || error == -100 /** connection has been cut down*/) {
                    XlinkAgent.getInstance().start();
                    XlinkAgent.getInstance().login(UserManager.getInstance().getAppId(), UserManager.getInstance().getAuthKey());
                    DeviceManager.getInstance().connectDevice(DeviceManager.getInstance().getDevice(device));
                }

                BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.FAIL, mDevice));
            }

            @Override
            public void onCommitDataPointSuccess(XDevice device, Collection<DataPoint> collection, int sn) {

                // The local model and DeviceManager change only after the device accepts the
                // value, so a failed commit leaves them as they were.
                mDevice.setSpeed(speed);
                DeviceManager.getInstance().updateItem(mDevice);

                BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SUCCESS, mDevice));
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
        SUCCESS,
        FAIL;
    }
}
