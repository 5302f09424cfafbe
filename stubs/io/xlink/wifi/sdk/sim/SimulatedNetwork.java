// Stand-in for the XLink Wi-Fi SDK's LAN and cloud: the registry of simulated purifiers by MAC.
// The agent observes it; a cloud stand-in may add devices, vet logins, learn of subscriptions and
// push cloud notices (shares, property and subscription changes) through deliverEventNotify.
package io.xlink.wifi.sdk.sim;

import io.xlink.wifi.sdk.bean.DataPoint;
import io.xlink.wifi.sdk.bean.EventNotify;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimulatedNetwork {

    /** Implemented by the agent: what the devices and the cloud send towards the phone. */
    public interface Observer {
        void onPointsChanged(SimulatedPurifier purifier, List<DataPoint> points);

        void onOnlineChanged(SimulatedPurifier purifier);

        void onPipeFromDevice(SimulatedPurifier purifier, byte[] frame);

        void onEventNotify(EventNotify eventNotify);
    }

    /** Optional cloud side: vets agent logins and records subscriptions made through the agent. */
    public interface Cloud {
        boolean authorize(int appId, String authKey);

        void onSubscribe(int appId, String authKey, SimulatedPurifier purifier);
    }

    private static final SimulatedNetwork INSTANCE = new SimulatedNetwork();

    private final Map<String, SimulatedPurifier> mDevices = new ConcurrentHashMap<>();
    private volatile Observer mObserver;
    private volatile Cloud mCloud;

    public static SimulatedNetwork getInstance() {
        return INSTANCE;
    }

    public SimulatedPurifier add(SimulatedPurifier purifier) {
        mDevices.put(purifier.getMac(), purifier);
        return purifier;
    }

    public SimulatedPurifier get(String mac) {
        return mac == null ? null : mDevices.get(mac.replace(":", "").toUpperCase());
    }

    public SimulatedPurifier remove(String mac) {
        return mac == null ? null : mDevices.remove(mac.replace(":", "").toUpperCase());
    }

    public List<SimulatedPurifier> getAll() {
        return new ArrayList<>(mDevices.values());
    }

    public void clear() {
        mDevices.clear();
    }

    public void setObserver(Observer observer) {
        mObserver = observer;
    }

    public Cloud getCloud() {
        return mCloud;
    }

    public void setCloud(Cloud cloud) {
        mCloud = cloud;
    }

    /** A cloud notice: notifyData is the 2-byte big-endian JSON length, then the JSON. */
    public void deliverEventNotify(int messageType, String json) {
        byte[] body = json.getBytes(Charset.forName("UTF-8"));
        byte[] data = new byte[body.length + 2];
        data[0] = (byte) (body.length >> 8);
        data[1] = (byte) body.length;
        System.arraycopy(body, 0, data, 2, body.length);
        Observer observer = mObserver;
        if (observer != null) {
            observer.onEventNotify(new EventNotify(messageType, data));
        }
    }

    /** The device asks the phone for the time (pipe 0x20). */
    public void requestTime(String mac) {
        SimulatedPurifier purifier = get(mac);
        if (purifier != null) {
            pipeFromDevice(purifier, purifier.buildTimeRequest());
        }
    }

    void pointsChanged(SimulatedPurifier purifier, List<DataPoint> points) {
        Observer observer = mObserver;
        if (observer != null && !points.isEmpty() && mDevices.get(purifier.getMac()) == purifier) {
            observer.onPointsChanged(purifier, points);
        }
    }

    void onlineChanged(SimulatedPurifier purifier) {
        Observer observer = mObserver;
        if (observer != null && mDevices.get(purifier.getMac()) == purifier) {
            observer.onOnlineChanged(purifier);
        }
    }

    void pipeFromDevice(SimulatedPurifier purifier, byte[] frame) {
        Observer observer = mObserver;
        if (observer != null) {
            observer.onPipeFromDevice(purifier, frame);
        }
    }
}
