/*
 * Callbacks for a device's timer list. They cover loading the collection, updating or deleting one
 * timer, reporting a conflicting timer, and switching between normal and edit states.
 */
package cn.aldevia.kaichi.mvp.view;

import cn.aldevia.kaichi.model.Timer;

import com.legendmohe.rappid.mvp.MvpBaseView;

import java.util.Collection;

public interface DeviceTimerListView extends MvpBaseView {
    void showStartLoadingTimer();
    void showSuccessLoadingTimer(Collection<Timer> timerList);
    void showErrorLoadingTimer(String error, int errorCode);
    void showTimerConflict(Timer conflictItem);
    /**
     * Each update and delete call carries the timer concerned, so the list can refresh just that
     * row.
     */
    void showStartUpdatingTimer(Timer timer);
    void showSuccessUpdatingTimer(Timer timer);
    void showFailUpdatingTimer(Timer timer);
    void showErrorDeletingTimer(Timer timer);
    void showStartDeletingTimer(Timer timer);
    void showFinishDeletingTimer(Timer timer);
    void showNormalState();
    void showEditState();
}
