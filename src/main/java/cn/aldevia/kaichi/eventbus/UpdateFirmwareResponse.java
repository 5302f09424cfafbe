package cn.aldevia.kaichi.eventbus;

/**
 * The answer to one firmware segment (cmd 0x0E); seq is the acknowledged segment number.
 */
public class UpdateFirmwareResponse {
    /**
     * Number of the segment this answer acknowledges; only the constructor sets it.
     */
    private int mSeq;
    private boolean mCanGoOnUpdate;
    private String mMacAddress;

    public UpdateFirmwareResponse(int seq, boolean canGoOnUpdate, String macAddress) {
        mSeq = seq;
        mCanGoOnUpdate = canGoOnUpdate;
        mMacAddress = macAddress;
    }

    public boolean isCanGoOnUpdate() {
        return mCanGoOnUpdate;
    }
}
