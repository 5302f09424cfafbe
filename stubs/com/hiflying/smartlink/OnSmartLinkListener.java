package com.hiflying.smartlink;

/**
 * Stand-in for the SmartLink SDK's set-up callback.
 */
public interface OnSmartLinkListener {
    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
