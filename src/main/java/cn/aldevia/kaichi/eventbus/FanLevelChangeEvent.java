package cn.aldevia.kaichi.eventbus;

/**
 * The device's answer to a fan command (0x02); the mac has no colons.
 */
public class FanLevelChangeEvent {
    private boolean mSuccess;
    private String mMacAddress;

    /**
     * success is stored as given. The mac keeps whatever form the caller passed.
     */
    public FanLevelChangeEvent(boolean success, String macAddress) {
        mSuccess = success;
        mMacAddress = macAddress;
    }

    public String getMacAddress() {
        return mMacAddress;
    }
}
