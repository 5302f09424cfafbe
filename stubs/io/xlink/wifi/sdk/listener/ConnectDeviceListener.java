// Stand-in for the XLink Wi-Fi SDK's connect callback: answered by XlinkAgent.connectDevice.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface ConnectDeviceListener {
    void onConnectDevice(XDevice xDevice, int result);
}
