package cn.aldevia.kaichi.eventbus;

/**
 * The total volume of air cleaned (cmd 0x06); the mac has no colons.
 */
public class BLEDeviceAirEvent {
    private int mAirTotal;
    private String mMacAddress;

    /**
     * The values are stored as given, with no unit conversion or range check.
     */
    public BLEDeviceAirEvent(int airTotal, String macAddress) {
        mAirTotal = airTotal;
        mMacAddress = macAddress;
    }

    public int getAirTotal() {
        return mAirTotal;
    }

    public String getMacAddress() {
        return mMacAddress;
    }
}
