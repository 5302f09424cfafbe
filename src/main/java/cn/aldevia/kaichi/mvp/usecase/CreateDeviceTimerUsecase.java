/*
 * Creates a timer on a device over KaercherCmdManager, and when the direct reply is not a success
 * it confirms the outcome by reading back the device's timer list. If the first reply byte is
 * 0x00, execute adds the timer to TimerManager and posts SUCCESS; an error or any other reply
 * hands over to checkAgain. checkAgain posts SUCCESS if the timer id is in the list. Otherwise it
 * reports SEND_FAIL, CONNECTION_ERROR or TIMEOUT, taken from the original failure or from the list
 * request's own error. Results reach callers only as MvpBaseEvents on the UI bus.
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

public class CreateDeviceTimerUsecase implements MvpBaseUsecase<Timer> {

    private static final String TAG = "UpdateDeviceTimer";

    /**
     * Target device, fixed at construction. Its address and XDevice are used for both the create
     * request and the read-back request.
     */
    Device mDevice;

    public CreateDeviceTimerUsecase(Device device) {
        mDevice = device;
    }

    @Override
    public CreateDeviceTimerUsecase execute(final Timer... params) {

        // Only params[0] is used. An empty argument list or a null device throws before anything
        // is sent.
        if (CommonUtil.isEmpty(params) || mDevice == null) {
            throw new NullPointerException("timer or device is null");
        }

        final Timer timer = params[0];

        Observable.create(KaercherCmdManager.getInstance().enqueueCreateTimerRequest(mDevice.getAddress(), timer, mDevice.getXDevice()))
                .compose(RxUtil.<byte[]>applySchedulers())
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The thrown error is kept so that, if the read-back does not find the
                        // timer, the failure reported matches the original one.
                        checkAgain(timer, e);
                    }

                    @Override
                    public void onNext(byte[] response) {
                        // Status byte 0x00 means success. TimerManager is updated before SUCCESS
                        // is posted, so listeners that read it already see the new timer.
                        if (response[0] == 0x00) {
                            TimerManager.getInstance().addItem(timer);
                            BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SUCCESS));
                        } else {
                            // A non-zero status passes null as the error, which checkAgain turns
                            // into SEND_FAIL if the timer is not found.
                            checkAgain(timer, null);
                            return;
                        }
                    }
                });

        return this;
    }

    // Reads the device's timer list to see whether the timer was created despite the failed response
    private void checkAgain(final Timer timer, final Throwable lastError) {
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
                        // The cast expects an ObservableTask.Error, and error kinds other than the
                        // three listed post no event at all.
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
                        // Each id after the first (count) byte is compared with the timer id, so ids
                        // must fit in one signed byte to ever match.
                        for (int i = 1; i < bytes.length; i++) {
                            // Example: for bytes {2, 5, 7} and timer id 7, the loop skips the
                            // count at index 0, misses on 5 and matches at index 2, so the timer
                            // is recorded and SUCCESS is posted.
                            if (bytes[i] == timer.getId()) {
                                LogUtil.d(TAG, "Check again success: " + timer);
                                TimerManager.getInstance().addItem(timer);
                                BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SUCCESS));
                                return;
                            }
                        }

                        // Not found: a null lastError means the device replied with a non-zero
                        // status, which is reported as SEND_FAIL.
                        if (lastError == null) {
                            BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SEND_FAIL));
                        } else {
                            // Otherwise the error from the create request decides the event. Any
                            // kind other than the three listed posts nothing, as in onError above.
                            ObservableTask.Error error = (ObservableTask.Error) lastError;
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
