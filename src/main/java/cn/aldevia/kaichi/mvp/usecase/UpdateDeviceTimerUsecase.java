/*
 * Sends one timer update to a device through the command manager's request observable and reports
 * the result on the UI event bus as an MvpBaseEvent holding an Event value and the timer. A true
 * result first stores the timer through TimerManager and then posts SUCCESS, while a false result
 * posts FAIL. Errors that reach onError are read as ObservableTask.Error and mapped to SEND_FAIL,
 * CONNECTION_ERROR or TIMEOUT. The device is fixed at construction and execute supplies the timer.
 */
package cn.aldevia.kaichi.mvp.usecase;

import cn.aldevia.common.protocol.ObservableTask;
import cn.aldevia.kaichi.manager.TimerManager;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.model.Timer;
import cn.aldevia.kaichi.protocol.KaercherCmdManager;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.mvp.MvpBaseUsecase;
import com.legendmohe.rappid.rx.RetryWithDelay;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.RxUtil;

import rx.Observable;
import rx.Subscriber;

public class UpdateDeviceTimerUsecase implements MvpBaseUsecase<Timer> {

    private static final String TAG = "UpdateDeviceTimer";

    /**
     * Outcome codes posted as the event type, so UI listeners tell results apart by these values.
     * FAIL comes only from a false result in onNext. An error whose code matches none of the three
     * switch cases posts no event.
     */
    public enum Event {
        SUCCESS,
        FAIL,
        SEND_FAIL,
        TIMEOUT,
        CONNECTION_ERROR
    }

    Device mDevice;

    public UpdateDeviceTimerUsecase(Device device) {
        mDevice = device;
    }

    @Override
    public UpdateDeviceTimerUsecase execute(Timer... params) {

        // Checked before any request is built. Only params[0] is used, so any extra timers are
        // ignored.
        if (CommonUtil.isEmpty(params) || mDevice == null) {
            throw new NullPointerException("timer or device is null");
        }

        final Timer timer = params[0];

        // Errors pass through RetryWithDelay before reaching onError, so onError only sees an
        // error that is left after its retries.
        Observable.create(KaercherCmdManager.getInstance().enqueueUpdateTimerRequest(mDevice.getAddress(), timer, mDevice.getXDevice()))
                .compose(RxUtil.<Boolean>applySchedulers())
                .retryWhen(new RetryWithDelay(5, 1000))
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.d(TAG, "onError() called with: " + "e = [" + e + "]");

                        ObservableTask.Error error = (ObservableTask.Error) e;
                        // The error field is matched by name against the three cases below. Each
                        // posts the Event constant with the same name.
                        switch (error.error) {
                            case SEND_FAIL:
                                BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SEND_FAIL, timer));
                                break;
                            case CONNECTION_ERROR:
                                BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.CONNECTION_ERROR, timer));
                                break;
                            case TIMEOUT:
                                BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.TIMEOUT, timer));
                                break;
                        }
                    }

                    @Override
                    public void onNext(Boolean success) {
                        // The local TimerManager copy is updated before SUCCESS is posted, so a
                        // listener that reads the manager on that event already sees the new
                        // timer.
                        if (success) {
                            TimerManager.getInstance().updateItem(timer);
                            BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SUCCESS, timer));
                        } else {
                            BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.FAIL, timer));
                        }
                    }
                });

        // Returns this so the call can be chained. The outcome arrives later, only through the
        // bus.
        return this;
    }

    @Override
    public void stop() {

    }

    @Override
    public void cancel() {

    }
}
