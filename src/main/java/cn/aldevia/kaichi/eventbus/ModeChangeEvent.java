package cn.aldevia.kaichi.eventbus;

/**
 * The device's answer to a mode command (0x03); the mac has no colons.
 */
public class ModeChangeEvent {
    private boolean mSuccess;
    private String mMacAddress;

    /**
     * success is stored as given. The mac keeps whatever form the caller passed.
     */
    public ModeChangeEvent(boolean success, String macAddress) {
        mSuccess = success;
        mMacAddress = macAddress;
    }

    public String getMacAddress() {
        return mMacAddress;
    }
}
