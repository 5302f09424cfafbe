package cn.aldevia.kaichi.eventbus;

/**
 * The answer to a filter reset (cmd 0x09), carrying the filter margin after the reset.
 */
public class ResetFilterMarginEvent {
    /**
     * Margin the device reported after the reset, stored as passed to the constructor.
     */
    private int mFilterMargin;
    private String mMacAddress;

    public ResetFilterMarginEvent(int filterMargin, String macAddress) {
        mFilterMargin = filterMargin;
        mMacAddress = macAddress;
    }

    public int getFilterMargin() {
        return mFilterMargin;
    }
}
