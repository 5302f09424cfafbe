/*
 * Base model of a networked device, built around an XDevice from the xlink Wi-Fi SDK plus app-side
 * fields such as password, state, type, versions, address, names, role and keys. Identity comes
 * from the XDevice's MAC address: equals, hashCode and the persistence keys all derive from it, so
 * the XDevice must be set before those are used. Instances are Serializable, so every
 * non-transient field, the XDevice included, takes part in serialization.
 */
package cn.aldevia.kaichi.model;

import android.text.TextUtils;

import io.xlink.wifi.sdk.XDevice;

import java.io.Serializable;
import java.util.Arrays;

public class Device implements Serializable, Cloneable {

    public static final int ROLE_ADMIN = 0;
    public static final int ROLE_USER = 1;

    private XDevice mXDevice;
    private String mPassword;
    private State mState;
    private short mDeviceType;
    private short mProtocolVersion;
    private short mFirmwareVersion;
    private byte[] mAddress;
    private String mName;
    private String mCustomName;
    private String mDataPointValue;
    private int mSubKey;
    private int mAccessKey;

    private int runtime;

    private String productID;
    public int getRuntime() {
        return runtime;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }

    /**
     * Reads the id from the XDevice rather than from the productID field, so it needs mXDevice to
     * be set.
     */
    public String getProductID() {
         return mXDevice.getProductId();
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    private boolean mConnected;
    private int mRole;


    public Device(XDevice device) {
        mXDevice = device;
    }

    /**
     * Leaves mXDevice null; members that read the XDevice need setXDevice called first.
     */
    public Device() {
    }

    /**
     * Connection states: offline, connecting and online.
     */
    public enum State {
        OFFLINE,
        CONNECTING,
        ONLINE,
    }

    public XDevice getXDevice() {
        return mXDevice;
    }

    public void setXDevice(XDevice xdevice) {
        mXDevice = xdevice;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setState(State state) {
        mState = state;
    }

    public State getState() {
        return mState;
    }

    public void setDeviceType(short deviceType) {
        mDeviceType = deviceType;
    }

    public short getDeviceType() {
        return mDeviceType;
    }

    public byte[] getAddress() {
        return mAddress;
    }

    public void setAddress(byte[] address) {
        mAddress = address;
    }

    public short getProtocolVersion() {
        return mProtocolVersion;
    }

    public void setProtocolVersion(short protocolVersion) {
        mProtocolVersion = protocolVersion;
    }

    public short getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public void setFirmwareVersion(short firmwareVersion) {
        mFirmwareVersion = firmwareVersion;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Falls back to getName when the custom name is null or empty.
     */
    public String getCustomName() {
        return TextUtils.isEmpty(mCustomName) ? getName() : mCustomName;
    }

    public void setCustomName(String customName) {
        mCustomName = customName;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setConnected(boolean connected) {
        mConnected = connected;
    }

    public int getRole() {
        return mRole;
    }

    public void setRole(int role) {
        mRole = role;
    }

    public String getDataPointValue() {
        return mDataPointValue;
    }

    public void setDataPointValue(String dataPointValue) {
        mDataPointValue = dataPointValue;
    }

    public int getSubKey() {
        return mSubKey;
    }

    public void setSubKey(int subKey) {
        mSubKey = subKey;
    }

    public int getAccessKey() {
        return mAccessKey;
    }

    public void setAccessKey(int accessKey) {
        mAccessKey = accessKey;
    }

    @Override
    public int hashCode() {
        // Hashes the XDevice's MAC string when it is non-empty, otherwise uses the identity hash.
        return !TextUtils.isEmpty(getXDevice().getMacAddress()) ?
                getXDevice().getMacAddress().hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Any two Device objects, subclasses included, are equal when their XDevices report the
        // same MAC string; any other object is compared by identity.
        return o instanceof Device ? getXDevice().getMacAddress()
                .equals(((Device) o).getXDevice().getMacAddress()) : super.equals(o);
    }

    @Override
    public String toString() {
        return "Device{" +
                "mXDevice=" + mXDevice +
                ", mPassword='" + mPassword + '\'' +
                ", mState=" + mState +
                ", mDeviceType=" + mDeviceType +
                ", mProtocolVersion=" + mProtocolVersion +
                ", mFirmwareVersion=" + mFirmwareVersion +
                ", mAddress=" + Arrays.toString(mAddress) +
                ", mName='" + mName + '\'' +
                ", mConnected=" + mConnected +
                '}';
    }

    /**
     * Builds a storage key by prefixing the MAC with DEVICE_, so a MAC of ab12 gives DEVICE_ab12.
     * Returns null when the device, its XDevice or the MAC is missing or empty.
     */
    public static String getPersistenceKey(Device device) {
        return (device != null
                && device.getXDevice() != null
                && !TextUtils.isEmpty(device.getXDevice().getMacAddress())) ?
                "DEVICE_" + device.getXDevice().getMacAddress() : null;
    }

    /**
     * Builds the same key from a bare MAC string, so both overloads give matching keys for one
     * device.
     */
    public static String getPersistenceKey(String mac) {
        return TextUtils.isEmpty(mac) ? null : "DEVICE_" + mac;
    }

    /**
     * Recognises keys built by getPersistenceKey; a null or empty key returns false.
     */
    public static boolean hasPersistenceKeyPrefix(String key) {
        return TextUtils.isEmpty(key) ? false : key.startsWith("DEVICE_");
    }


}
