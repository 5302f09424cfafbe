package cn.aldevia.kaichi.eventbus;

/**
 * The device's answer to a power command (0x01); the mac has no colons.
 */
public class PowerChangeEvent {
    private boolean mSuccess;
    private String mMacAddress;

    /**
     * success is stored as given. The mac keeps whatever form the caller passed, and no colons are
     * stripped here.
     */
    public PowerChangeEvent(boolean success, String macAddress) {
        mSuccess = success;
        mMacAddress = macAddress;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getMacAddress() {
        return mMacAddress;
    }
}
