package cn.aldevia.kaichi.eventbus;

/**
 * The firmware version a cap device reports (cmd 0x0C); the mac has no colons.
 */
public class BLEDeviceFirmwareVersion {
    private int mVersion;
    private String mMac;

    /**
     * Both values are stored as given. The mac is not normalised here.
     */
    public BLEDeviceFirmwareVersion(int version, String mac) {
        mVersion = version;
        mMac = mac;
    }

    public int getVersion() {
        return mVersion;
    }

    public String getMac() {
        return mMac;
    }
}
