package com.hiflying.smartlink.v7;

import android.content.Context;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import io.xlink.wifi.sdk.sim.SimulatedNetwork;
import io.xlink.wifi.sdk.sim.SimulatedPurifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the SmartLink SDK's Wi-Fi set-up sender. There is no radio: a purifier of the
 * XLink stand-in's simulated network that is neither online nor on the LAN counts as waiting for
 * set-up. While running, the linker looks for such purifiers every 500 ms, brings them onto the
 * LAN and online, reports each with onLinked and then onCompleted, and stops; when none turns up
 * within the timeout period it reports onTimeOut. Callbacks come on the linker's own thread.
 */
public class MulticastSmartLinker implements ISmartLinker {

    private static final long POLL_PERIOD = 500;

    private static MulticastSmartLinker sInstance;

    private volatile OnSmartLinkListener mListener;
    private int mTimeoutPeriod = 60000;
    private Timer mTimer;

    public static synchronized ISmartLinker getInstance() {
        if (sInstance == null) {
            sInstance = new MulticastSmartLinker();
        }
        return sInstance;
    }

    @Override
    public void setTimeoutPeriod(int timeoutMillis) {
        mTimeoutPeriod = timeoutMillis;
    }

    @Override
    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        mListener = listener;
    }

    @Override
    public synchronized void start(Context context, String password, String ssid) throws Exception {
        if (mTimer != null) {
            throw new IllegalStateException("smartlink is already running");
        }
        final long deadline = System.currentTimeMillis() + mTimeoutPeriod;
        final Timer timer = new Timer("SmartLinker", true);
        mTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                List<SimulatedPurifier> linked = linkWaitingPurifiers();
                if (!linked.isEmpty()) {
                    finish(timer);
                    OnSmartLinkListener listener = mListener;
                    if (listener != null) {
                        for (SimulatedPurifier purifier : linked) {
                            listener.onLinked(new SmartLinkedModule(purifier.getMac()));
                        }
                        listener.onCompleted();
                    }
                } else if (System.currentTimeMillis() >= deadline) {
                    finish(timer);
                    OnSmartLinkListener listener = mListener;
                    if (listener != null) {
                        listener.onTimeOut();
                    }
                }
            }
        }, 0, POLL_PERIOD);
    }

    @Override
    public synchronized void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private synchronized void finish(Timer timer) {
        timer.cancel();
        if (mTimer == timer) {
            mTimer = null;
        }
    }

    private static List<SimulatedPurifier> linkWaitingPurifiers() {
        List<SimulatedPurifier> linked = new ArrayList<>();
        for (SimulatedPurifier purifier : SimulatedNetwork.getInstance().getAll()) {
            if (!purifier.isOnline() && !purifier.isLan()) {
                purifier.setLan(true);
                purifier.setOnline(true);
                linked.add(purifier);
            }
        }
        return linked;
    }
}
