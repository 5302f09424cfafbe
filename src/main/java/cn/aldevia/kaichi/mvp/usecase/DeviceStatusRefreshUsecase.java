/*
 * Asks the XLink agent to probe the first given device for its status and returns at once. Nothing
 * in this class posts an event.
 */
package cn.aldevia.kaichi.mvp.usecase;

import cn.aldevia.common.protocol.Task;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.protocol.KaercherCmdManager;

import com.legendmohe.rappid.mvp.MvpBaseUsecase;

import io.xlink.wifi.sdk.XlinkAgent;

public class DeviceStatusRefreshUsecase implements MvpBaseUsecase<Device> {

    private Task mTask;

    @Override
    public DeviceStatusRefreshUsecase execute(Device... params) {

        Device device = params[0];
        XlinkAgent.getInstance().sendProbe(device.getXDevice());
        return this;
    }

    @Override
    public void stop() {

    }

    @Override
    public void cancel() {
        // Cancels through KaercherCmdManager only when mTask holds a task. The probe sent by
        // execute goes through XlinkAgent instead.
        if (mTask != null) {
            KaercherCmdManager.getInstance().cancelTask(mTask.getId());
        }
    }

    public enum Event {
        SUCCESS,
        FAIL;
    }
}
