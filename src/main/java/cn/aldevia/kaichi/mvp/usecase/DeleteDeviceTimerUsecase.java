/*
 * Deletes a timer from a device over KaercherCmdManager, and when the delete is not confirmed it
 * decides the outcome by reading back the device's timer list. On a successful reply, or when the
 * read-back no longer holds the timer id, the id is released in TimerFactory, the timer is removed
 * from TimerManager and SUCCESS is posted with the timer. If the id is still listed, the failure
 * is reported as SEND_FAIL, CONNECTION_ERROR or TIMEOUT from the original task error, or as
 * SEND_FAIL when there was none. Results reach callers only as MvpBaseEvents on the UI bus.
 */
package cn.aldevia.kaichi.mvp.usecase;

import cn.aldevia.common.protocol.ObservableTask;
import cn.aldevia.common.protocol.Task;
import cn.aldevia.kaichi.manager.TimerManager;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.model.Timer;
import cn.aldevia.kaichi.model.TimerFactory;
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

public class DeleteDeviceTimerUsecase implements MvpBaseUsecase<Timer> {

    private static final String TAG = "UpdateDeviceTimer";

    /**
     * Target device, set at construction. Its address and XDevice address both the delete request
     * and the read-back request.
     */
    Device mDevice;

    public DeleteDeviceTimerUsecase(Device device) {
        mDevice = device;
    }

    @Override
    public DeleteDeviceTimerUsecase execute(final Timer... params) {

        // Only params[0] is used. An empty argument list or a null device throws before anything
        // is sent.
        if (CommonUtil.isEmpty(params) || mDevice == null) {
            throw new NullPointerException("timer or device is null");
        }

        final Timer timer = params[0];

        // The command is addressed by timer id, and the listener callbacks arrive after execute
        // has returned.
        KaercherCmdManager.getInstance().enqueueDeleteTimerRequest(mDevice.getAddress(), timer.getId(), mDevice.getXDevice(), new Task.TaskListener<Boolean>() {
            @Override
            public void onTaskStart(Task task) {

            }

            @Override
            public void onTaskError(Task task, ERROR errorType) {
                LogUtil.d(TAG, "onTaskError() called with: " + "task = [" + task + "], errorType = [" + errorType + "]");
                // The task error is passed on so that a confirmed failure is reported with the
                // same kind.
                checkAgain(timer, errorType);
            }

            @Override
            public void onTaskCancel(Task task) {

            }

            @Override
            public void onTaskFinish(Task task, Boolean success) {
                if (!success) {
                    // An unsuccessful finish carries no error kind, so a confirmed failure here
                    // becomes SEND_FAIL.
                    checkAgain(timer, null);
                    return;
                } else {
                    // The id is released for reuse and the local list is updated before SUCCESS is
                    // posted, so listeners already see the timer gone.
                    TimerFactory.markTimerIdUnused(timer.getId());
                    TimerManager.getInstance().removeItem(timer);
                    BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SUCCESS, timer));
                }
            }
        });

        return this;
    }

    // Reads the device's timer list to see whether the timer was removed despite the failed response
    private void checkAgain(final Timer timer, final Task.TaskListener.ERROR lastError) {
        // The list request is retried as RetryWithDelay(5, 1000) directs before onError gives up.
        Observable.create(KaercherCmdManager.getInstance().enqueueGetTimerListRequestObservable(mDevice.getAddress(), mDevice.getXDevice()))
                .compose(RxUtil.<byte[]>applySchedulers())
                .retryWhen(new RetryWithDelay(5, 1000))
                .subscribe(new Subscriber<byte[]>(){
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed read-back reports its own error kind rather than lastError, and
                        // the timer stays in TimerManager. Kinds other than the three listed post
                        // nothing.
                        ObservableTask.Error error = (ObservableTask.Error) e;
                        switch (error.error) {
                            case SEND_FAIL: {
                                BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SEND_FAIL));
                                break;
                            }
                            case CONNECTION_ERROR:{
                                BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.CONNECTION_ERROR));
                                break;
                            }
                            case TIMEOUT:{
                                BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.TIMEOUT));
                                break;
                            }
                        }
                    }

                    @Override
                    public void onNext(byte[] bytes) {
                        // Finding the id still on the device means the delete really failed; each
                        // id after the first (count) byte is compared as a signed value.
                        for (int i = 1; i < bytes.length; i++) {
                            if (bytes[i] == timer.getId()) {
                                // Example: for bytes {2, 5, 7} and timer id 7, the loop matches at
                                // index 2. The delete did not happen, so an error event is posted
                                // instead of SUCCESS.
                                if (lastError == null) {
                                    BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SEND_FAIL));
                                } else {
                                    switch (lastError) {
                                        case SEND_FAIL: {
                                            BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SEND_FAIL));
                                            break;
                                        }
                                        case CONNECTION_ERROR:{
                                            BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.CONNECTION_ERROR));
                                            break;
                                        }
                                        case TIMEOUT:{
                                            BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.TIMEOUT));
                                            break;
                                        }
                                    }
                                }
                                return;
                            }
                        }
                        // No match means the timer is gone. A list holding only the count byte,
                        // such as {0}, also ends here as a success.
                        LogUtil.d(TAG, "Check again success: " + timer);
                        TimerFactory.markTimerIdUnused(timer.getId());
                        TimerManager.getInstance().removeItem(timer);
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SUCCESS, timer));
                    }
                });
    }

    @Override
    public void stop() {

    }

    @Override
    public void cancel() {

    }

    public enum Event {
        SUCCESS,
        FAIL,
        SEND_FAIL,
        TIMEOUT,
        CONNECTION_ERROR;
    }
}
