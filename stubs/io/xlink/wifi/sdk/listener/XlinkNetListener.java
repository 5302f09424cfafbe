// Stand-in for the XLink Wi-Fi SDK's agent listener: session, device state, pipe data, data points and cloud notices.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.bean.DataPoint;
import io.xlink.wifi.sdk.bean.EventNotify;

import java.util.List;

public interface XlinkNetListener {
    void onStart(int code);

    void onLogin(int code);

    void onLocalDisconnect(int code);

    void onDisconnect(int code);

    void onRecvPipeData(XDevice xDevice, byte[] data);

    void onRecvPipeSyncData(XDevice xDevice, byte[] data);

    /** -2 offline, -3 online. */
    void onDeviceStateChanged(XDevice xDevice, int state);

    void onDataPointUpdate(XDevice xDevice, List<DataPoint> dataPoints, int channel);

    void onEventNotify(EventNotify eventNotify);
}
