/*
 * Contract for devices whose power state is read and set as an int, 0 off or 1 on.
 */
package cn.aldevia.kaichi.model;

public interface PowerableDevice {

    int POWER_OFF = 0;
    int POWER_ON = 1;

    int getPowerState();
    void setPowerState(int powerState);
}
