/*
 * Periodically sends a probe to every device known to the device manager, so that each device's
 * connection status is refreshed. Starting the service resets the round counter, reads an optional
 * round limit and posts an immediate message to a main-looper handler. Each handled message probes
 * all devices and requeues itself with a delay that grows by one second per round, up to ten
 * seconds. Stopping the service clears the counters and any pending message.
 */
package cn.aldevia.kaichi.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.Device;

import io.xlink.wifi.sdk.XlinkAgent;

/**
 * 自动检查网络设备状态
 */
public class AutoRefreshDeviceStatusService extends Service {

    private static final String TAG = "AutoRefresh";

    private static final int ACTION_REFRESH_STATUS = 100;

    private static final int MIN_DELAY = 1000;
    private static final int MAX_DELAY = 10000;

    private static int sCurrentRefreshTime = 0;
    /**
     * A value of -1 means no limit; otherwise rounds stop once the counter reaches this value.
     */
    private static int sMaxRefreshTime = -1;
    private static int sIncreasingDelay = MIN_DELAY;

    public static void startService(Context context, int refreshTimes) {
        Intent serviceIntent = new Intent(context, AutoRefreshDeviceStatusService.class);
        // Round limit; the overload without it leaves the extra unset, so getIntExtra returns the
        // default of -1, meaning unlimited.
        serviceIntent.putExtra("EXTRA_DATA", refreshTimes);
        context.startService(serviceIntent);
    }

    public static void startService(Context context) {
        Intent serviceIntent = new Intent(context, AutoRefreshDeviceStatusService.class);
        context.startService(serviceIntent);
    }

    public static void stopService(Context context) {
        // Clears the counters and drops any refresh message already queued on the handler.
        sHandler.removeMessages(ACTION_REFRESH_STATUS);
        sCurrentRefreshTime = 0;
        sMaxRefreshTime = -1;
        Intent serviceIntent = new Intent(context, AutoRefreshDeviceStatusService.class);
        context.stopService(serviceIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sCurrentRefreshTime = 0;
        if (intent == null) {
            sMaxRefreshTime = -1;
        } else {
            sMaxRefreshTime = intent.getIntExtra("EXTRA_DATA", -1);
        }

        if (sMaxRefreshTime != -1 && sCurrentRefreshTime < sMaxRefreshTime) {
            scheduleRefreshStatus();
        } else {
            scheduleRefreshStatus();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void scheduleRefreshStatus() {
        sIncreasingDelay = MIN_DELAY;

        Message msg = new Message();
        msg.what = ACTION_REFRESH_STATUS;
        sHandler.removeMessages(ACTION_REFRESH_STATUS);
        // The first round runs at once, while later rounds are delayed.
        sHandler.sendMessage(msg);
    }

    private static final Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ACTION_REFRESH_STATUS) {
                // Drops any other queued refresh message, so only the one requeued by this round
                // stays pending.
                sHandler.removeMessages(ACTION_REFRESH_STATUS);

                for (Device device : DeviceManager.getInstance().getAllItems()) {
                    // send probe to device to trigger device connection status info
                    XlinkAgent.getInstance().sendProbe(device.getXDevice());
                }

                // Scheduling resets the delay to 1000, so later rounds wait 2000, 3000 and so on,
                // up to 10000 ms.
                sIncreasingDelay += MIN_DELAY;
                sIncreasingDelay = Math.min(MAX_DELAY, sIncreasingDelay);

                Message newMsg = new Message();
                newMsg.copyFrom(msg);
                // The counter is pre-incremented. With a limit of 3, the counter reaches 1 and 2
                // and requeues each time, then reaches 3 and stops, for three rounds in all. A
                // limit of 0 still runs the first round.
                if (sMaxRefreshTime == -1 || ++sCurrentRefreshTime < sMaxRefreshTime) {
                    sHandler.sendMessageDelayed(newMsg, sIncreasingDelay);
                }
            }
        }
    };
}
