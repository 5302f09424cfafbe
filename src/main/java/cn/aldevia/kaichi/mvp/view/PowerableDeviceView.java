/*
 * Callbacks for switching a device's power: start with the requested state, then success or
 * failure for that device.
 */
package cn.aldevia.kaichi.mvp.view;

import cn.aldevia.kaichi.model.PowerableDevice;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface PowerableDeviceView extends MvpBaseView {
    void showStartChangingPower(PowerableDevice device, boolean power);
    void showPowerChangeSuccess(PowerableDevice device);
    void showPowerChangeFail(PowerableDevice device);
}
