package com.hiflying.smartlink;

/**
 * Stand-in for the SmartLink SDK's report of a device that joined the network: its MAC.
 */
public class SmartLinkedModule {

    private final String mMac;

    public SmartLinkedModule(String mac) {
        mMac = mac;
    }

    public String getMac() {
        return mMac;
    }
}
