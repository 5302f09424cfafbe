package cn.aldevia.kaichi.eventbus;

/**
 * A filter report (cmd 0x04) of a cap device; the mac has no colons.
 */
public class BLEDeviceFilterEvent {
    private int mFilterLife;
    private String mMacAddress;

    /**
     * filterLife is stored unchanged, and no range is checked here.
     */
    public BLEDeviceFilterEvent(int filterLife, String macAddress) {
        mFilterLife = filterLife;
        mMacAddress = macAddress;
    }
}
