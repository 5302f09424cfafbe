// Stand-in for the XLink Wi-Fi SDK's LAN scan callback: one call per simulated device found.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface ScanDeviceListener {
    void onGotDeviceByScan(XDevice xDevice);
}
