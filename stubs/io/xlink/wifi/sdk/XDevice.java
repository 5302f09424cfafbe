// Stand-in for the XLink Wi-Fi SDK's device handle: identity (colon-less upper-case MAC, cloud id,
// product id), keys, versions and whether it was last reached on the LAN. Equal by MAC.
package io.xlink.wifi.sdk;

import java.io.Serializable;

public class XDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mMacAddress;
    private int mDeviceId;
    private String mProductId;
    private int mAccessKey;
    private int mSubKey;
    private int mVersion;
    private int mMcuHardVersion;
    private int mMcuSoftVersion;
    private String mDeviceName;
    private boolean mLAN;

    public XDevice(String macAddress, int deviceId, String productId) {
        mMacAddress = macAddress == null ? null : macAddress.replace(":", "").toUpperCase();
        mDeviceId = deviceId;
        mProductId = productId;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public int getDeviceId() {
        return mDeviceId;
    }

    public String getProductId() {
        return mProductId;
    }

    public int getAccessKey() {
        return mAccessKey;
    }

    public void setAccessKey(int accessKey) {
        mAccessKey = accessKey;
    }

    public int getSubKey() {
        return mSubKey;
    }

    public void setSubKey(int subKey) {
        mSubKey = subKey;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public boolean isLAN() {
        return mLAN;
    }

    void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    void setLAN(boolean lan) {
        mLAN = lan;
    }

    int getVersion() {
        return mVersion;
    }

    void setVersions(int version, int mcuHardVersion, int mcuSoftVersion) {
        mVersion = version;
        mMcuHardVersion = mcuHardVersion;
        mMcuSoftVersion = mcuSoftVersion;
    }

    int getMcuHardVersion() {
        return mMcuHardVersion;
    }

    int getMcuSoftVersion() {
        return mMcuSoftVersion;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof XDevice && mMacAddress != null && mMacAddress.equals(((XDevice) o).mMacAddress);
    }

    @Override
    public int hashCode() {
        return mMacAddress == null ? 0 : mMacAddress.hashCode();
    }

    @Override
    public String toString() {
        return "XDevice{mac=" + mMacAddress + ", id=" + mDeviceId + ", pid=" + mProductId
                + ", accessKey=" + mAccessKey + ", lan=" + mLAN + "}";
    }
}
