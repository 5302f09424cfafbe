package cn.aldevia.kaichi.eventbus;

import java.util.List;

/**
 * The last AQI values, one per 10 minutes (cmd 0x10); the mac has no colons.
 */
public class BLEDeviceHistoryAqiEvent {
    private List<Integer> mHistoryAqi;
    private String mMacAddress;

    public BLEDeviceHistoryAqiEvent(List<Integer> historyAqi, String macAddress) {
        // The list is kept by reference, not copied, so later changes by the sender show through
        // getHistoryAqi.
        mHistoryAqi = historyAqi;
        mMacAddress = macAddress;
    }

    public List<Integer> getHistoryAqi() {
        return mHistoryAqi;
    }

    public String getMacAddress() {
        return mMacAddress;
    }
}
