// Stand-in for the XLink Wi-Fi SDK's cloud notice: a message type (3 share, 5 property change,
// 6 subscription change, 7 online state) and its payload (2-byte big-endian length, then JSON).
package io.xlink.wifi.sdk.bean;

public class EventNotify {
    public int messageType;
    public byte[] notifyData;

    public EventNotify(int messageType, byte[] notifyData) {
        this.messageType = messageType;
        this.notifyData = notifyData;
    }
}
