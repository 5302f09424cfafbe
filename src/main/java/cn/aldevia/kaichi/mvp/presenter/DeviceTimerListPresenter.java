/*
 * Backs a device's timer list: it loads the list, deletes timers and switches a timer on or off,
 * and every use-case result arrives as an event on the UI bus. A two-state machine toggles the
 * list between normal and edit mode, and the view is told only when the state actually changes
 * between the two. The presenter stays on the bus from onActivityCreate to onActivityDestory, so
 * results still arrive while the activity is stopped.
 */
package cn.aldevia.kaichi.mvp.presenter;

import cn.aldevia.kaichi.manager.TimerManager;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.model.Timer;
import cn.aldevia.kaichi.mvp.usecase.DeleteDeviceTimerUsecase;
import cn.aldevia.kaichi.mvp.usecase.LoadDeviceTimerListUsecase;
import cn.aldevia.kaichi.mvp.usecase.UpdateDeviceTimerUsecase;
import cn.aldevia.kaichi.mvp.view.DeviceTimerListView;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.event.State;
import com.legendmohe.rappid.event.StateMachine;
import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.squareup.otto.Subscribe;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class DeviceTimerListPresenter extends MvpBaseActivityPresenter<DeviceTimerListView> {
    private static final String TAG = "DeviceTimerListPresenter";
    private Device mDevice;

    private StateMachine mStateMachine;

    /**
     * Timers whose enabled flag this presenter flipped ahead of a pending update. The set compares
     * by identity, so a failed update is only reverted when the event carries the very instance
     * that was toggled, not an equal copy.
     */
    private final Set<Timer> mTogglingTimers =
            Collections.newSetFromMap(new IdentityHashMap<Timer, Boolean>());

    public enum StateEvent {
        TURN_INTO_EDIT,
        BACK_TO_NORMAL,
    }

    public DeviceTimerListPresenter(DeviceTimerListView view) {
        super(view);
        setupStateMachine();
    }

    /**
     * The machine starts in NormalState. TURN_INTO_EDIT moves it from normal to edit and
     * BACK_TO_NORMAL moves it back, so each state is linked to the other by one event only.
     */
    private void setupStateMachine() {
        mStateMachine = new StateMachine();

        EditState edit = new EditState();
        NormalState normal = new NormalState();
        mStateMachine.addState(edit);
        mStateMachine.addState(normal);
        edit.linkTo(normal, StateEvent.BACK_TO_NORMAL);
        normal.linkTo(edit, StateEvent.TURN_INTO_EDIT);

        mStateMachine.start(normal);
    }

    @Override
    public void onActivityCreate() {
        BusProvider.getUIBusInstance().register(this);
    }

    /**
     * Nothing happens without a device, so calling this before setDevice leaves the view
     * untouched.
     */
    public void refreshTimerList() {
        if (mDevice != null) {
            getView().showStartLoadingTimer();
            new LoadDeviceTimerListUsecase().execute(mDevice);
        }
    }

    @Override
    public void onActivityDestory() {
        BusProvider.getUIBusInstance().unregister(this);
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }

    @Subscribe
    public void onLoadTImerListEvent(MvpBaseEvent event) {
        // A null list in a load success is passed on as null. Load failure and timeout reach the
        // view with fixed text and the code 400.
        if (event.getFlag() == LoadDeviceTimerListUsecase.Event.SUCCESS) {
            ((DeviceTimerListView) getView()).showSuccessLoadingTimer(event.getData() != null ?
                    (Collection<Timer>) event.getData() : null);
        } else if (event.getFlag() == LoadDeviceTimerListUsecase.Event.FAIL) {
            getView().showErrorLoadingTimer("error", 400);
        } else if (event.getFlag() == LoadDeviceTimerListUsecase.Event.TIMEOUT) {
            getView().showErrorLoadingTimer("timeout", 400);
        } else if (event.getFlag() == DeleteDeviceTimerUsecase.Event.SUCCESS) {
            Timer timer = (Timer) event.getData();
            getView().showFinishDeletingTimer(timer);
        } else if (event.getFlag() == DeleteDeviceTimerUsecase.Event.CONNECTION_ERROR
                || event.getFlag() == DeleteDeviceTimerUsecase.Event.FAIL
                || event.getFlag() == DeleteDeviceTimerUsecase.Event.SEND_FAIL
                || event.getFlag() == DeleteDeviceTimerUsecase.Event.TIMEOUT) {
            Timer timer = (Timer) event.getData();
            getView().showErrorDeletingTimer(timer);
        } else if (event.getFlag() == UpdateDeviceTimerUsecase.Event.SUCCESS) {
            Timer timer = (Timer) event.getData();
            mTogglingTimers.remove(timer);
            getView().showSuccessUpdatingTimer(timer);
        } else if (event.getFlag() == UpdateDeviceTimerUsecase.Event.FAIL
                || event.getFlag() == UpdateDeviceTimerUsecase.Event.CONNECTION_ERROR
                || event.getFlag() == UpdateDeviceTimerUsecase.Event.SEND_FAIL
                || event.getFlag() == UpdateDeviceTimerUsecase.Event.TIMEOUT) {
            Timer timer = (Timer) event.getData();
            // On a failed update of a timer toggled here the enabled flag is flipped back,
            // undoing the optimistic change made in doEnableTimer before the request.
            if (mTogglingTimers.remove(timer)) {
                timer.setEnabled(!timer.isEnabled());
                getView().showFailUpdatingTimer(timer);
            }
        }
    }

    public void doTurnIntoEditState() {
        mStateMachine.postEvent(StateEvent.TURN_INTO_EDIT);
    }

    public void doBackToNormalState() {
        mStateMachine.postEvent(StateEvent.BACK_TO_NORMAL);
    }

    public void doDeleteTimer(Timer timer) {
        getView().showStartDeletingTimer(timer);
        new DeleteDeviceTimerUsecase(mDevice).execute(timer);
    }

    /**
     * Nothing is sent when the timer is already in the requested state. Turning a timer off skips
     * the conflict check, while turning one on is refused when it conflicts with a stored timer.
     * Example: a disabled timer switched on flips to enabled, joins mTogglingTimers and is sent; a
     * failure event then flips it back to disabled.
     */
    public void doEnableTimer(boolean enable, Timer timer) {
        if (enable != timer.isEnabled()) {
            if(!enable || !checkConflict(timer)){
                getView().showStartUpdatingTimer(timer);
                // The flag is set before sending, so the list shows the new state right away; a
                // failed result reverts it.
                timer.setEnabled(enable);
                mTogglingTimers.add(timer);
                new UpdateDeviceTimerUsecase(mDevice).execute(timer);
            }else{
                getView().showTimerConflict(timer);
            }
        }
    }

    /**
     * Every stored timer, with no id skipped, is passed to isConflictWith; the first match returns
     * true, and an empty store returns false.
     */
    private boolean checkConflict(Timer timer) {
        for (Timer oTimer : TimerManager.getInstance().getAllItems()) {
            if (timer.isConflictWith(oTimer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mode states; each one calls the view only when it is entered from the other.
     */
    public class EditState extends State {
        public EditState() {
            super("EditState");
        }

        @Override
        public void onEnter(State fromState, Enum<?> event, Object data) {
            if (fromState.isEqualState(NormalState.class)) {
                DeviceTimerListPresenter.this.getView().showEditState();
            }
        }
    }

    public class NormalState extends State {
        public NormalState() {
            super("NormalState");
        }

        @Override
        public void onEnter(State fromState, Enum<?> event, Object data) {
            if (fromState.isEqualState(EditState.class)) {
                DeviceTimerListPresenter.this.getView().showNormalState();
            }
        }
    }
}
