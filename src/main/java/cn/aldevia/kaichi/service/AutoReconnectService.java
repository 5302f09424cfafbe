/*
 * Keeps retrying connections to devices, identified by MAC address, until each one is online or no
 * longer known to the device manager. Starting the service adds the MAC to a shared static set and
 * queues one delayed message on a main-looper handler. Each time that message fires, offline
 * devices get a connect call, and the message is requeued with a growing delay while any MAC
 * remains.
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

import com.legendmohe.rappid.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutoReconnectService extends Service {

    private static final String TAG = "AutoReconnectService";

    private static final int ACTION_CONNECT_DEVICE = 100;

    private static final int MIN_DELAY = 1000;
    private static final int MAX_DELAY = 5000;

    /**
     * Delay before the next retry round. Scheduling resets it to 1000, and each round adds 1000 up
     * to a cap of 5000, so rounds run after 1000, 2000, 3000, 4000, 5000, 5000 ms.
     */
    private static int sIncreasingDelay = MIN_DELAY;

    private static Set<String> sDeviceMacSet = new HashSet<>();

    public static void startService(Context context, Device device) {
        if (device != null) {
            Intent serviceIntent = new Intent(context, AutoReconnectService.class);
            // Only the MAC address travels in the intent, so the handler looks the device up again
            // in the device manager on every round.
            serviceIntent.putExtra("EXTRA_DEVICE", device.getXDevice().getMacAddress());
            context.startService(serviceIntent);
        }
    }

    public static void stopService(Context context) {
        Intent serviceIntent = new Intent(context, AutoReconnectService.class);
        context.stopService(serviceIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String mac = intent.getStringExtra("EXTRA_DEVICE");
            // A MAC that is already pending is ignored, so starting the service again for it does
            // not reset the backoff; a new MAC restarts the cycle at one second.
            if (!sDeviceMacSet.contains(mac)) {
                sDeviceMacSet.add(mac);
                scheduleReconnect();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void scheduleReconnect() {
        sIncreasingDelay = MIN_DELAY;

        Message msg = new Message();
        msg.what = ACTION_CONNECT_DEVICE;
        // Removing any queued message first keeps a single retry loop running.
        sHandler.removeMessages(ACTION_CONNECT_DEVICE);
        sHandler.sendMessageDelayed(msg, sIncreasingDelay);
    }

    private static Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ACTION_CONNECT_DEVICE) {
                // Iterates over a copy because the loop removes entries from the set.
                List<String> tempAddress = new ArrayList<>(sDeviceMacSet);
                for (String mac : tempAddress) {
                    Device dev = DeviceManager.getInstance().getItem(mac);
                    if (dev == null) {
                        sDeviceMacSet.remove(mac);
                        continue;
                    }

                    // Devices in any other state stay in the set without a connect call and are
                    // checked again next round.
                    if (dev.getState() == Device.State.OFFLINE) {
                        DeviceManager.getInstance().connectDevice(dev);
                    } else if (dev.getState() == Device.State.ONLINE) {
                        sDeviceMacSet.remove(mac);
                    }
                }

                if (sDeviceMacSet.size() != 0) {
                    sIncreasingDelay += MIN_DELAY;
                    sIncreasingDelay = Math.min(MAX_DELAY, sIncreasingDelay);

                    Message newMsg = new Message();
                    // The message being handled cannot be sent again, so a fresh message takes
                    // over its fields.
                    newMsg.copyFrom(msg);
                    sHandler.sendMessageDelayed(newMsg, sIncreasingDelay);
                    LogUtil.d(TAG, "enqueue reconnect msg with delay:" + sIncreasingDelay);
                }
            }
        }
    };

}
