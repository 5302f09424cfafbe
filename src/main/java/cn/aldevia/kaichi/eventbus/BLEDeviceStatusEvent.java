package cn.aldevia.kaichi.eventbus;

import cn.aldevia.kaichi.model.DeviceStatus;

/**
 * A status report (cmd 0x00) of a cap device; the mac has no colons.
 */
public class BLEDeviceStatusEvent {
    private DeviceStatus mStatus;
    private String mMacAddress;

    /**
     * The status is kept by reference, so changing it after posting changes what listeners see.
     */
    public BLEDeviceStatusEvent(DeviceStatus status, String macAddress) {
        mStatus = status;
        mMacAddress = macAddress;
    }

    public DeviceStatus getStatus() {
        return mStatus;
    }

    public String getMacAddress() {
        return mMacAddress;
    }
}
