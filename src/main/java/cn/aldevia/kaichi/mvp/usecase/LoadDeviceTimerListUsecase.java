/*
 * Reads every timer stored on a device and publishes them on the UI bus. One command gets the list
 * of timer ids. Then each id is requested in turn, and the local TimerFactory and TimerManager are
 * filled to match. The id-list step and the per-id step each have their own retryWhen. A retry
 * starts the chain again, and the id list step then clears earlier results. Completion posts
 * SUCCESS with the timers. A send or connection failure posts FAIL, a timeout posts TIMEOUT, and a
 * device without an address posts FAIL with no request made.
 */
package cn.aldevia.kaichi.mvp.usecase;

import cn.aldevia.common.protocol.ObservableTask;
import cn.aldevia.kaichi.manager.TimerManager;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.model.Timer;
import cn.aldevia.kaichi.model.TimerFactory;
import cn.aldevia.kaichi.protocol.KaercherCmdManager;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.mvp.MvpBaseUsecase;
import com.legendmohe.rappid.rx.RetryWithDelay;
import com.legendmohe.rappid.util.ByteUtil;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoadDeviceTimerListUsecase implements MvpBaseUsecase<Device> {
    private static final String TAG = "LoadDeviceTimerList";

    public enum Event {
        SUCCESS,
        FAIL,
        TIMEOUT
    }

    @Override
    public MvpBaseUsecase execute(final Device... params) {
        // A null or empty argument array is rejected with a NullPointerException.
        if (CommonUtil.isEmpty(params) || params.length < 1) {
            throw new NullPointerException("device is null");
        }

        Device device = params[0];
        GetTimers(device);

        return this;
    }

    private void GetTimers(final Device device) {
        // Filled by onNext and read by onCompleted. It is cleared each time the id list arrives,
        // so a retried run does not keep timers from an earlier try.
        final List<Timer> timers = new ArrayList<>();

        // A null or empty device address posts FAIL right away, and no command is sent.
        if (device.getAddress() == null || device.getAddress().length == 0) {
            BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.FAIL));
        } else {
            Observable.create(KaercherCmdManager.getInstance().enqueueGetTimerListRequestObservable(device.getAddress(), device.getXDevice()))
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<byte[], Observable<Byte>>() {
                                 @Override
                                 public Observable<Byte> call(byte[] ids) {
                                     LogUtil.d(TAG, "get time list: " + ByteUtil.bytesToHexWithSeperator(ids));
                                     timers.clear();
                                     TimerManager.getInstance().clear();

                                     Observable<Byte> timerObservable;
                                     // The first byte is dropped and the rest are timer ids. For
                                     // example, {0x03,0x01,0x02} requests timers 1 and 2. An empty
                                     // reply, or the single byte 0xff, means no timers. Any other
                                     // one-byte reply leaves no ids, so the chain simply
                                     // completes.
                                     if (ids.length == 0 || ((ids[0] & 0xff) == 0xff) && ids.length == 1) {
                                         // 没有数据或只有0xff时，表示没有timer
                                         timerObservable = Observable.empty();
                                     } else {
                                         byte[] newIds = new byte[ids.length - 1];
                                         System.arraycopy(ids, 1, newIds, 0, newIds.length);

                                         List<Byte> idList = new ArrayList<Byte>();
                                         // Used ids are marked again from the device's list so
                                         // TimerFactory does not reuse an id the device already
                                         // holds.
                                         TimerFactory.clearTimerIds();
                                         for (byte id : newIds) {
                                             TimerFactory.markTimerIdUsed(id);
                                             idList.add(id);
                                         }
                                         timerObservable = Observable.from(idList);
                                     }

                                     return timerObservable;
                                 }
                             }
                    )
                    .retryWhen(new RetryWithDelay(5, 1000))
                    .concatMap(new Func1<Byte, Observable<Timer>>() {
                        @Override
                        public Observable<Timer> call(Byte aByte) {
                            return Observable.create(KaercherCmdManager.getInstance().enqueueGetTimerRequestObservable(device.getAddress(), aByte, device.getXDevice()));
                        }
                    })
                    .retryWhen(new RetryWithDelay(5, 1000))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Timer>() {
                        @Override
                        public void onCompleted() {
                            TimerManager.getInstance().addItems(timers);

                            BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SUCCESS, timers));
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The error is cast to ObservableTask.Error. Only SEND_FAIL,
                            // CONNECTION_ERROR and TIMEOUT post an event, and any other value
                            // posts nothing.
                            ObservableTask.Error error = (ObservableTask.Error) e;
                            switch (error.error) {
                                case SEND_FAIL:
                                case CONNECTION_ERROR:
                                    BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.FAIL, error.error));
                                    break;
                                case TIMEOUT:
                                    BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.TIMEOUT));
                                    break;
                            }
                        }

                        @Override
                        public void onNext(Timer timer) {
                            LogUtil.d(TAG, "recv new timer:" + timer);
                            // A timer equal to one already held replaces it, so each timer appears
                            // only once in the list.
                            if (timers.contains(timer)) {
                                timers.remove(timer);
                            }
                            timers.add(timer);
                        }
                    });
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public void cancel() {
    }
}
