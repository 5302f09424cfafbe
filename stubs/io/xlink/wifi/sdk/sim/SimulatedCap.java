// Stand-in for a CAP purifier over Bluetooth LE (a device), on Robolectric's Bluetooth shadows
// (the host's part): it advertises while in range and answers the app's BLE frames.
package io.xlink.wifi.sdk.sim;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

import static org.robolectric.Shadows.shadowOf;

/**
 * A simulated CAP purifier on Robolectric's Bluetooth shadows. It advertises as "BLE Device" with
 * its product id as manufacturer data, accepts GATT connections with the serial service FFE0 /
 * characteristic FFE1, reads the app's frames ({@code A5 cmd len seq payload xor}) from the writes,
 * whole or cut into pieces, keeps its state and answers with notifications
 * ({@code 7B cmd len seq payload xor}). It reports its state when notifications are turned on,
 * then once a second while the app listens (connected with notifications on), and after each change
 * of power, fan or mode. While in range and not connected it advertises by itself twice a second,
 * as a switched-on CAP does.
 */
public class SimulatedCap {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID SERIAL = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice mDevice;
    private final String mProductId;

    // the device's state; mode is the device's code: 1 manual, 2 auto, 3 sleep
    public boolean power;
    public int speed;
    public int mode = 1;
    public int filter = 100;
    public int pmLevel = 2;
    int co2 = 600;
    public int runtime;
    public int airTotal;
    public int[] aqiHistory = new int[5];
    public int firmwareVersion = 1;
    public byte[] firmwareImage = new byte[0];
    boolean inRange = true;
    public boolean acceptsUpdate = true;

    private BluetoothGatt mGatt;
    private BluetoothGattCallback mApp;
    private BluetoothGattCharacteristic mSerial;
    private boolean mNotifying;
    private final ByteArrayOutputStream mInput = new ByteArrayOutputStream();
    private ByteArrayOutputStream mUpdate;
    private int mUpdateVersion;
    private int mUpdateSize;
    private int mNextSerial;
    private final Runnable mReporter = new Runnable() {
        @Override
        public void run() {
            if (isConnected()) {
                report();
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /** @param mac the Bluetooth address, such as "AA:BB:CC:DD:EE:01" */
    public SimulatedCap(String mac, String productId) {
        mProductId = productId;
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(mDevice).setName("BLE Device");
        shadowOf(mDevice).setGattConnectionInterceptor(this::onNewConnection);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (inRange) {
                    advertise();
                    mHandler.postDelayed(this, 500);
                }
            }
        });
    }

    /** One advertisement, heard by every LE scan that runs now; a connected CAP stays silent. */
    private void advertise() {
        if (!inRange || mGatt != null) {
            return;
        }
        byte[] record = new byte[2 + mProductId.length() / 2];
        record[0] = (byte) (record.length - 1);
        record[1] = (byte) 0xFF;
        for (int i = 0; i < mProductId.length() / 2; i++) {
            record[2 + i] = (byte) Integer.parseInt(mProductId.substring(2 * i, 2 * i + 2), 16);
        }
        for (BluetoothAdapter.LeScanCallback callback
                : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            // Every advertisement reaches each scan callback with a fixed signal strength of -50,
            // whereas a real LE scan reports the strength measured for each packet.
            callback.onLeScan(mDevice, -50, record);
        }
    }

    public String productId() {
        return mProductId;
    }

    /** The device reports its state on its own, as it does once a second while the app listens. */
    public void report() {
        reply(0x00, 0, status());
    }

    public boolean isConnected() {
        return mGatt != null && mNotifying;
    }

    /** The device goes out of range: the link drops. */
    public void leave() {
        inRange = false;
        if (mGatt != null) {
            final BluetoothGatt gatt = mGatt;
            mGatt = null;
            mNotifying = false;
            mApp.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    private void onNewConnection(final BluetoothGatt gatt) {
        final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(SERIAL,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        serial.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(serial);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(serial);
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && g == mGatt) {
                    mGatt = null;
                    mNotifying = false;
                }
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                boolean on = CLIENT_CONFIG.equals(d.getUuid())
                        && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(g, d, status);
                if (on && g == mGatt) {
                    mNotifying = true;
                    mHandler.removeCallbacks(mReporter);
                    mHandler.post(mReporter);
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final byte[] written = shadowOf(g).getLatestWrittenBytes();
                app.onCharacteristicWrite(g, c, status);
                if (g == mGatt) {
                    mHandler.post(() -> receive(written));
                }
            }
        });
        mHandler.post(() -> {
            if (inRange) {
                mGatt = gatt;
                mApp = app;
                mSerial = serial;
                mInput.reset();
                gatt.connect();
            } else {
                app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }

    private void receive(byte[] bytes) {
        mInput.write(bytes, 0, bytes.length);
        byte[] in = mInput.toByteArray();
        int start = 0;
        while (start < in.length) {
            if (in[start] != (byte) 0xA5) {
                start++;
                continue;
            }
            if (in.length - start < 3 || in.length - start < 3 + (in[start + 2] & 0xFF)) {
                break;
            }
            int total = 3 + (in[start + 2] & 0xFF);
            byte[] frame = Arrays.copyOfRange(in, start, start + total);
            start += total;
            if (xor(frame, 1, total - 1) == frame[total - 1]) {
                handle(frame);
            }
        }
        mInput.reset();
        mInput.write(in, start, in.length - start);
    }

    private void handle(byte[] f) {
        int cmd = f[1] & 0xFF;
        int seq = f[3] & 0xFF;
        byte[] p = Arrays.copyOfRange(f, 4, f.length - 1);
        switch (cmd) {
            case 0x00:
                reply(0x00, 0, status());
                break;
            case 0x01:
                power = p[0] != 0;
                reply(0x01, 0, 0);
                report();
                break;
            case 0x02:
                if (power && p[0] >= 0 && p[0] <= 2) {
                    speed = p[0];
                }
                reply(0x02, 0, power ? 0 : 1);
                report();
                break;
            case 0x03:
                if (power && p[0] >= 1 && p[0] <= 3) {
                    mode = p[0];
                }
                reply(0x03, 0, power ? 0 : 1);
                report();
                break;
            case 0x06:
                reply(0x06, 0, airTotal >>> 24, airTotal >>> 16, airTotal >>> 8, airTotal);
                break;
            case 0x08:
                reply(0x08, 0, runtime >>> 24, runtime >>> 16, runtime >>> 8, runtime);
                break;
            case 0x09:
                filter = 100;
                reply(0x09, 0, filter);
                break;
            case 0x10:
                int[] h = aqiHistory;
                reply(0x10, 0, h[0] >> 8, h[0], h[1] >> 8, h[1], h[2] >> 8, h[2], h[3] >> 8, h[3], h[4] >> 8, h[4]);
                break;
            case 0x0C:
                reply(0x0C, 0, firmwareVersion >> 8, firmwareVersion);
                break;
            case 0x0D:
                mUpdate = acceptsUpdate ? new ByteArrayOutputStream() : null;
                mUpdateVersion = (p[0] & 0xFF) << 8 | (p[1] & 0xFF);
                mUpdateSize = (p[2] & 0xFF) << 8 | (p[3] & 0xFF);
                mNextSerial = 0;
                reply(0x0D, 0, mUpdate != null ? 0 : 1);
                break;
            case 0x0E:
                if (mUpdate != null && seq == (mNextSerial & 0xFF)) {
                    mUpdate.write(p, 0, p.length);
                    mNextSerial++;
                }
                // a resent segment that was already taken is acknowledged again
                boolean ok = mUpdate != null && seq == ((mNextSerial - 1) & 0xFF);
                reply(0x0E, seq, ok ? 0 : 1);
                break;
            case 0x0F:
                boolean done = false;
                if (mUpdate != null) {
                    byte[] image = mUpdate.toByteArray();
                    CRC32 crc = new CRC32();
                    crc.update(image);
                    long sent = (p[0] & 0xFFL) << 24 | (p[1] & 0xFF) << 16 | (p[2] & 0xFF) << 8 | (p[3] & 0xFF);
                    done = sent == crc.getValue() && (image.length & 0xFFFF) == mUpdateSize;
                    if (done) {
                        firmwareImage = image;
                        firmwareVersion = mUpdateVersion;
                    }
                    mUpdate = null;
                }
                reply(0x0F, 0, done ? 0 : 1);
                break;
            default:
                break;
        }
    }

    private int[] status() {
        return new int[]{power ? 1 : 0, speed, mode, filter >> 8, filter, pmLevel, co2 >> 8, co2,
                runtime >>> 24, runtime >>> 16, runtime >>> 8, runtime, 0, 0};
    }

    private void reply(int cmd, int seq, int... payload) {
        if (mGatt == null || !mNotifying) {
            return;
        }
        byte[] f = new byte[5 + payload.length];
        f[0] = 0x7B;
        f[1] = (byte) cmd;
        f[2] = (byte) (payload.length + 2);
        f[3] = (byte) seq;
        for (int i = 0; i < payload.length; i++) {
            f[4 + i] = (byte) payload[i];
        }
        f[f.length - 1] = xor(f, 1, f.length - 1);
        mSerial.setValue(f);
        // The notification is delivered at once on the main looper's thread, inside the handler
        // step that took the write, whereas Android calls BluetoothGattCallback on a binder thread
        // unless a handler was given when connecting.
        mApp.onCharacteristicChanged(mGatt, mSerial);
    }

    private static byte xor(byte[] b, int from, int to) {
        byte x = 0;
        for (int i = from; i < to; i++) {
            x ^= b[i];
        }
        return x;
    }
}
