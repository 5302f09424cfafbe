// Stand-in for the XLink Wi-Fi SDK's pipe send acknowledgement (code 0 = delivered, -100 = timeout).
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SendPipeListener {
    void onSendLocalPipeData(XDevice xDevice, int code, int msgId);
}
