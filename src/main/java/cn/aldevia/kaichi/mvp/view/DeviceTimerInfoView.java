/*
 * Callbacks for a single-timer screen. Creating and saving each report start, finish and error,
 * and there are also calls for a conflicting existing timer and for an offline device.
 */
package cn.aldevia.kaichi.mvp.view;

import cn.aldevia.kaichi.model.Timer;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface DeviceTimerInfoView extends MvpBaseView {
    void showErrorCreatingTimer();
    void showStartCreatingTimer();
    void showFinishCreatingTimer();
    void showStartSavingTimer();
    void showFinishSavingTimer();
    void showErrorSavingTimer();
    void showTimerConflict(Timer conflictElement);
    void showDeviceNotOnline();
}
