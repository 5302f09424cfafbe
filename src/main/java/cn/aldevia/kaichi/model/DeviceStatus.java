/*
 * Plain holder for a device's current status: on/off state, speed level, mode, filter life, PM2.5,
 * CO2 and total run time, with no logic beyond getters and setters, plus integer codes for air
 * quality, levels and modes.
 */
package cn.aldevia.kaichi.model;

/**
 * 描述       设置当前设备状态
 */
public class DeviceStatus {

    /**
     * The air-quality codes equal AirFilterDevice's AIR_QUALITY_* values, but the level codes (0
     * to 2) and mode codes (manual 0, auto 1, sleep 2) differ from AirFilterDevice's speed (1 to
     * 3) and mode (user 1, auto 2, sleep 3) values, so convert rather than copy between them.
     */
    public static final int WELL_AIR = 0x01;
    public static final int BEST_AIR = 0x02;
    public static final int BAD_AIR = 0x00;
    public static final int LOW_LEVEL = 0x00;
    public static final int MIDDLE_LEVEL = 0x01;
    public static final int HIGH_LEVEL = 0x02;
    public static final int AUTO_MODE = 0x01;
    public static final int SLEEP_MODE = 0x02;
    public static final int MANUAL_MODE = 0x00;
    private boolean isOpenState;
    private int speedLevel;
    private int mode;
    private int filterLife;
    private int pm25;
    private int co2;
    private int runtimeTotal;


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
}
