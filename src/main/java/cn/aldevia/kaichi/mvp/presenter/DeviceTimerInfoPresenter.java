/*
 * Backs the screen that creates or edits a single timer of a device. doCreateTimer and
 * doUpdateTimer first check the timer against every timer held by TimerManager, then start a use
 * case. Its outcome arrives as a UI-bus event, which onTimerInfoEditEvent maps to a finish or
 * error call on the view. setDevice supplies the device and timer before either action, and events
 * are only heard between onActivityStart and onActivityStop.
 */
package cn.aldevia.kaichi.mvp.presenter;

import cn.aldevia.kaichi.manager.TimerManager;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.model.Timer;
import cn.aldevia.kaichi.mvp.usecase.CreateDeviceTimerUsecase;
import cn.aldevia.kaichi.mvp.usecase.UpdateDeviceTimerUsecase;
import cn.aldevia.kaichi.mvp.view.DeviceTimerInfoView;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.squareup.otto.Subscribe;

public class DeviceTimerInfoPresenter extends MvpBaseActivityPresenter<DeviceTimerInfoView> {
    private static final String TAG = "TimerTaskViewPresenter";
    private Device mDevice;
    private Timer mTimer;

    public DeviceTimerInfoPresenter(DeviceTimerInfoView view) {
        super(view);
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityStart() {
        BusProvider.getUIBusInstance().register(this);
    }

    @Override
    public void onActivityStop() {
        BusProvider.getUIBusInstance().unregister(this);
    }

    /**
     * Both values are kept as given; the timer is only handed back through getTimer.
     */
    public void setDevice(Device device, Timer timer) {
        mDevice = device;
        mTimer = timer;
    }

    public Device getDevice() {
        return mDevice;
    }

    public Timer getTimer() {
        return mTimer;
    }

    /**
     * An update is refused before any conflict check when the device is not ONLINE; doCreateTimer
     * makes no such check.
     */
    public void doUpdateTimer(Timer timer) {
        if (mDevice.getState() != Device.State.ONLINE) {
            getView().showDeviceNotOnline();
            return;
        }

        if(!checkConflict(timer)){
            getView().showStartSavingTimer();
            new UpdateDeviceTimerUsecase(mDevice).execute(timer);
        }else{
            getView().showTimerConflict(timer);
        }
    }

    /**
     * The stored timer with the same id is skipped, so an edited timer is not judged against its
     * own older copy; for example, editing id 3 compares only with ids other than 3. An empty
     * store yields false.
     */
    private boolean checkConflict(Timer timer) {
        for (Timer oTimer : TimerManager.getInstance().getAllItems()) {
            if (timer.getId() != oTimer.getId() && timer.isConflictWith(oTimer)) {
                return true;
            }
        }
        return false;
    }

    public void doCreateTimer(Timer timer) {
        if(!checkConflict(timer)){
            getView().showStartCreatingTimer();
            new CreateDeviceTimerUsecase(mDevice).execute(timer);
        }else{
            getView().showTimerConflict(timer);
        }
    }

    /**
     * Any of the four failure flags of a use case leads to one error call; flags of other events
     * are ignored.
     */
    @Subscribe
    public void onTimerInfoEditEvent(MvpBaseEvent event) {
        if (event.getFlag() == CreateDeviceTimerUsecase.Event.SUCCESS) {
            getView().showFinishCreatingTimer();
        } else if (event.getFlag() == CreateDeviceTimerUsecase.Event.CONNECTION_ERROR
                || event.getFlag() == CreateDeviceTimerUsecase.Event.FAIL
                || event.getFlag() == CreateDeviceTimerUsecase.Event.SEND_FAIL
                || event.getFlag() == CreateDeviceTimerUsecase.Event.TIMEOUT) {
            getView().showErrorCreatingTimer();
        } else if (event.getFlag() == UpdateDeviceTimerUsecase.Event.SUCCESS) {
            getView().showFinishSavingTimer();
        } else if (event.getFlag() == UpdateDeviceTimerUsecase.Event.CONNECTION_ERROR
                || event.getFlag() == UpdateDeviceTimerUsecase.Event.FAIL
                || event.getFlag() == UpdateDeviceTimerUsecase.Event.SEND_FAIL
                || event.getFlag() == UpdateDeviceTimerUsecase.Event.TIMEOUT) {
            getView().showErrorSavingTimer();
        }
    }
}
