/*
 * Device subtype that starts as a copy of another Device and adds status values such as on/off
 * state, speed level, mode, filter life, PM2.5, CO2 and total run time, each read and set with
 * plain accessors. It keeps a reference to the source device but does not delegate to it: the
 * copied fields are its own, so later setter calls on either object don't reach the other.
 */
package cn.aldevia.kaichi.model;

public class CapDevice extends Device {

    private boolean isOpenState;
    private int speedLevel;
    private int mode;
    private int filterLife;
    private int pm25;
    private int co2;
    private int runtimeTotal;
    private Device device;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public boolean isOpenState() {
        return isOpenState;
    }

    public void setOpenState(boolean openState) {
        isOpenState = openState;
    }

    public int getSpeedLevel() {
        return speedLevel;
    }

    public void setSpeedLevel(int speedLevel) {
        this.speedLevel = speedLevel;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getFilterLife() {
        return filterLife;
    }

    public void setFilterLife(int filterLife) {
        this.filterLife = filterLife;
    }

    public int getPm25() {
        return pm25;
    }

    public void setPm25(int pm25) {
        this.pm25 = pm25;
    }

    public int getCo2() {
        return co2;
    }

    public void setCo2(int co2) {
        this.co2 = co2;
    }

    public int getRuntimeTotal() {
        return runtimeTotal;
    }

    public void setRuntimeTotal(int runtimeTotal) {
        this.runtimeTotal = runtimeTotal;
    }

    public CapDevice(Device device) {
        super(device.getXDevice());
        this.device = device;

        // Copies the inherited fields through the setters. Because getCustomName returns the name
        // when no custom name is set, an empty source custom name is stored here as the name.
        // Password and runtime are not copied.
        setXDevice(device.getXDevice());
        setState(device.getState());
        setDeviceType(device.getDeviceType());
        setProtocolVersion(device.getProtocolVersion());
        setFirmwareVersion(device.getFirmwareVersion());
        setAddress(device.getAddress());
        setName(device.getName());
        setCustomName(device.getCustomName());
        setRole(device.getRole());
        setDataPointValue(device.getDataPointValue());
        setSubKey(device.getSubKey());
        setAccessKey(device.getAccessKey());
        setProductID(device.getProductID());
        setConnected(device.isConnected());

    }
}
