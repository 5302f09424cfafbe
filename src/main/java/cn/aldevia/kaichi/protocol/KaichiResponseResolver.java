/*
 * Handles replies that BaseResponseResolver dispatches per device and command, and applies
 * attribute maps to AirFilterDevice state. Most handlers only log. handleRequestAttrResponse
 * completes the task pending for the device. handleSyncTimeResponse answers by sending the current
 * time back through KaercherCmdManager. The static updateAirFliterDevice copies a parsed attribute
 * map, such as one from KeyValueDataResponseParser, onto a device model.
 */
package cn.aldevia.kaichi.protocol;

import cn.aldevia.common.protocol.Cmd;
import cn.aldevia.common.protocol.Task;
import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.model.Device;

import com.legendmohe.rappid.util.ByteUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.RxUtil;

import java.util.Calendar;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class KaichiResponseResolver extends BaseResponseResolver {

    private static final String TAG = "KaichiResponseResolver";

    @Override
    protected void handleMissingDeviceResponse(Cmd cmd) {
        LogUtil.d(TAG, "handleMissingDeviceResponse() called with: " + "cmd = [" + cmd + "]");
    }

    @Override
    protected void handleCreateTimerResponse(Device device, Cmd cmd) {
        LogUtil.d(TAG, "handleCreateTimerResponse() called with: " + "device = [" + device + "], cmd = [" + cmd + "]");
    }

    @Override
    protected void handleControlResponse(Device device, Cmd cmd) {
        LogUtil.d(TAG, "handleControlResponse() called with: " + "device = [" + device + "], cmd = [" + cmd + "]");
    }

    @Override
    protected void handleReportStateResponse(Device device, Cmd cmd) {
        LogUtil.d(TAG, "handleReportStateResponse() called with: " + "device = [" + device + "], cmd = [" + cmd + "]");
    }

    @Override
    protected void handleRequestAttrResponse(Device device, Cmd cmd) {
        LogUtil.d(TAG, "handleRequestAttrResponse() called with: " + "device = [" + device + "], cmd = [" + cmd + "]");
        // Looks up the task the manager currently tracks for this XDevice and finishes it with the
        // received command; when none is pending, the reply is dropped after logging.
        Task task = KaercherCmdManager.getInstance().getTask(device.getXDevice());
        if (task != null) {
            task.finish(cmd);
        }
    }

    @Override
    protected void handleGetTimerResponse(Device device, Cmd cmd) {
        LogUtil.d(TAG, "handleGetTimerResponse() called with: " + "device = [" + device + "], cmd = [" + cmd + "]");
    }

    @Override
    protected void handleSyncTimeResponse(Device device, Cmd cmd) {
        // 同步时间
        LogUtil.d(TAG, "handleSyncTimeResponse() called with: " + "device = [" + device + "], cmd = [" + cmd + "]");
        try {
            // The time sent is read at the moment the request arrives, in the default time zone.
            final Calendar calendar = Calendar.getInstance();
            // Subscribing is what starts the reply task; applySchedulers sets its threads, onError
            // discards failures, and onNext only logs the calendar sent.
            Observable.create(KaercherCmdManager.getInstance().enqueueSyncTimeResponse(device.getAddress(), device.getXDevice(), calendar))
                    .compose(RxUtil.<Void>applySchedulers())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            LogUtil.d(TAG, "send sync timer rep:" + String.valueOf(calendar));
                        }
                    });
        } catch (Exception ignore) {
            LogUtil.w(TAG, "handleSyncTimeResponse: ", ignore);
        }

    }
    /**
     * Reuses the model when it is already an AirFilterDevice and changes it in place; otherwise it
     * wraps it in a new one. Only keys present in attrs are applied, so absent attributes keep
     * their values. A null map, or an empty array for a single-byte key, throws.
     */
    public static AirFilterDevice updateAirFliterDevice(Device model, Map<Byte, byte[]> attrs) {
        AirFilterDevice device;
        if (model instanceof AirFilterDevice) {
            device = (AirFilterDevice) model;
        } else {
            device = new AirFilterDevice(model);
        }
        // Single-byte attributes read index 0 only; any extra bytes are ignored.
        if (attrs.containsKey((byte) 0)) {
            device.setPower(attrs.get((byte) 0)[0]);
        }
        if (attrs.containsKey((byte) 1)) {
            device.setAirQuality(attrs.get((byte) 1)[0]);
        }
        if (attrs.containsKey((byte) 3)) {
            device.setMode(attrs.get((byte) 3)[0]);
        }
        if (attrs.containsKey((byte) 4)) {
            device.setSpeed(attrs.get((byte) 4)[0]);
        }
        if (attrs.containsKey((byte) 5)) {
            device.setFilterStatus(attrs.get((byte) 5)[0]);
        }
        if (attrs.containsKey((byte) 6)) {
            device.setHEPAUsageTime(attrs.get((byte) 6)[0]);
        }
        if (attrs.containsKey((byte) 7)) {
            // Read as an unsigned 4-byte integer starting at offset 0.
            device.setTotalUsageTime(ByteUtil.unsigned4BytesToInt(attrs.get((byte) 7), 0));
        }
        if (attrs.containsKey((byte) 8)) {
            device.setCleanAirToday(ByteUtil.byteToShort(attrs.get((byte) 8)));
        }
        if (attrs.containsKey((byte) 9)) {
            // Stored as the raw value array, with no conversion.
            device.setCleanAirSixday(attrs.get((byte) 9));
        }
        if (attrs.containsKey((byte) 10)) {
            device.setCleanAir(ByteUtil.unsigned4BytesToInt(attrs.get((byte) 10), 0));
        }
        // Keys 10 and 11 both set the clean-air value; when both are present, 11 is applied last
        // and its value is kept.
        if (attrs.containsKey((byte) 11)) {
            device.setCleanAir(ByteUtil.byteToShort(attrs.get((byte) 11), 0));
        }
        if (attrs.containsKey((byte) 12)) {
            device.setExceptionList(ByteUtil.byteToShort(attrs.get((byte) 12)));
        }
        return device;
    }
}
