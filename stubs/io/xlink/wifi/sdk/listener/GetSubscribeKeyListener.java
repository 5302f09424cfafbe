// Stand-in for the XLink Wi-Fi SDK's subscribe-key callback (subKey -1 = failure).
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface GetSubscribeKeyListener {
    void onGetSubscribekey(XDevice xDevice, int code, int subKey);
}
