// Stand-in for the XLink Wi-Fi SDK's data point write acknowledgement (code 0 = applied).
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SetDataPointListener {
    void onSetDataPoint(XDevice xDevice, int code, int msgId);
}
