/*
 * Contract for a device control screen: the presenter calls a showStart method when a mode, sleep
 * mode, fan speed, power or status change begins, then the matching result method, and updateUI or
 * prompt to redraw or message.
 */
package cn.aldevia.kaichi.mvp.view.cap;

import android.support.annotation.StringRes;

import cn.aldevia.kaichi.model.CapDevice;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface CapControlView extends MvpBaseView {

    void showStartSetMode();

    void showModeSetResult(boolean success, int modeIndex);

    void showStartSetSleepMode();

    void showStartChangingFanSpeed();

    void showFanSetResult(boolean success, int mode);

    void showStartChangingPower();

    void showPowerChangeResult(boolean success, boolean powerOn);

    void showStartRefreshingDeviceStatus();

    void showSuccessRefreshingDeviceStatus(CapDevice device);

    void updateUI(CapDevice device);

    void prompt(String text);

    void prompt(@StringRes int textId);
}
