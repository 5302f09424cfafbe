// Stand-in for the XLink Wi-Fi SDK's agent: session (start/login), device registry, connect, pipe,
// data points, scan, access/subscribe keys and cloud notices, all over the simulated purifiers of
// io.xlink.wifi.sdk.sim.SimulatedNetwork. Callbacks arrive on the agent's own looper thread.
package io.xlink.wifi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import io.xlink.wifi.sdk.bean.DataPoint;
import io.xlink.wifi.sdk.bean.EventNotify;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.GetSubscribeKeyListener;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDataPointListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;
import io.xlink.wifi.sdk.listener.XlinkNetListener;
import io.xlink.wifi.sdk.sim.SimulatedNetwork;
import io.xlink.wifi.sdk.sim.SimulatedPurifier;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unlike the real XLink SDK, which talks to devices over the LAN and to the cloud over the
 * network, this stub answers every call from the in-process SimulatedNetwork. Each result is
 * delivered on the agent's own HandlerThread after a fixed 20 ms sleep.
 */
public class XlinkAgent {
    private static final String TAG = "XlinkAgent";
    /** Simulated network delay before each callback. */
    private static final long LATENCY_MS = 20;

    // codes the app interprets
    private static final int ERR_NOT_STARTED = -4;
    private static final int ERR_NOT_INIT = -6;
    private static final int ERR_NOT_CONNECTED = -2;
    private static final int ERR_TIMEOUT = -100;
    private static final int RESULT_LAN = 0;
    private static final int RESULT_CLOUD = 1;
    private static final int RESULT_AUTH_FAIL = 102;
    private static final int RESULT_OFFLINE = 110;
    private static final int RESULT_LAN_ONLY = 111;
    private static final int STATE_OFFLINE = -2;
    private static final int STATE_ONLINE = -3;

    private static XlinkAgent sInstance;
    private static boolean sDebug;
    private static String sCMHost;
    private static int sCMPort;

    private final List<XlinkNetListener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<String, XDevice> mDevices = new ConcurrentHashMap<>();
    private final Set<String> mConnected = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final AtomicInteger mMsgId = new AtomicInteger(1);
    private final SimulatedNetwork mNetwork = SimulatedNetwork.getInstance();
    private volatile boolean mStarted;
    private volatile boolean mLoggedIn;
    private volatile int mLoginId;
    private volatile String mAuthKey;
    private HandlerThread mThread;
    private Handler mHandler;

    private interface Call {
        void on(XlinkNetListener listener);
    }

    private XlinkAgent() {
        mNetwork.setObserver(mNetworkObserver);
    }

    public static synchronized XlinkAgent getInstance() {
        if (sInstance == null) {
            sInstance = new XlinkAgent();
        }
        return sInstance;
    }

    /** Starts from a clean agent (no listeners, devices or session). */
    public static void init(Context context) {
        XlinkAgent agent = getInstance();
        agent.mListeners.clear();
        agent.mDevices.clear();
        agent.mConnected.clear();
        agent.mStarted = false;
        agent.mLoggedIn = false;
        agent.mNetwork.setObserver(agent.mNetworkObserver);
    }

    public static void setCMServer(String host, int port) {
        sCMHost = host;
        sCMPort = port;
    }

    public static void debug(boolean debug) {
        sDebug = debug;
    }

    public static JSONObject deviceToJson(XDevice xDevice) {
        JSONObject root = new JSONObject();
        try {
            JSONObject device = new JSONObject();
            device.put("macAddress", xDevice.getMacAddress());
            device.put("deviceID", xDevice.getDeviceId());
            device.put("version", xDevice.getVersion());
            device.put("mcuHardVersion", xDevice.getMcuHardVersion());
            device.put("mucSoftVersion", xDevice.getMcuSoftVersion());
            device.put("productID", xDevice.getProductId());
            device.put("accesskey", xDevice.getAccessKey());
            root.put("protocol", 1);
            root.put("device", device);
        } catch (JSONException e) {
            Log.e(TAG, "deviceToJson", e);
        }
        return root;
    }

    public static XDevice JsonToDevice(JSONObject root) throws JSONException {
        JSONObject device = root.getJSONObject("device");
        XDevice xDevice = new XDevice(device.getString("macAddress"), device.optInt("deviceID"),
                device.optString("productID", null));
        xDevice.setVersions(device.optInt("version"), device.optInt("mcuHardVersion"), device.optInt("mucSoftVersion"));
        xDevice.setAccessKey(device.optInt("accesskey"));
        return xDevice;
    }

    public void addXlinkListener(XlinkNetListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public boolean isConnectedLocal() {
        return mStarted;
    }

    public int start() {
        if (!mStarted) {
            mStarted = true;
            notifyListeners(l -> l.onStart(0));
        }
        return 0;
    }

    public void stop() {
        mStarted = false;
        mLoggedIn = false;
        mConnected.clear();
    }

    /** Code 0 once logged in; 1 when the cloud refuses the key. Repeated logins are answered once. */
    public int login(int appId, String authKey) {
        if (!mStarted) {
            return ERR_NOT_STARTED;
        }
        if (mLoggedIn && appId == mLoginId && TextUtils.equals(authKey, mAuthKey)) {
            return 0;
        }
        SimulatedNetwork.Cloud cloud = mNetwork.getCloud();
        mLoginId = appId;
        mAuthKey = authKey;
        // In this stub, login is settled locally: with no simulated cloud set, any non-empty auth
        // key succeeds. The host and port given to setCMServer appear only in the debug log below
        // and are never contacted.
        mLoggedIn = !TextUtils.isEmpty(authKey) && (cloud == null || cloud.authorize(appId, authKey));
        final int code = mLoggedIn ? 0 : 1;
        if (sDebug) {
            Log.d(TAG, "login " + appId + " via " + sCMHost + ":" + sCMPort + " -> " + code);
        }
        notifyListeners(l -> l.onLogin(code));
        return 0;
    }

    public void initDevice(XDevice xDevice) {
        mDevices.put(xDevice.getMacAddress(), xDevice);
    }

    public void removeDevice(String mac) {
        mDevices.remove(mac);
        mConnected.remove(mac);
    }

    public void removeDevice(XDevice xDevice) {
        removeDevice(xDevice.getMacAddress());
    }

    public void removeAllDevice() {
        mDevices.clear();
        mConnected.clear();
    }

    /** Answers onConnectDevice: 0 LAN, 1 cloud, 102 wrong access key, 110 offline, 111 no cloud. */
    public int connectDevice(final XDevice xDevice, final int accessKey, int subKey, final ConnectDeviceListener listener) {
        int ret = check(xDevice, false);
        if (ret < 0) {
            return ret;
        }
        final String mac = xDevice.getMacAddress();
        post(() -> {
            SimulatedPurifier p = mNetwork.get(mac);
            int result;
            if (p != null && p.isOnline() && p.isLan()) {
                result = RESULT_LAN;
            } else if (!mLoggedIn) {
                result = RESULT_LAN_ONLY;
            } else {
                result = p == null || !p.isOnline() ? RESULT_OFFLINE : RESULT_CLOUD;
            }
            if (result <= RESULT_CLOUD && p.getAccessKey() != accessKey) {
                result = RESULT_AUTH_FAIL;
            }
            XDevice known = known(xDevice);
            known.setLAN(result == RESULT_LAN);
            xDevice.setLAN(result == RESULT_LAN);
            if (result <= RESULT_CLOUD) {
                mConnected.add(mac);
            }
            listener.onConnectDevice(xDevice, result);
            if (result <= RESULT_CLOUD) {
                for (XlinkNetListener l : mListeners) {
                    l.onDeviceStateChanged(known, STATE_ONLINE);
                }
            }
        });
        return 0;
    }

    /** Acknowledges with 0 (or -100 when unreachable), then passes the device's reply frame on. */
    public int sendPipeData(final XDevice xDevice, final byte[] data, final SendPipeListener listener) {
        final int ret = check(xDevice, true);
        if (ret < 0) {
            return ret;
        }
        post(() -> {
            SimulatedPurifier p = reachable(xDevice.getMacAddress());
            listener.onSendLocalPipeData(xDevice, p != null ? 0 : ERR_TIMEOUT, ret);
            byte[] reply = p != null ? p.handlePipe(data) : null;
            if (reply != null) {
                XDevice known = known(xDevice);
                for (XlinkNetListener l : mListeners) {
                    l.onRecvPipeData(known, reply);
                }
            }
        });
        return ret;
    }

    /** Writes the points to the device, acknowledges, then pushes the new values. */
    public int setDataPoint(final XDevice xDevice, List<DataPoint> dataPoints, final SetDataPointListener listener) {
        final int ret = check(xDevice, true);
        if (ret < 0) {
            return ret;
        }
        final List<DataPoint> points = new ArrayList<>(dataPoints);
        post(() -> {
            SimulatedPurifier p = reachable(xDevice.getMacAddress());
            if (p == null) {
                listener.onSetDataPoint(xDevice, ERR_TIMEOUT, ret);
                return;
            }
            List<DataPoint> applied = p.applyDataPoints(points);
            listener.onSetDataPoint(xDevice, 0, ret);
            mNetworkObserver.onPointsChanged(p, applied);
        });
        return ret;
    }

    /** Pushes every data point of a reachable device; an unreachable one is reported offline. */
    public int sendProbe(final XDevice xDevice) {
        final int ret = check(xDevice, true);
        if (ret < 0) {
            return ret;
        }
        post(() -> {
            SimulatedPurifier p = reachable(xDevice.getMacAddress());
            XDevice known = known(xDevice);
            List<DataPoint> points = p != null ? p.getDataPoints() : null;
            for (XlinkNetListener l : mListeners) {
                if (points != null) {
                    l.onDataPointUpdate(known, points, known.isLAN() ? 0 : 1);
                } else {
                    l.onDeviceStateChanged(known, STATE_OFFLINE);
                }
            }
        });
        return ret;
    }

    /** Reports each online device of the product on the LAN. */
    public int scanDeviceByProductId(final String productId, final ScanDeviceListener listener) {
        if (!mStarted) {
            return ERR_NOT_STARTED;
        }
        post(() -> {
            for (SimulatedPurifier p : mNetwork.getAll()) {
                if (p.isOnline() && p.isLan() && p.getProductId().equals(productId)) {
                    XDevice xDevice = new XDevice(p.getMac(), p.getDeviceId(), p.getProductId());
                    xDevice.setAccessKey(p.getAccessKey());
                    xDevice.setDeviceName(p.getName());
                    xDevice.setVersions(3, 1, p.getFirmwareVersion());
                    xDevice.setLAN(true);
                    listener.onGotDeviceByScan(xDevice);
                }
            }
        });
        return 0;
    }

    /** Sets the key on a device on the LAN (code 0), or -100 when it can't be reached. */
    public int setDeviceAccessKey(final XDevice xDevice, final int accessKey, final SetDeviceAccessKeyListener listener) {
        if (!mStarted) {
            return ERR_NOT_STARTED;
        }
        final int msgId = mMsgId.getAndIncrement();
        post(() -> {
            SimulatedPurifier p = mNetwork.get(xDevice.getMacAddress());
            boolean ok = p != null && p.isOnline() && p.isLan();
            if (ok) {
                p.setAccessKey(accessKey);
                xDevice.setAccessKey(accessKey);
                known(xDevice).setAccessKey(accessKey);
            }
            listener.onSetLocalDeviceAccessKey(xDevice, ok ? 0 : ERR_TIMEOUT, msgId);
        });
        return 0;
    }

    /** Answers the device's subscribe key for a matching access key, else subKey -1. */
    public int getDeviceSubscribeKey(final XDevice xDevice, final int accessKey, final GetSubscribeKeyListener listener) {
        int ret = check(xDevice, false);
        if (ret < 0) {
            return ret;
        }
        post(() -> {
            SimulatedPurifier p = reachable(xDevice.getMacAddress());
            if (p == null) {
                listener.onGetSubscribekey(xDevice, ERR_TIMEOUT, -1);
            } else if (p.getAccessKey() != accessKey) {
                listener.onGetSubscribekey(xDevice, RESULT_AUTH_FAIL, -1);
            } else {
                listener.onGetSubscribekey(xDevice, 0, p.getSubKey());
            }
        });
        return 0;
    }

    /** Subscribes the logged-in account to the device through the cloud. */
    public int subscribeDevice(final XDevice xDevice, final int subKey, final SubscribeDeviceListener listener) {
        if (!mStarted || !mLoggedIn) {
            return ERR_NOT_STARTED;
        }
        final int loginId = mLoginId;
        final String authKey = mAuthKey;
        post(() -> {
            SimulatedPurifier p = mNetwork.get(xDevice.getMacAddress());
            int code = p == null ? RESULT_OFFLINE : p.getSubKey() != subKey ? RESULT_AUTH_FAIL : 0;
            if (code == 0) {
                xDevice.setSubKey(subKey);
                xDevice.setAccessKey(p.getAccessKey());
                SimulatedNetwork.Cloud cloud = mNetwork.getCloud();
                if (cloud != null) {
                    cloud.onSubscribe(loginId, authKey, p);
                }
            }
            listener.onSubscribeDevice(xDevice, code);
        });
        return 0;
    }

    /** Return codes: -4 not started, -6 not initDevice'd, -2 not connected; else a message id. */
    private int check(XDevice xDevice, boolean needConnected) {
        if (!mStarted) {
            return ERR_NOT_STARTED;
        } else if (!mDevices.containsKey(xDevice.getMacAddress())) {
            return ERR_NOT_INIT;
        } else if (needConnected && !mConnected.contains(xDevice.getMacAddress())) {
            return ERR_NOT_CONNECTED;
        }
        return mMsgId.getAndIncrement() & 0x7FFFFFFF;
    }

    private XDevice known(XDevice xDevice) {
        XDevice known = mDevices.get(xDevice.getMacAddress());
        return known != null ? known : xDevice;
    }

    /** The device if it answers now: online, and on the LAN or reached through the logged-in cloud. */
    private SimulatedPurifier reachable(String mac) {
        SimulatedPurifier p = mNetwork.get(mac);
        return p != null && mStarted && p.isOnline() && (p.isLan() || mLoggedIn) ? p : null;
    }

    private void notifyListeners(final Call call) {
        post(() -> {
            for (XlinkNetListener l : mListeners) {
                call.on(l);
            }
        });
    }

    /** Runs on the agent's looper thread (pipe receivers build Handlers there), after the latency. */
    private synchronized void post(final Runnable runnable) {
        Runnable delayed = () -> {
            try {
                Thread.sleep(LATENCY_MS);
                runnable.run();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                Log.e(TAG, "callback failed", e);
            }
        };
        // a looper quit from outside (e.g. a test host's reset) gets a fresh thread
        if (mThread == null || !mThread.isAlive() || !mHandler.post(delayed)) {
            mThread = new HandlerThread("xlink-agent");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
            mHandler.post(delayed);
        }
    }

    private final SimulatedNetwork.Observer mNetworkObserver = new SimulatedNetwork.Observer() {
        @Override
        public void onPointsChanged(SimulatedPurifier purifier, final List<DataPoint> points) {
            final XDevice known = mDevices.get(purifier.getMac());
            if (known != null && mConnected.contains(purifier.getMac()) && reachable(purifier.getMac()) != null) {
                notifyListeners(l -> l.onDataPointUpdate(known, points, known.isLAN() ? 0 : 1));
            }
        }

        @Override
        public void onOnlineChanged(SimulatedPurifier purifier) {
            final XDevice known = mDevices.get(purifier.getMac());
            if (known != null && mConnected.contains(purifier.getMac())) {
                final int state = reachable(purifier.getMac()) != null ? STATE_ONLINE : STATE_OFFLINE;
                notifyListeners(l -> l.onDeviceStateChanged(known, state));
            }
        }

        @Override
        public void onPipeFromDevice(SimulatedPurifier purifier, final byte[] frame) {
            final XDevice known = mDevices.get(purifier.getMac());
            if (known != null && mConnected.contains(purifier.getMac()) && reachable(purifier.getMac()) != null) {
                notifyListeners(l -> l.onRecvPipeData(known, frame));
            }
        }

        @Override
        public void onEventNotify(final EventNotify eventNotify) {
            if (mStarted && mLoggedIn) {
                notifyListeners(l -> l.onEventNotify(eventNotify));
            }
        }
    };
}
