/*
 * Subscribes the current user to a device found by a scan and registers it locally. execute logs
 * in to the XLink SDK and picks an access key: a pending one saved in preferences, the device's
 * own, or a new random one written to the device. getSubscribeKey then fetches a subscribe key and
 * subscribeDevice subscribes with it, each as a retried Rx chain. After subscription the device
 * gets a generated default name through the cloud API; only once that succeeds is it added to
 * DeviceManager, the pending key cleared and SUBSCRIBE_SUCCESS posted. Each outcome is reported as
 * an MvpBaseEvent on the UI bus.
 */
package cn.aldevia.kaichi.mvp.usecase;

import android.content.Context;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.util.AppUtils;
import cn.aldevia.kaichi.util.BusProvider;

import com.google.gson.Gson;
import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.mvp.MvpBaseUsecase;
import com.legendmohe.rappid.rx.RetryWithDelay;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.NetworkUtil;
import com.legendmohe.rappid.util.PrefUtil;
import com.legendmohe.rappid.util.RxUtil;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.GetSubscribeKeyListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

public class SubscribeNewDeviceUsecase implements MvpBaseUsecase<XDevice> {

    private static final String TAG = "ConnectNewDeviceUsecase";

    /**
     * Held weakly so this use case does not keep an Activity alive. It refers to the application
     * context, so callbacks still see it after the Activity is collected.
     */
    private WeakReference<Context> mContext;

    public SubscribeNewDeviceUsecase(Context context) {
        mContext = new WeakReference<>(context.getApplicationContext());
    }

    public enum Event {
        SUBSCRIBE_SUCCESS,
        SUBSCRIBE_FAIL,
        SUBSCRIBE_UNAUTH,
        NETWORK_ERROR
    }

    /**
     * -1 is the "no pending key" value that execute tests for. Callers use this method to drop a
     * key left behind by an unfinished subscription.
     */
    public static void cleanPendingAccessKey(Context context) {
        LogUtil.d(TAG, "cleanPendingAccessKey");
        PrefUtil.setIntValue(context,
                "PREF_KEY_PENDING_ACCESSKEY",
                -1);
    }

    @Override
    public SubscribeNewDeviceUsecase execute(XDevice... params) {
        // Throws when called without a device or after the context has been collected. Only
        // params[0] is used.
        if (params.length == 0 || mContext.get() == null) {
            throw new NullPointerException("device or context is null");
        }

        final XDevice xDevice = params[0];

        // Without a network, only NETWORK_ERROR is posted, carrying a new IOException.
        if (NetworkUtil.isNetworkAvaluable(mContext.get())) {
            LogUtil.d(TAG, "login before connect: "
                    + UserManager.getInstance().getAppId());
            // Start and login run on every execute, and their results are not awaited before the
            // key steps below.
            XlinkAgent.getInstance().start();
            XlinkAgent.getInstance().login(UserManager.getInstance().getAppId(),
                    UserManager.getInstance().getAuthKey());

            // The pending key persists in preferences. It is written once a random key has been
            // set on a device and cleared only after naming succeeds, so a run that fails in
            // between leaves it in place.
            int pendingAccessKey = PrefUtil.getIntValue(mContext.get(),
                    "PREF_KEY_PENDING_ACCESSKEY", -1);
            if (pendingAccessKey != -1) {
                // Example: a pending key of 123456789 and a device key of 150000000 give
                // SUBSCRIBE_UNAUTH; equal keys go straight to fetching the subscribe key.
                if (pendingAccessKey != xDevice.getAccessKey()) {
                    // 待处理的accessKey与设备的不一致，无权订阅
                    BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SUBSCRIBE_UNAUTH, xDevice));
                }
                else {
                    // 已存在Device，直接调用订阅
                    getSubscribeKey(xDevice, pendingAccessKey);
                }
            }
            else if (xDevice.getAccessKey() > 0) {
                // 未处理过的连接，但是已有accessKey（同通过轻联过设备相同）
                LogUtil.d(TAG, "xDevice.getAccessKey() > 0");
                getSubscribeKey(xDevice, xDevice.getAccessKey());
            }
            else {
                Random r = new SecureRandom();
                // The range is 100000000 to 199999999. If nextInt returns Integer.MIN_VALUE,
                // Math.abs leaves it negative, the remainder is -47483648 and the key becomes
                // 52516352, which is still positive.
                final int accessKey = Math.abs(r.nextInt()) % 100000000 + 100000000;

                LogUtil.d(TAG, "onGotDeviceByScan: random assessKey generated");
                XlinkAgent.getInstance().initDevice(xDevice);
                int ret = XlinkAgent.getInstance().setDeviceAccessKey(xDevice,
                        accessKey,
                        new SetDeviceAccessKeyListener() {
                            @Override
                            public void onSetLocalDeviceAccessKey(XDevice xDevice, int code, int messageId) {
                                // On failure the device's key is reset to 0 and SUBSCRIBE_FAIL
                                // carries the SDK code. On success the key is saved as pending
                                // before subscribing, so a later run can match it.
                                if (code != 0) {
                                    // 失败
                                    xDevice.setAccessKey(0);
                                    BusProvider.getUIBusInstance().post(
                                            new MvpBaseEvent(Event.SUBSCRIBE_FAIL, code));
                                }
                                else {
                                    LogUtil.d(TAG, "set device accessKey success");

                                    PrefUtil.setIntValue(mContext.get(),
                                            "PREF_KEY_PENDING_ACCESSKEY",
                                            accessKey);
                                    getSubscribeKey(xDevice, accessKey);
                                }
                            }
                        }
                );
                // A non-zero return is only logged; no event is posted for it.
                if (ret == 0) {
                    LogUtil.d(TAG, "setDeviceAccessKey ret: " + ret);
                }
                else {
                    LogUtil.e(TAG, "setDeviceAccessKey ret: " + ret);
                }
            }
        }
        else {
            BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.NETWORK_ERROR, new IOException()));
        }
        return this;
    }

    private void getSubscribeKey(final XDevice xDevice, final int assessKey) {
        // Each retry from retryWhen resubscribes and so re-runs this block, issuing a new
        // getDeviceSubscribeKey call; the retry policy is RetryWithDelay(5, 1000).
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                int ret = XlinkAgent.getInstance().getDeviceSubscribeKey(xDevice,
                        assessKey,
                        new GetSubscribeKeyListener() {
                            @Override
                            public void onGetSubscribekey(final XDevice xDevice,
                                                          int code,
                                                          final int subKey) {

                                LogUtil.d(TAG, "onGetSubscribekey() called with: " + "xDevice = " +
                                        "[" + xDevice + "]," +
                                        " code = [" + code + "]," +
                                        " subKey = [" + subKey + "]");

                                // A subKey of -1 counts as a failure whatever the code, which
                                // sends the attempt to the retry logic.
                                if (subKey == -1) {
                                    subscriber.onError(new Exception("subkey is -1"));
                                } else {
                                    subscriber.onNext(subKey);
                                    subscriber.onCompleted();
                                }
                            }
                        });
                if (ret == 0) {
                    LogUtil.d(TAG, "getDeviceSubscribeKey: " + ret);
                }
                else {
                    LogUtil.e(TAG, "getDeviceSubscribeKey: " + ret);

                    // Only return codes below 1000 fail the attempt; codes of 1000 or more are
                    // logged, and the chain waits for the listener. After -6 the device is
                    // initialised again with initDevice.
                    if (ret < 1000) {
                        subscriber.onError(new Exception("getDeviceSubscribeKey fail, ret: " + ret));
                        if (ret == -6) {
                            // 重新初始化设备
                            XlinkAgent.getInstance().initDevice(xDevice);
                        }
                    }
                }
            }
        })
        .compose(RxUtil.applySchedulers())
        .retryWhen(new RetryWithDelay(5, 1000))
        .subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtil.d(TAG, "onError() called with: " + "e = [" + e + "]");

                // Whatever the cause, a failed subscribe-key fetch is reported with code -1.
                BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SUBSCRIBE_FAIL, -1));
            }

            @Override
            public void onNext(Integer subKey) {
                LogUtil.d(TAG, "getSubscribeKey success, now connect device");

                // subscribeDevice starts its own chain here; the onCompleted of this subscriber
                // does nothing.
                subscribeDevice(xDevice, subKey);
            }
        });
    }

    private void subscribeDevice(final XDevice xDevice, final int subKey) {
        Observable.create(new Observable.OnSubscribe<XDevice>() {
            @Override
            public void call(final Subscriber<? super XDevice> subscriber) {
                int ret = XlinkAgent.getInstance().subscribeDevice(xDevice,
                        subKey,
                        new SubscribeDeviceListener() {

                            @Override
                            public void onSubscribeDevice(XDevice xDevice, int code) {
                                // Any non-zero code fails the attempt with an XLinkException
                                // carrying that code, as does a non-zero return from
                                // subscribeDevice below.
                                switch (code) {
                                    case 0:
                                        // success
                                        subscriber.onNext(xDevice);
                                        subscriber.onCompleted();
                                        break;
                                    default:
                                        subscriber.onError(new XLinkException("subscribe fail:", code));
                                }
                            }
                        });
                if (ret == 0) {
                    LogUtil.d(TAG, "subscribeDevice ret: " + ret);
                }
                else {
                    LogUtil.e(TAG, "subscribeDevice ret: " + ret);
                    subscriber.onError(new XLinkException("subscribe fail:", ret));
                }
            }
        })
        .delay(1000, TimeUnit.MILLISECONDS)
        .compose(RxUtil.<XDevice>applySchedulers())
        .retryWhen(new RetryWithDelay(5, 1000))
        .subscribe(new Subscriber<XDevice>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtil.d(TAG, "onError() called with: " + "e = [" + e + "]");

                // After the final failure the device is removed from the SDK, and the event
                // carries the code read from the XLinkException.
                XlinkAgent.getInstance().removeDevice(xDevice);

                BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SUBSCRIBE_FAIL,
                        ((XLinkException) e).code));
            }

            @Override
            public void onNext(XDevice xd) {
                LogUtil.d(TAG, "subscribe device successfully: " + xd.getMacAddress());

                // 添加成功
                Device device = new Device(xd);
                device.setSubKey(xd.getSubKey());
                device.setAccessKey(xd.getAccessKey());

                // The naming request is asynchronous, so updateItem below runs before it finishes.
                // The device is added with its custom name only in the request's onNext.
                doSetDeviceDefaultName(device);
                DeviceManager.getInstance().updateItem(device);
            }
        });
    }

    private void doSetDeviceDefaultName(final Device device) {
        // The request body is the JSON {"device_name": newName}, sent with a UTF-8 JSON media
        // type.
        final String newName = AppUtils.genDeviceDefaultName(mContext.get());

        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("device_name", newName);

        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                new Gson().toJson(dataMap));

        // The product and device IDs come from the wrapped XDevice.
        XLinkApiManager.getInstance().getApiService()
                .requestSetDevicePropertyObservable(
                        device.getXDevice().getProductId(),
                        device.getXDevice().getDeviceId(),
                        requestBody)
                .compose(RxUtil.applySchedulers())
                .retryWhen(new RetryWithDelay(5, 1000))
                .subscribe(new XLinkApiSubscriber<Void>() {

                    @Override
                    protected void onIOError(IOException e) {
                        // IO failures report NETWORK_ERROR with the exception, while API errors
                        // report SUBSCRIBE_FAIL with code 0. In both cases the pending key stays
                        // set.
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.NETWORK_ERROR, e));
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SUBSCRIBE_FAIL, 0));

                    }

                    @Override
                    public void onNext(Void response) {
                        // The order on success is: set the name, add the device, clear the pending
                        // key, then post SUBSCRIBE_SUCCESS.
                        device.setCustomName(newName);
                        DeviceManager.getInstance().addItem(device);
                        SubscribeNewDeviceUsecase.cleanPendingAccessKey(mContext.get());

                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SUBSCRIBE_SUCCESS));
                    }
                });
    }

    /**
     * Empty: chains started by execute run until they finish and are not cancelled here.
     */
    @Override
    public void stop() {

    }

    @Override
    public void cancel() {

    }

    /**
     * Carries the SDK result code to onError in subscribeDevice. msg is kept in a field and not
     * passed to Exception, so getMessage returns null.
     */
    public static class XLinkException extends Exception {
        public String msg;
        public int code;

        public XLinkException(String msg, int code) {
            this.msg = msg;
            this.code = code;
        }
    }
}
