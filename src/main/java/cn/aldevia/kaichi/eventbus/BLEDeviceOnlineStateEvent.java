package cn.aldevia.kaichi.eventbus;

/**
 * A change of a cap device's BLE connection; the mac has no colons.
 */
public class BLEDeviceOnlineStateEvent {

    /**
     * The fields have no setters, so each event carries exactly one of these states. A new state
     * needs a new event.
     */
    public enum OnlineState {
        CONNECT_SUCCESS, CONNECT_FAILED, SERVICE_DISCOVERED, ALREADY_CONNECTED, DISCONNECT, CLOSE
    }

    private String mMac;
    private OnlineState mOnlineState;

    public BLEDeviceOnlineStateEvent(String mac, OnlineState onlineState) {
        mMac = mac;
        mOnlineState = onlineState;
    }

    public String getMac() {
        return mMac;
    }

    public OnlineState getOnlineState() {
        return mOnlineState;
    }
}
