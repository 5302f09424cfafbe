// Stand-in for the XLink Wi-Fi SDK's access-key callback (code 0 = set).
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SetDeviceAccessKeyListener {
    void onSetLocalDeviceAccessKey(XDevice xDevice, int code, int msgId);
}
