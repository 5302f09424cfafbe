/*
 * Mutable holder for one Bluetooth device: display name, address, bond state, pairing flag and
 * passphrase, binding flag, product id, MAC and the platform BluetoothDevice handle. Every member
 * is a plain getter or setter with no checks or conversions.
 */
package cn.aldevia.kaichi.model;

import android.bluetooth.BluetoothDevice;

public class BluetoothInfo {
    private String deviceName;
    private String deviceAddress;
    private int boundState;
    private boolean isPair;
    private String pairPass;
    /**
     * Stored independently of deviceName, deviceAddress and mMac; no setter keeps those strings in
     * step with this handle.
     */
    private BluetoothDevice device;
    private boolean isBind;
    private String pid;
    private String mMac;


    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public int getBoundState() {
        return boundState;
    }

    public void setBoundState(int boundState) {
        this.boundState = boundState;
    }

    public boolean isPair() {
        return isPair;
    }

    public void setPair(boolean pair) {
        isPair = pair;
    }

    public String getPairPass() {
        return pairPass;
    }

    public void setPairPass(String pairPass) {
        this.pairPass = pairPass;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getMac() {
        return mMac;
    }

    public void setMac(String mac) {
        mMac = mac;
    }
}
