/*
 * Finds devices of the configured product on the local network, optionally after pushing Wi-Fi
 * credentials to them with a multicast smart link, and reports progress as MvpBaseEvent posts on
 * the UI bus. With Wi-Fi configuration on, execute starts the smart link, and each newly linked
 * MAC is added to mConfigedDeviceSet and restarts the scan countdown. With it off, the countdown
 * starts at once. The countdown runs an SDK scan on each tick and ends with SEARCH_TIMEOUT, either
 * when its ticks run out or when stop or cancel fires mStopCountingSubject. mHasStopped gates both
 * new scans and the reporting of scan results.
 */
package cn.aldevia.kaichi.mvp.usecase;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.util.BusProvider;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.mvp.MvpBaseUsecase;
import com.legendmohe.rappid.util.LogUtil;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class SearchDeviceUsecase implements MvpBaseUsecase<String> {

    private static final String TAG = "SearchDeviceUsecase";

    /**
     * Set only in startSmartLinkConfiguring; it stays null when Wi-Fi configuration is off, and
     * stopSmartLinkConfiguring checks for that.
     */
    private ISmartLinker mSnifferSmartLinker;
    /**
     * Fed by stop and cancel to end the current countdown through takeUntil. It is null until the
     * first scan starts, which is how stop tells whether a countdown exists.
     */
    private PublishSubject<Object> mStopCountingSubject;
    private Subscription mCountDownSubscription;

    private Context mContext;
    /**
     * Handler() binds to the Looper of the thread that constructs this object, so onTimeOut's post
     * reaches the main thread only when the use case is built there.
     */
    private Handler mMainThreadHandler = new Handler();
    /**
     * Set true when the countdown completes, or when stop runs without a countdown; checked before
     * starting a scan and before reporting a scanned device, and reset by execute.
     */
    private boolean mHasStopped = false;
    /**
     * Holds the MACs that finished smart-linking in this run. It is used to ignore repeated
     * onLinked calls and, when non-empty, to limit reported scan results to these devices.
     */
    private Set<String> mConfigedDeviceSet;
    private final boolean mShouldConfigWifi;

    private OnSmartLinkListener mOnSmartLinkListener = new OnSmartLinkListener() {
        @Override
        public void onLinked(SmartLinkedModule smartLinkedModule) {
            // Only the first link of each MAC restarts the scan. Restarting replaces the running
            // countdown, so each new device gives the scan a fresh window, while duplicate
            // callbacks leave it alone.
            if (!mConfigedDeviceSet.contains(smartLinkedModule.getMac())) {
                mConfigedDeviceSet.add(smartLinkedModule.getMac());

                LogUtil.d(TAG, "onLinked() called with: " +
                        "smartLinkedModule = [" + smartLinkedModule.getMac() + "]");

                // smartlink成功后开始扫描设备
                startXLinkScan();
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onTimeOut() {
            LogUtil.d(TAG, "smartlink timeout !!!!!!");

            // onTimeOut is called by the smart-link library, so the error is handed to
            // mMainThreadHandler before it is posted on the UI bus.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.CONNECT_WIFI_ERROR));
                }
            });
        }
    };

    public SearchDeviceUsecase(Context context, boolean shouldConfigWifi) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }

        mContext = context;
        mShouldConfigWifi = shouldConfigWifi;
    }

    public enum Event {
        NEW_DEVICE,
        SEARCH_TIMEOUT,
        SERVER_NO_CONNECT,

        CONNECT_WIFI_ERROR,
        CONNECT_WIFI_SUCCESS,
    }

    @Override
    public SearchDeviceUsecase execute(String... params) {
        // Resets per-run state so the instance can be executed again; startXLinkScan unsubscribes
        // any earlier countdown subscription.
        mHasStopped = false;
        mConfigedDeviceSet = new HashSet<>();
        mStopCountingSubject = null;

        if (!mShouldConfigWifi) {
            // 用户没勾选配置wifi，直接搜索设备
            startXLinkScan();
        }
        else {
            // In configuration mode, params must hold the SSID and then the password; fewer throws
            // ArrayIndexOutOfBoundsException. A null or empty password is sent as "", while an
            // empty SSID is rejected.
            String ssid = params[0];
            String pwd = params[1];
            if (TextUtils.isEmpty(ssid)) {
                throw new IllegalArgumentException("ssid is null");
            }
            if (TextUtils.isEmpty(pwd)) {
                pwd = "";
            }

            startSmartLinkConfiguring(ssid, pwd);
        }

        return this;
    }

    private void startXLinkScan() {
        if (!mHasStopped) {
            LogUtil.d(TAG, "startXLinkScan");

            // Unsubscribing does not call onCompleted, so restarting here posts no SEARCH_TIMEOUT.
            if (mCountDownSubscription != null) {
                mCountDownSubscription.unsubscribe();
            }
            mStopCountingSubject = PublishSubject.create();
            // startWith makes the first scan immediate, then interval adds one every 3 s. take(29)
            // stops after 29 scans, the last at 84 s, and completion then posts SEARCH_TIMEOUT. An
            // item from mStopCountingSubject completes the countdown early in the same way.
            Observable<Long> mCountDownObservable = Observable.interval(3, TimeUnit.SECONDS)
                    .startWith(1L)
                    .take(30 - 1)
                    .takeUntil(mStopCountingSubject)
                    .observeOn(AndroidSchedulers.mainThread());
            mCountDownSubscription = mCountDownObservable.subscribe(new Subscriber<Long>() {
                @Override
                public void onCompleted() {
                    // Runs both at the natural end and after a stop or cancel signal, so both
                    // cases stop the smart link and report SEARCH_TIMEOUT.
                    mHasStopped = true;
                    LogUtil.d(TAG, "onCompleted()");
                    stopSmartLinkConfiguring();
                    BusProvider.getUIBusInstance().post(
                            new MvpBaseEvent(Event.SEARCH_TIMEOUT));
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Long aLong) {
                    startXLinkDeviceScan();
                }
            });
        }
    }

    private void startXLinkDeviceScan() {
        LogUtil.d(TAG, "startXLinkDeviceScan");
        int ret = XlinkAgent.getInstance().scanDeviceByProductId(
                Config.PRODUCT_ID, new ScanDeviceListener() {
                    @Override
                    public void onGotDeviceByScan(XDevice xDevice) {
                        LogUtil.d(TAG, "onGotDeviceByScan() called with: " +
                                "xDevice = [" + xDevice + "]");

                        // Results arriving after the countdown has ended are dropped.
                        if (!mHasStopped) {
                            // 没有配置过wifi，或者已经配置过wifi但是扫描到的设备是刚刚加进去的那个
                            if (mConfigedDeviceSet == null ||
                                    mConfigedDeviceSet.size() == 0 ||
                                    mConfigedDeviceSet.contains(xDevice.getMacAddress())) {
                                BusProvider.getUIBusInstance().post(
                                        new MvpBaseEvent(Event.NEW_DEVICE, xDevice));
                            }
                        }
                    }
                });

        // Negative returns count as failures: -4 posts SERVER_NO_CONNECT and any other stops the
        // smart link. Neither ends the countdown, so later ticks scan again.
        if (ret < 0) {
            LogUtil.e(TAG, "startXLinkDeviceScan error, ret:" + ret);
            switch (ret) {
                case -4:
                    BusProvider.getUIBusInstance().post(new MvpBaseEvent(
                            Event.SERVER_NO_CONNECT));
                    break;
                default:
                    stopSmartLinkConfiguring();
                    break;
            }
        }
    }

    private void startSmartLinkConfiguring(String ssid, String pwd) {
        mSnifferSmartLinker = MulticastSmartLinker.getInstance();
        // The smart link gives up after 90000 ms and then calls onTimeOut.
        mSnifferSmartLinker.setTimeoutPeriod(90000);
        mSnifferSmartLinker.setOnSmartLinkListener(mOnSmartLinkListener);
        try {
            // Arguments go as password, then SSID. Any exception from start is reported as
            // CONNECT_WIFI_ERROR, and no scan starts.
            mSnifferSmartLinker.start(
                    mContext,
                    pwd,
                    ssid);
        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "startSmartLinkConfiguring: ", e);
            BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.CONNECT_WIFI_ERROR));
        }
    }

    public void stopSmartLinkConfiguring() {
        if (mSnifferSmartLinker != null) {
            // The listener is detached before stopping, so no further onLinked or onTimeOut
            // reaches this instance.
            mSnifferSmartLinker.setOnSmartLinkListener(null);
            mSnifferSmartLinker.stop();
        }
    }

    @Override
    public void stop() {
        // With a countdown running, the signal makes it complete and its onCompleted does the
        // cleanup. Without one (still smart-linking or never executed), the same cleanup runs
        // directly here.
        if (mStopCountingSubject != null) {
            mStopCountingSubject.onNext(null);
        }
        else {
            mHasStopped = true;
            LogUtil.d(TAG, "onCompleted()");
            stopSmartLinkConfiguring();
            BusProvider.getUIBusInstance().post(
                    new MvpBaseEvent(Event.SEARCH_TIMEOUT));
        }
    }

    @Override
    public void cancel() {
        // Unlike stop, this does nothing before the first scan starts, so a smart link in progress
        // keeps running.
        if (mStopCountingSubject != null) {
            mStopCountingSubject.onNext(null);
        }
    }
}
