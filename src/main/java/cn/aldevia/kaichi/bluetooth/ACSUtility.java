package cn.aldevia.kaichi.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.legendmohe.rappid.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * BLE serial helper over Android's Bluetooth LE API. Each device is a "port": an LE scan
 * enumerates the ports, openPort connects the device's GATT, finds the serial service and turns on
 * notifications of its notify characteristic, writePort2 writes frames to the write
 * characteristic (one write at a time, the rest wait in a queue), and every notification is
 * handed on as a received package.
 *
 * The serial service is the common BLE UART pair: service 0000FFE0, and characteristic 0000FFE1
 * that both notifies and takes writes. A device must also let notifications of FFE1 be enabled;
 * its client configuration descriptor (0x2902) is written when the device has one.
 */
public class ACSUtility {
    private static final String TAG = "ACSUtility";

    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * The same characteristic carries both directions, so in onServicesDiscovered notify and
     * link.write are one characteristic object.
     */
    public static final UUID WRITE_UUID = NOTIFY_UUID;
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Scan length of enumAllPorts() without an argument, in seconds.
     */
    private static final float DEFAULT_ENUM_SECONDS = 10.0F;

    private Context mContext;
    private IACSUtilityCallback mCallback;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Posted work runs on the main thread: the ready notice, the scan timeout and endLink.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mScanning;
    private boolean mReceiverRegistered;
    /**
     * Ports seen in the current scan, and the open or opening links; both keyed by the address
     * without colons, upper case.
     */
    private Map<String, blePort> mFoundPorts = new HashMap<>();
    private Map<String, Link> mLinks = new HashMap<>();

    public ACSUtility(Context context, IACSUtilityCallback callback) {
        // The receiver is registered on this context, and close() unregisters it from the same
        // one.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mCallback = callback;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mContext.registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        mReceiverRegistered = true;
        // Reported after construction, so the creator already holds this instance when it is told.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isEnabled()) {
                    mCallback.utilReadyForUse();
                }
            }
        });
    }

    public boolean isEnabled() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public void enumAllPorts() {
        enumAllPorts(DEFAULT_ENUM_SECONDS);
    }

    /**
     * Scans for seconds, reporting didFoundPort once per new device and didLeScan for every
     * advertisement, then didFinishedEnumPorts.
     */
    public void enumAllPorts(float seconds) {
        // Restarting cancels the earlier timeout, so an interrupted scan never reports
        // didFinishedEnumPorts. Only the new one does.
        stopEnum();
        if (!isEnabled()) {
            mCallback.didFinishedEnumPorts();
            return;
        }
        // Clearing lets didFoundPort fire again for devices seen in an earlier scan.
        mFoundPorts.clear();
        // mScanning keeps startLeScan's result, so stopEnum only stops a scan that started. The
        // timeout is posted either way, so didFinishedEnumPorts still comes after a failed start.
        mScanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
        mHandler.postDelayed(mEnumTimeout, (long) (seconds * 1000));
    }

    public void stopEnum() {
        mHandler.removeCallbacks(mEnumTimeout);
        if (mScanning) {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * True while any port is open.
     */
    public boolean isConnect() {
        for (Link link : mLinks.values()) {
            if (link.open) {
                return true;
            }
        }
        return false;
    }

    /**
     * Connects the port's device; the result comes as didOpenPort.
     */
    public void openPort(blePort port) {
        String key = key(port._device.getAddress());
        // A link already held for this address is dropped and its gatt closed. findLink then
        // ignores any late callbacks from that gatt.
        Link old = mLinks.remove(key);
        if (old != null && old.gatt != null) {
            old.gatt.close();
        }
        Link link = new Link(port);
        mLinks.put(key, link);
        BluetoothGatt gatt = port._device.connectGatt(mContext, false, mGattCallback);
        // A callback can arrive before connectGatt returns, and findLink has then already stored
        // this gatt. Only fill it in if it is still empty.
        if (link.gatt == null) {
            link.gatt = gatt;
        }
    }

    /**
     * Disconnects the port; didClosePort follows when the device is gone.
     */
    public void closePort(String mac) {
        Link link = mLinks.get(key(mac));
        if (link != null && link.gatt != null) {
            // The link stays in mLinks until STATE_DISCONNECTED arrives, and endLink then reports
            // didClosePort.
            link.gatt.disconnect();
        }
    }

    /**
     * Disconnects and forgets the port at once, reporting didClosePort.
     */
    public void closePortAndRemove(String mac) {
        // Removing the link first means later callbacks for this gatt find no link, so
        // didClosePort is reported only here.
        Link link = mLinks.remove(key(mac));
        if (link != null) {
            if (link.gatt != null) {
                link.gatt.disconnect();
                link.gatt.close();
            }
            mCallback.didClosePort(link.port);
        }
    }

    /**
     * Ends all work for this device: stops the scan and closes its port.
     */
    public void closeACSUtility(String mac) {
        stopEnum();
        closePortAndRemove(mac);
    }

    /**
     * Writes one frame to the port's write characteristic; didPackageSended tells the result.
     */
    public void writePort2(String mac, byte[] data) {
        Link link = mLinks.get(key(mac));
        // A port counts as open only after the notification setup finishes. Writes before that
        // fail at once.
        if (link == null || !link.open) {
            LogUtil.e(TAG, "write to a closed port " + mac);
            mCallback.didPackageSended(false);
            return;
        }
        // writing is tested and set under the link's lock, so only one thread runs writeNext for a
        // link at a time. A frame added meanwhile just waits in the queue.
        synchronized (link) {
            link.queue.add(data);
            if (link.writing) {
                return;
            }
            link.writing = true;
        }
        writeNext(link);
    }

    /**
     * Closes every port, reporting didClosePort for each.
     */
    public void clearAllBatt() {
        // Iterate over a copy of the keys, because closePortAndRemove removes entries from the map
        // during the loop.
        for (String mac : new ArrayList<>(mLinks.keySet())) {
            closePortAndRemove(mac);
        }
    }

    public void close() {
        stopEnum();
        clearAllBatt();
        // The flag stops a second close() from unregistering again. unregisterReceiver throws for
        // a receiver that is not registered.
        if (mReceiverRegistered) {
            mReceiverRegistered = false;
            mContext.unregisterReceiver(mStateReceiver);
        }
    }

    private static String key(String mac) {
        // "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". A null address becomes "".
        return mac == null ? "" : mac.replace(":", "").toUpperCase();
    }

    private void writeNext(Link link) {
        while (true) {
            byte[] data;
            synchronized (link) {
                data = link.queue.poll();
                if (data == null) {
                    // writing is cleared under the same lock that writePort2 checks. A frame
                    // queued at the same moment is either polled here or starts a new writeNext.
                    link.writing = false;
                    return;
                }
            }
            link.write.setValue(data);
            if (link.gatt.writeCharacteristic(link.write)) {
                // the next frame goes out from onCharacteristicWrite
                return;
            }
            // A write the stack refuses gets no onCharacteristicWrite. The failure is reported
            // here and the next queued frame is tried.
            mCallback.didPackageSended(false);
        }
    }

    /**
     * Drops a link whose connection ended: an open port reports didClosePort, a port that never
     * opened reports didOpenPort(false).
     */
    private void endLink(Link link, BluetoothGatt gatt) {
        // Remove the link only if the map still holds this one, so a newer link that openPort made
        // for the address stays.
        if (mLinks.get(key(link.port._device.getAddress())) == link) {
            mLinks.remove(key(link.port._device.getAddress()));
        }
        gatt.close();
        if (link.open) {
            link.open = false;
            mCallback.didClosePort(link.port);
        } else {
            mCallback.didOpenPort(link.port, false);
        }
    }

    /**
     * The link this gatt belongs to, or null for a gatt that was replaced or closed.
     */
    private Link findLink(BluetoothGatt gatt) {
        Link link = mLinks.get(key(gatt.getDevice().getAddress()));
        // A null link.gatt means openPort has not stored its gatt yet. This gatt is then adopted.
        if (link == null || (link.gatt != null && link.gatt != gatt)) {
            return null;
        }
        link.gatt = gatt;
        return link;
    }

    private final Runnable mEnumTimeout = new Runnable() {
        @Override
        public void run() {
            stopEnum();
            mCallback.didFinishedEnumPorts();
        }
    };

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String key = key(device.getAddress());
            blePort port = mFoundPorts.get(key);
            if (port == null) {
                port = new blePort(device);
                mFoundPorts.put(key, port);
                mCallback.didFoundPort(port);
            }
            mCallback.didLeScan(port, scanRecord);
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Link link = findLink(gatt);
            if (link == null) {
                // A gatt without a link is closed once it disconnects, so its client slot is
                // released.
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gatt.close();
                }
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (!gatt.discoverServices()) {
                    gatt.disconnect();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                final Link ended = link;
                final BluetoothGatt endedGatt = gatt;
                // link state and the link map are only changed on the main thread
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        endLink(ended, endedGatt);
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Link link = findLink(gatt);
            if (link == null) {
                return;
            }
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
            link.write = service == null ? null : service.getCharacteristic(WRITE_UUID);
            // setCharacteristicNotification only enables delivery on this side. The device is
            // switched on by the descriptor write below.
            if (status != BluetoothGatt.GATT_SUCCESS || notify == null || link.write == null
                    || !gatt.setCharacteristicNotification(notify, true)) {
                LogUtil.e(TAG, "no serial service on " + gatt.getDevice().getAddress());
                gatt.disconnect();
                return;
            }
            BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG_UUID);
            // Without a client configuration descriptor, the port counts as open straight away.
            if (config == null) {
                portOpened(link);
            } else {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (!gatt.writeDescriptor(config)) {
                    gatt.disconnect();
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Link link = findLink(gatt);
            // Once the port is open, further descriptor writes are ignored.
            if (link == null || link.open) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                portOpened(link);
            } else {
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The result is reported before the link lookup, so it also comes for a gatt whose
            // link was dropped.
            mCallback.didPackageSended(status == BluetoothGatt.GATT_SUCCESS);
            Link link = findLink(gatt);
            if (link != null) {
                writeNext(link);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Link link = findLink(gatt);
            // Notifications from other characteristics are dropped.
            if (link != null && NOTIFY_UUID.equals(characteristic.getUuid())) {
                mCallback.didPackageReceived(link.port, characteristic.getValue());
            }
        }

        private void portOpened(Link link) {
            link.open = true;
            mCallback.didOpenPort(link.port, true);
        }
    };

    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ERROR is the value used when the intent has no state extra.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            mCallback.didBLEStateChanged(state);
            // utilReadyForUse comes every time the adapter turns on, as well as once after
            // construction if it is already on.
            if (state == BluetoothAdapter.STATE_ON) {
                mCallback.utilReadyForUse();
            }
        }
    };

    /**
     * One device's connection: its GATT, write characteristic and the frames waiting to be
     * written.
     */
    private static class Link {
        final blePort port;
        BluetoothGatt gatt;
        BluetoothGattCharacteristic write;
        boolean open;
        boolean writing;
        final LinkedList<byte[]> queue = new LinkedList<>();

        Link(blePort port) {
            this.port = port;
        }
    }

    /**
     * A device that can be opened as a serial port.
     */
    public static class blePort {
        public BluetoothDevice _device;

        /**
         * @param mac address with colons, such as "AA:BB:CC:DD:EE:FF"
         */
        public blePort(String mac) {
            // getRemoteDevice accepts only upper-case hex digits and throws
            // IllegalArgumentException otherwise.
            _device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac.toUpperCase());
        }

        blePort(BluetoothDevice device) {
            _device = device;
        }
    }

    public interface IACSUtilityCallback {
        void heartbeatDebug();

        void didPackageReceived(blePort port, byte[] receivedMsg);

        void didPackageSended(boolean isOK);

        void utilReadyForUse();

        void didFoundPort(blePort newPort);

        void didFinishedEnumPorts();

        void didOpenPort(blePort port, Boolean bIsOpened);

        void didClosePort(blePort port);

        void didLeScan(blePort port, byte[] advertisedData);

        void didBLEStateChanged(int newState);
    }
}
