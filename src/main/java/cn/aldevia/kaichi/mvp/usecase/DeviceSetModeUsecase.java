/*
 * Sets an air filter's mode by committing the given byte to data point 3 through a
 * DataPointTransition, then reports SUCCESS or FAIL with the device on the UI bus.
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

public class DeviceSetModeUsecase implements MvpBaseUsecase<Byte> {

    AirFilterDevice mDevice;

    public DeviceSetModeUsecase(AirFilterDevice device) {
        mDevice = device;
    }

    @Override
    public MvpBaseUsecase execute(Byte... params) {

        // Only params[0] is read, and it is sent unchanged as the mode value.
        final Byte mode = params[0];

        DataPointTransition transition = new DataPointTransition(mDevice.getXDevice());
        transition.setValue(3, mode);
        transition.commit(new DataPointCommitListener() {
            @Override
            public void onCommitDataPointError(XDevice device, int error, int sn) {
                // Errors -4 and -100 also restart the XLink agent, log in again and reconnect the
                // device. FAIL is posted in every error case.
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

                // The mode is stored on the device model only after the commit succeeds, so
                // SUCCESS listeners read the new mode from the device they receive.
                mDevice.setMode(mode);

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
