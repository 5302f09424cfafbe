// Stand-in for the XLink Wi-Fi SDK's subscribe callback (code 0 = subscribed).
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SubscribeDeviceListener {
    void onSubscribeDevice(XDevice xDevice, int code);
}
