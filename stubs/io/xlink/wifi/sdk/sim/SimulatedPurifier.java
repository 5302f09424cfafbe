// Stand-in for the XLink Wi-Fi SDK's far end: one simulated Wi-Fi purifier. It holds data points
// 0..12 (power, air quality, -, mode, speed, filter, HEPA usage, total usage, clean air today,
// six days, clean air, PM2.5, exceptions), keys, timers and clock, and answers pipe frames
// (head AA, cmd, addrType, len, seq, addr, data, XOR check, tail 55).
package io.xlink.wifi.sdk.sim;

import io.xlink.wifi.sdk.bean.DataPoint;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SimulatedPurifier {
    public static final int POINT_COUNT = 13;
    public static final int TIMER_LIMIT = 16;
    public static final short DEVICE_TYPE = 0x0480;

    private static final int B = DataPoint.TYPE_BYTE, S = DataPoint.TYPE_SHORT, I = DataPoint.TYPE_INT;
    private static final int[] TYPES = {B, B, B, B, B, B, B, I, S, DataPoint.TYPE_BYTES, I, S, S};
    private static final int[] ADDR_LEN = {0, 1, 2, 4, 6, 8, 16, -1};

    private final String mMac;
    private final int mDeviceId;
    private final String mProductId;
    private volatile String mName;
    private volatile int mAccessKey;
    private volatile int mSubKey;
    private volatile boolean mOnline = true;
    private volatile boolean mLan = true;
    private final short mFirmwareVersion = 10;
    private final Object[] mPoints = new Object[POINT_COUNT];
    private final Map<Integer, byte[]> mTimers = new TreeMap<>();
    private byte[] mTime;
    private int mDeviceSeq = 1;

    public SimulatedPurifier(String mac, int deviceId, String productId) {
        mMac = mac.replace(":", "").toUpperCase();
        mDeviceId = deviceId;
        mProductId = productId;
        mName = "Purifier-" + mMac.substring(Math.max(0, mMac.length() - 4));
        Object[] init = {(byte) 1, (byte) 1, (byte) 0, (byte) 0, (byte) 1, (byte) 20, (byte) 30, 1200,
                (short) 150, new byte[]{0, 120, 0, (byte) 140, 0, 90, 0, 110, 0, (byte) 160, 0, (byte) 130},
                52000, (short) 35, (short) 0};
        System.arraycopy(init, 0, mPoints, 0, POINT_COUNT);
    }

    public String getMac() {
        return mMac;
    }

    public int getDeviceId() {
        return mDeviceId;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getAccessKey() {
        return mAccessKey;
    }

    public void setAccessKey(int accessKey) {
        mAccessKey = accessKey;
    }

    /** The subscribe key handed out for the current access key (made on first ask). */
    public synchronized int getSubKey() {
        if (mSubKey == 0) {
            mSubKey = new SecureRandom().nextInt(900000000) + 100000000;
        }
        return mSubKey;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public void setOnline(boolean online) {
        mOnline = online;
        SimulatedNetwork.getInstance().onlineChanged(this);
    }

    /** True when the device is on the phone's LAN (reachable without the cloud). */
    public boolean isLan() {
        return mLan;
    }

    public void setLan(boolean lan) {
        mLan = lan;
    }

    public short getFirmwareVersion() {
        return mFirmwareVersion;
    }

    /** Pipe address, learned by the app from attribute 5. */
    public byte[] getAddress() {
        return new byte[]{(byte) (mDeviceId >> 8), (byte) mDeviceId};
    }

    public synchronized Object getPoint(int index) {
        Object v = mPoints[index];
        return v instanceof byte[] ? ((byte[]) v).clone() : v;
    }

    /** A change made on the device itself (sensor, buttons): pushed to the app. */
    public void setPoint(int index, Object value) {
        List<DataPoint> changed = applyDataPoints(point(index, value));
        SimulatedNetwork.getInstance().pointsChanged(this, changed);
    }

    public synchronized List<DataPoint> getDataPoints() {
        List<DataPoint> list = new ArrayList<>();
        for (int i = 0; i < POINT_COUNT; i++) {
            list.add(point(i, getPoint(i)).get(0));
        }
        return list;
    }

    /** Applies written points (converted to this device's types); returns copies of the new values. */
    public synchronized List<DataPoint> applyDataPoints(List<DataPoint> points) {
        List<DataPoint> applied = new ArrayList<>();
        for (DataPoint dp : points) {
            int i = dp.getIndex();
            Object v = i >= 0 && i < POINT_COUNT ? convert(TYPES[i], dp.getValue()) : null;
            if (v != null) {
                mPoints[i] = v;
                applied.addAll(point(i, getPoint(i)));
            }
        }
        return applied;
    }

    public synchronized List<byte[]> getTimers() {
        List<byte[]> list = new ArrayList<>();
        for (byte[] t : mTimers.values()) {
            list.add(t.clone());
        }
        return list;
    }

    /** Last 9-byte time block the app set (0x21) or sent back (0x20), or null. */
    public synchronized byte[] getTime() {
        return mTime == null ? null : mTime.clone();
    }

    /** The device asking the app for the time (unsolicited 0x20). */
    public synchronized byte[] buildTimeRequest() {
        return frame(0x20, false, getAddress(), 0x7000 + (mDeviceSeq++ & 0x0FFF), new byte[0]);
    }

    /** Answers one app frame; returns the reply frame, or null for none. */
    public synchronized byte[] handlePipe(byte[] f) {
        if (f == null || f.length < 9 || (f[0] & 0xFF) != 0xAA) {
            return null;
        }
        int type = f[1] & 0x7F;
        int addrLen = ADDR_LEN[(f[2] >> 5) & 0x07];
        int len = (f[3] & 0xFF) << 8 | (f[4] & 0xFF);
        int seq = (f[5] & 0xFF) << 8 | (f[6] & 0xFF);
        int dataLen = len - 2 - addrLen - 2;
        if (addrLen < 0 || dataLen < 0 || 5 + len > f.length || f[7 + addrLen + dataLen] != xor(f, 7 + addrLen + dataLen)) {
            return null;
        }
        byte[] addr = Arrays.copyOfRange(f, 7, 7 + addrLen);
        byte[] data = Arrays.copyOfRange(f, 7 + addrLen, 7 + addrLen + dataLen);
        byte[] reply;
        switch (type) {
            case 0x01:
                reply = attributes(data);
                break;
            case 0x02:
                reply = status();
                break;
            case 0x20:
            case 0x21:
                if (data.length >= 9) {
                    mTime = Arrays.copyOf(data, 9);
                }
                reply = type == 0x21 ? new byte[]{0} : null;
                break;
            case 0x30:
                reply = getTimer(data);
                break;
            case 0x31:
            case 0x32:
            case 0x33:
                reply = new byte[]{editTimer(type, data)};
                break;
            default:
                reply = null;
                break;
        }
        return reply == null ? null : frame(type, true, addr, seq, reply);
    }

    private byte[] attributes(byte[] codes) {
        ByteBuffer b = ByteBuffer.allocate(256);
        byte[][] values = {{0, 1}, mProductId.getBytes(Charset.forName("UTF-8")),
                ByteBuffer.allocate(2).putShort(DEVICE_TYPE).array(),
                ByteBuffer.allocate(2).putShort(mFirmwareVersion).array(),
                Arrays.copyOfRange(ByteBuffer.allocate(8).putLong(Long.parseLong(mMac, 16)).array(), 2, 8),
                getAddress(), mName.getBytes(Charset.forName("UTF-8"))};
        for (int code = 0; code < values.length; code++) {
            if (codes.length == 0 || indexOf(codes, code) >= 0) {
                b.put((byte) code).put((byte) values[code].length).put(values[code]);
            }
        }
        return Arrays.copyOf(b.array(), b.position());
    }

    private byte[] status() {
        ByteBuffer b = ByteBuffer.allocate(128);
        for (DataPoint dp : getDataPoints()) {
            if (dp.getIndex() != 2) {
                byte[] v = dp.getByteValue();
                b.put((byte) dp.getIndex()).put((byte) v.length).put(v);
            }
        }
        return Arrays.copyOf(b.array(), b.position());
    }

    private byte[] getTimer(byte[] data) {
        if (data.length == 0 || (data[0] & 0xFF) == 0xFF) {
            if (mTimers.isEmpty()) {
                return new byte[]{(byte) 0xFF};
            }
            byte[] ids = new byte[mTimers.size() + 1];
            ids[0] = (byte) mTimers.size();
            int i = 1;
            for (int id : mTimers.keySet()) {
                ids[i++] = (byte) id;
            }
            return ids;
        }
        byte[] timer = mTimers.get(data[0] & 0xFF);
        return timer != null ? timer.clone() : new byte[]{(byte) 0xFF};
    }

    /** 0 ok; create: 1 full, 2 exists, 3 fail; update/delete: 1 missing. */
    private byte editTimer(int type, byte[] data) {
        if (data.length == 0 || (type != 0x33 && (data.length < 7 || data.length < 7 + data[6]))) {
            return 3;
        }
        int id = data[0] & 0xFF;
        boolean exists = mTimers.containsKey(id);
        if (type == 0x31 && exists) {
            return 2;
        } else if (type == 0x31 && mTimers.size() >= TIMER_LIMIT) {
            return 1;
        } else if (type != 0x31 && !exists) {
            return 1;
        }
        if (type == 0x33) {
            mTimers.remove(id);
        } else {
            mTimers.put(id, Arrays.copyOf(data, 7 + data[6]));
        }
        return 0;
    }

    public static byte[] frame(int cmdType, boolean response, byte[] addr, int seq, byte[] data) {
        int addrType = Math.max(0, indexOf(ADDR_LEN, addr.length));
        int len = 2 + addr.length + data.length + 2;
        byte[] f = new byte[5 + len];
        f[0] = (byte) 0xAA;
        f[1] = (byte) ((response ? 0x80 : 0) | cmdType);
        f[2] = (byte) (addrType << 5);
        f[3] = (byte) (len >> 8);
        f[4] = (byte) len;
        f[5] = (byte) (seq >> 8);
        f[6] = (byte) seq;
        System.arraycopy(addr, 0, f, 7, addr.length);
        System.arraycopy(data, 0, f, 7 + addr.length, data.length);
        f[f.length - 2] = xor(f, f.length - 2);
        f[f.length - 1] = 0x55;
        return f;
    }

    private static byte xor(byte[] f, int end) {
        byte chk = 0;
        for (int i = 1; i < end; i++) {
            chk ^= f[i];
        }
        return chk;
    }

    private static int indexOf(byte[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    private static List<DataPoint> point(int index, Object value) {
        DataPoint dp = new DataPoint(index, index >= 0 && index < POINT_COUNT ? TYPES[index] : DataPoint.TYPE_BYTES);
        dp.setValue(value);
        List<DataPoint> list = new ArrayList<>();
        list.add(dp);
        return list;
    }

    private static Object convert(int type, Object v) {
        if (type == DataPoint.TYPE_BYTES) {
            return v instanceof byte[] ? ((byte[]) v).clone() : null;
        }
        long n;
        if (v instanceof Boolean) {
            n = (Boolean) v ? 1 : 0;
        } else if (v instanceof Number) {
            n = ((Number) v).longValue();
        } else {
            return null;
        }
        return type == DataPoint.TYPE_BYTE ? (Object) (byte) n : type == DataPoint.TYPE_SHORT ? (Object) (short) n : (Object) (int) n;
    }
}
