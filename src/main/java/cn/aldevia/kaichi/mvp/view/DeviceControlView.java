/*
 * Callbacks for controlling an AirFilterDevice, with start, success and error calls for refreshing
 * status, setting fan speed and setting the mode. The start calls carry the requested value, and
 * the error calls carry nothing.
 */
package cn.aldevia.kaichi.mvp.view;

import cn.aldevia.kaichi.model.AirFilterDevice;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface DeviceControlView extends MvpBaseView {
    void showStartRefreshingDeviceStatus();
    void showSuccessRefreshingDeviceStatus(AirFilterDevice device);
    void showErrorRefreshingDeviceStatus();
    void showStartChangingFanSpeed(AirFilterDevice device, int value);
    void showSuccessSetFanSpeed(AirFilterDevice device);
    void showErrorSetFanSpeed();
    void showStartChangingMode(AirFilterDevice device, byte mode);
    void showSuccessSetDeviceMode(AirFilterDevice device);
    void showErrorSetDeviceMode();
}
