package cn.aldevia.kaichi.eventbus;

/**
 * Posted when a BLE port opens or closes; the mac has no colons.
 */
public class DeviceStatusChangeEvent {
    private String mMacAddress;
    private boolean mConnected;

    /**
     * connected is true when the port opened and false when it closed.
     */
    public DeviceStatusChangeEvent(String macAddress, boolean connected) {
        mMacAddress = macAddress;
        mConnected = connected;
    }
}
