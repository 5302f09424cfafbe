package cn.aldevia.kaichi.eventbus;

/**
 * The running time a cap device reports (cmd 0x08); the mac has no colons.
 */
public class BLEDeviceRuntimeEvent {
    private int mRuntime;
    private String mMacAddress;

    /**
     * runtime is stored as given, with no unit conversion or range check.
     */
    public BLEDeviceRuntimeEvent(int runtime, String macAddress) {
        mRuntime = runtime;
        mMacAddress = macAddress;
    }

    public int getRuntime() {
        return mRuntime;
    }
}
