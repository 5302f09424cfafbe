package cn.aldevia.kaichi.eventbus;

/**
 * The answer to the firmware update start frame (cmd 0x0D).
 */
public class StartUpdateFirmwareResponse {
    /**
     * The device's answer to the start frame, as passed to the constructor.
     */
    private boolean mCanUpdate;
    private String mMacAddress;

    public StartUpdateFirmwareResponse(boolean canUpdate, String macAddress) {
        mCanUpdate = canUpdate;
        mMacAddress = macAddress;
    }

    public boolean isCanUpdate() {
        return mCanUpdate;
    }
}
