package cn.aldevia.kaichi.eventbus;

/**
 * The answer to the firmware update end frame (cmd 0x0F).
 */
public class EndUpdateFirmwareResponse {
    private boolean mSuccess;
    private String mMacAddress;

    /**
     * Both values are stored as given. Nothing is validated or normalised here.
     */
    public EndUpdateFirmwareResponse(boolean success, String macAddress) {
        mSuccess = success;
        mMacAddress = macAddress;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
