package cn.aldevia.kaichi.eventbus;

import android.bluetooth.BluetoothDevice;

/**
 * A device seen by a BLE scan: its mac without colons and the product id from its advertisement
 * ("" when it carries none).
 */
public class BLEDeviceScanEvent {
    private BluetoothDevice mDevice;
    private String mDeviceMac;
    private String mProductId;

    /**
     * deviceMac is passed separately because device.getAddress() keeps the colons. For example,
     * "AA:BB:CC:DD:EE:FF" versus "AABBCCDDEEFF".
     */
    public BLEDeviceScanEvent(BluetoothDevice device, String deviceMac, String productId) {
        mDevice = device;
        mDeviceMac = deviceMac;
        mProductId = productId;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    public String getProductId() {
        return mProductId;
    }
}
