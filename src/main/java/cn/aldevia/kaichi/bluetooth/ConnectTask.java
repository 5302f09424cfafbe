/*
 * Times out a Bluetooth connection attempt per device. startTime schedules a timeout on one
 * executor shared by every task and registers the task in connectTasks under the colon-free MAC.
 * It then asks BDEBLEHelper to connect. If the timer fires first, the task unregisters itself and
 * reports false to its listener. stopTime undoes the registration and cancels the timer, so it
 * must be called when the connection is settled some other way.
 */
package cn.aldevia.kaichi.bluetooth;

import cn.aldevia.kaichi.listener.BaseListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ConnectTask {
    /**
     * A synchronized HashMap, so access from the executor thread and callers is
     * synchronized.
     */
    public static Map<String, ConnectTask> connectTasks = Collections.synchronizedMap(new HashMap<String, ConnectTask>());
    /**
     * One thread runs every task's timeout, so the timeouts run one after another.
     */
    public static final ScheduledExecutorService connectExecutor = Executors.newSingleThreadScheduledExecutor();
    private String mac;
    private BaseListener<String, Boolean> listener;
    /**
     * Seconds; a value of 0 makes startTime do nothing, including not starting the connection.
     */
    private int timeout = 30;

    private Runnable timeoutRunnable;
    private ScheduledFuture<?> future;

    public ConnectTask(String mac, BaseListener<String, Boolean> listener) {
        this.mac = mac;
        this.listener = listener;
    }

    public ConnectTask(String mac, BaseListener<String, Boolean> listener, int timeout) {
        this.mac = mac;
        this.listener = listener;
        this.timeout = timeout;
    }

    public void startTime() {
        if (null != listener && timeout != 0) {
            // Restarting cancels any pending timeout first, so only the newest schedule can report
            // failure.
            if (null != future) {
                future.cancel(true);
                future = null;
            }
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    stopTime();
                    if (null != listener) listener.onCallBack(mac, false);
                }
            };
            future = connectExecutor.schedule(timeoutRunnable, timeout, TimeUnit.SECONDS);

            String devMac = mac.replace(":", "");
            connectTasks.put(devMac, this);
            BDEBLEHelper.getInstance().connectXDevice(mac, true);
        }
    }

    /**
     * The key must already be in the colon-free form used by startTime.
     */
    public static void removeTask(String mac) {
        connectTasks.remove(mac);
    }

    public void stopTime() {
        // tasks are registered under the MAC without colons
        removeTask(mac == null ? null : mac.replace(":", ""));
        cancelTimer();
    }

    public void cancelTimer() {
        if (future != null) {
            future.cancel(true);
            future = null;
        }
    }

    public BaseListener<String, Boolean> getListener() {
        return listener;
    }

    public void setListener(BaseListener<String, Boolean> listener) {
        this.listener = listener;
    }
}
