/*
 * Wraps a generic Device and adds the status values of an air filter. Identity, connection and key
 * data are delegated to the wrapped mDevice through overrides, while power, mode, speed, filter,
 * usage, clean-air, PM2.5 and exception values live in this object and are filled by setters.
 * Several getters turn those raw bytes into derived levels, string lists and a seven-value series.
 * The object crosses process boundaries as a Parcelable, so writeToParcel and the Parcel
 * constructor must handle the same fields in the same order.
 */
package cn.aldevia.kaichi.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.aldevia.kaichi.R;

import com.legendmohe.rappid.util.ByteUtil;

import io.xlink.wifi.sdk.XDevice;

import java.util.ArrayList;
import java.util.List;

public class AirFilterDevice extends Device implements PowerableDevice, Parcelable {
    public static final byte MODE_NONE = 0;
    public static final byte MODE_USER = 1;

    public static final byte MODE_AUTO = 2;
    public static final byte MODE_SLEEP = 3;

    public static final byte FAN_SPEED_LEVEL1_VALUE = 0x01;
    public static final byte FAN_SPEED_LEVEL2_VALUE = 0x02;
    public static final byte FAN_SPEED_LEVEL3_VALUE = 0x03;

    public static final int FAN_SPEED_OFF = 0;
    public static final int FAN_SPEED_LEVEL1 = FAN_SPEED_OFF + 1;
    public static final int FAN_SPEED_LEVEL2 = FAN_SPEED_OFF + 2;
    public static final int FAN_SPEED_LEVEL3 = FAN_SPEED_OFF + 3;

    public static final int REPLACE_FILTER_NOT_NEEDED = 0;
    public static final int REPLACE_FILTER_NEEDED = 1;
    public static final int REPLACE_FILTER_EXPIRED = 2;

    public static final int AIR_QUALITY_BAD = 0x00;
    public static final int AIR_QUALITY_NORMAL = 0x01;
    public static final int AIR_QUALITY_GOOD = 0x02;

    public static final int EXCEPTION_PRACTIAL_SENSOR = 0;
    public static final int EXCEPTION_SMELL_SENSOR = 1;
    public static final int EXCEPTION_MONTOR = 2;
    public static final int EXCEPTION_DOOR_OPEN = 3;
    public static final int EXCEPTION_CHANGE_FILTER = 4;
    public static final int EXCEPTION_LOST_CONNECTION = 5;

    /**
     * Indexed by the EXCEPTION_* constants: entry i is the string for bit i of the exception list,
     * so the order here must match those values 0 to 5.
     */
    public static final int[] EXCEPTION_STRING_RES= {R.string.device_exception_partical_sensor,
            R.string.device_exception_smell_sensor,R.string.device_exception_montor,
            R.string.device_exception_door_open,R.string.device_exception_change_filter,
            R.string.device_exception_lost_connection};

    /**
     * Holds the shared identity and connection state; the overridden accessors read and write it
     * instead of the inherited fields.
     */
    private final Device mDevice;

    /**
     * Starts at 0, which is PowerableDevice.POWER_OFF.
     */
    private byte mPower = 0;
    private byte mAirQuality;
    private byte mMode;
    private byte mSpeed;
    private byte mFilterStatus;

    private byte mHEPAUsageTime;
    private long mTotalUsageTime;

    private short mCleanAirToday;
    /**
     * Raw byte pairs for six earlier days; getAverageAirQuality reads up to 12 bytes from it.
     */
    private byte[] mCleanAirSixday;
    private long mCleanAir;

    private short mPM25;

    private short mExceptionList;

    /**
     * Byte codes named after the status fields; the sequence skips 0x02.
     */
    public static final class FeatureCode {
        public static final byte D_FEATURE_POWER = 0x00;
        public static final byte D_FEATURE_INDOOR_AIR_QUALITY = 0x01;
        public static final byte D_FEATURE_MODE = 0x03;
        public static final byte D_FEATURE_SPEED = 0x04;
        public static final byte D_FEATURE_FILTER_STATUS = 0x05;
        public static final byte D_FEATURE_HEPA_USAGE_TIME = 0x06;
        public static final byte D_FEATURE_TOTAL_USAGE_TIME = 0x07;
        public static final byte D_FEATURE_CLEAN_AIR_TODAY = 0x08;
        public static final byte D_FEATURE_CLEAN_AIR_SIXDAYS = 0x09;
        public static final byte D_FEATURE_CLEAN_AIR = 0x0A;
        public static final byte D_FEATURE_PM25 = 0x0B;
        public static final byte D_FEATURE_EXCEPTION_LIST = 0x0C;
    }

    public AirFilterDevice(Device device) {
        // Passes the wrapped device's XDevice to the superclass too, so inherited members that
        // read the superclass field directly, such as getProductID, see the same XDevice.
        super(device.getXDevice());
        mDevice = device;
    }

    @Override
    public XDevice getXDevice() {
        return mDevice.getXDevice();
    }

    @Override
    public void setXDevice(XDevice xdevice) {
        mDevice.setXDevice(xdevice);
    }

    @Override
    public void setPassword(String password) {
        mDevice.setPassword(password);
    }

    @Override
    public String getPassword() {
        return mDevice.getPassword();
    }

    @Override
    public void setState(State state) {
        mDevice.setState(state);
    }

    @Override
    public State getState() {
        return mDevice.getState();
    }

    @Override
    public void setDeviceType(short deviceType) {
        mDevice.setDeviceType(deviceType);
    }

    @Override
    public short getDeviceType() {
        return mDevice.getDeviceType();
    }

    @Override
    public byte[] getAddress() {
        return mDevice.getAddress();
    }

    @Override
    public void setAddress(byte[] address) {
        mDevice.setAddress(address);
    }

    @Override
    public short getProtocolVersion() {
        return mDevice.getProtocolVersion();
    }

    @Override
    public void setProtocolVersion(short protocolVersion) {
        mDevice.setProtocolVersion(protocolVersion);
    }

    @Override
    public short getFirmwareVersion() {
        return mDevice.getFirmwareVersion();
    }

    @Override
    public void setFirmwareVersion(short firmwareVersion) {
        mDevice.setFirmwareVersion(firmwareVersion);
    }

    @Override
    public String getName() {
        return mDevice.getName();
    }

    @Override
    public void setName(String name) {
        mDevice.setName(name);
    }

    @Override
    public void setDataPointValue(String dataPointValue) {
        mDevice.setDataPointValue(dataPointValue);
    }

    @Override
    public String getDataPointValue() {
        return mDevice.getDataPointValue();
    }

    @Override
    public String getCustomName() {
        return mDevice.getCustomName();
    }

    @Override
    public void setCustomName(String customName) {
        mDevice.setCustomName(customName);
    }

    @Override
    public boolean isConnected() {
        return mDevice.isConnected();
    }

    @Override
    public void setConnected(boolean connected) {
        mDevice.setConnected(connected);
    }

    public byte getPower() {
        return mPower;
    }

    public void setPower(byte power) {
        this.mPower = power;
    }

    public byte getAirQuality() {
        return mAirQuality;
    }

    public void setAirQuality(byte airQuality) {
        this.mAirQuality = airQuality;
    }

    @Override
    public int getRole() {
        return mDevice.getRole();
    }

    @Override
    public void setRole(int role) {
        mDevice.setRole(role);
    }

    public byte getMode() {
        return mMode;
    }

    public void setMode(byte mode) {
        this.mMode = mode;
    }

    public byte getSpeed() {
        return mSpeed;
    }

    public void setSpeed(byte speed) {
        this.mSpeed = speed;
    }

    /**
     * Maps a level 1 to 3 to the byte value of the same number; any other level, FAN_SPEED_OFF
     * included, yields 0. For example, getSpeedValue(2) returns 0x02 and getSpeedValue(7) returns
     * 0.
     */
    public static byte getSpeedValue(int speedLevel) {
        byte speedVal = FAN_SPEED_OFF;
        switch (speedLevel) {
            case FAN_SPEED_LEVEL1: {
                speedVal = FAN_SPEED_LEVEL1_VALUE;
                break;
            }
            case FAN_SPEED_LEVEL2: {
                speedVal = FAN_SPEED_LEVEL2_VALUE;
                break;
            }
            case FAN_SPEED_LEVEL3: {
                speedVal = FAN_SPEED_LEVEL3_VALUE;
                break;
            }
        }
        return speedVal;
    }

    /**
     * Reads mSpeed as unsigned: 0 is off, 1 and 2 map to levels 1 and 2, and every value from 3 to
     * 255 collapses to level 3, so a raw byte of -1 (255 unsigned) reports level 3.
     */
    public int getSpeedLevel() {
        int speed = FAN_SPEED_OFF;
        if ((mSpeed & 0xff) == 0) {
            speed = FAN_SPEED_OFF;
        } else if ((mSpeed & 0xff) <= 1) {
            speed = FAN_SPEED_LEVEL1;
        } else if ((mSpeed & 0xff) <= 2) {
            speed = FAN_SPEED_LEVEL2;
        } else {
            speed = FAN_SPEED_LEVEL3;
        }
        return speed;
    }

    public byte getFilterStatus() {
        return mFilterStatus;
    }

    public void setFilterStatus(byte replace_filter) {
        this.mFilterStatus = replace_filter;
    }

    /**
     * Buckets the unsigned filter status: 0 to 85 gives 0, 86 to 99 gives 1, and 100 to 255 gives
     * 2, the same numbers as the REPLACE_FILTER_* constants. For example, a status of 90 returns
     * 1.
     */
    public int getFilterLevel() {
        if ((getFilterStatus() & 0xff) <= 85) {
            return 0;
        } else if ((getFilterStatus() & 0xff) <= 99) {
            return 1;
        } else {
            return 2;
        }
    }

    public short getExceptionList() {
        return mExceptionList;
    }

    /**
     * Tests bits 0 to 5 of mExceptionList and adds the string for each set bit in bit order;
     * higher bits are ignored. For example, 0x0009 sets bits 0 and 3 and yields the strings at
     * EXCEPTION_STRING_RES[0] and [3]. The list is empty when none of those bits is set.
     */
    public List<String> getExceptionResList(Context context) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < EXCEPTION_STRING_RES.length; i++) {
            if (((mExceptionList >>> i) & 1) == 1) {
                result.add(context.getString(EXCEPTION_STRING_RES[i]));
            }
        }
        return result;
    }

    public void setExceptionList(short exceptionList) {
        this.mExceptionList = exceptionList;
    }

    public byte getHEPAUsageTime() {
        return mHEPAUsageTime;
    }

    public void setHEPAUsageTime(byte HEPAUsageTime) {
        this.mHEPAUsageTime = HEPAUsageTime;
    }

    public long getTotalUsageTime() {
        return mTotalUsageTime;
    }

    public void setTotalUsageTime(long totalUsageTime) {
        this.mTotalUsageTime = totalUsageTime;
    }

    public short getCleanAirToday() {
        return mCleanAirToday;
    }

    public void setCleanAirToday(short cleanAirToday) {
        this.mCleanAirToday = cleanAirToday;
    }

    public byte[] getCleanAirSixday() {
        return mCleanAirSixday;
    }

    public void setCleanAirSixday(byte[] cleanAirSixday) {
        this.mCleanAirSixday = cleanAirSixday;
    }

    /**
     * Builds seven values: slot 6 holds today's count as stored, and slots 5 down to 0 take
     * successive byte pairs from mCleanAirSixday, so bytes 0 and 1 fill slot 5 and bytes 10 and 11
     * fill slot 0. A missing array or one too short for a pair leaves those slots at 0; a 4-byte
     * array fills slots 5 and 4 only.
     */
    public int[] getAverageAirQuality() {
        int[] result = new int[1 + 6];
        result[6] = mCleanAirToday;
        for (int i = 5, idx = 0; i >= 0; i--, idx += 2) {
            // The length check compares against idx+2, so both bytes at idx and idx+1 exist
            // past this guard.
            if (mCleanAirSixday == null || mCleanAirSixday.length < idx+2) {
                result[i] = 0;
                continue;
            }

            int clean = ByteUtil.byteToUnsignedShort(mCleanAirSixday[idx], mCleanAirSixday[idx+1]);
            // A pair that combines to 0xFFFF (65535) is reported as 0 rather than as a count.
            if ((clean & 0xffff) == 0xffff) {
                clean = 0;
            }
            result[i] = clean;
        }
        return result;
    }

    public long getCleanAir() {
        return mCleanAir;
    }

    public void setCleanAir(long cleanAir) {
        this.mCleanAir = cleanAir;
    }

    public short getPM25() {
        return mPM25;
    }

    public void setPM25(short PM25) {
        this.mPM25 = PM25;
    }

    /**
     * Widens the byte, so stored 0 and 1 come back as POWER_OFF and POWER_ON.
     */
    @Override
    public int getPowerState() {
        return mPower;
    }

    @Override
    public void setPowerState(int powerState) {
        // Narrows to a byte; only the low 8 bits of powerState are kept.
        setPower((byte)powerState);
    }

    /**
     * Runs Device's no-arg constructor, so the inherited fields stay unset and only the overridden
     * accessors see the restored mDevice. Reads must follow the order of writeToParcel exactly.
     */
    protected AirFilterDevice(Parcel in) {
        mDevice = (Device) in.readSerializable();
        this.mPower = in.readByte();
        this.mAirQuality = in.readByte();
        this.mMode = in.readByte();
        this.mSpeed = in.readByte();
        this.mFilterStatus = in.readByte();
        this.mHEPAUsageTime = in.readByte();
        this.mTotalUsageTime = in.readLong();
        // Shorts travel as ints and are cast back; since each int came from a short, the cast
        // restores the original value.
        this.mCleanAirToday = (short) in.readInt();
        // createByteArray returns null for an array written as null, so a missing six-day series
        // round-trips as null.
        this.mCleanAirSixday = in.createByteArray();
        this.mCleanAir = in.readLong();
        this.mPM25 = (short) in.readInt();
        this.mExceptionList = (short) in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mDevice goes through Java serialization, which also serializes the XDevice it
        // references.
        dest.writeSerializable(mDevice);
        dest.writeByte(this.mPower);
        dest.writeByte(this.mAirQuality);
        dest.writeByte(this.mMode);
        dest.writeByte(this.mSpeed);
        dest.writeByte(this.mFilterStatus);
        dest.writeByte(this.mHEPAUsageTime);
        dest.writeLong(this.mTotalUsageTime);
        dest.writeInt(this.mCleanAirToday);
        dest.writeByteArray(this.mCleanAirSixday);
        dest.writeLong(this.mCleanAir);
        dest.writeInt(this.mPM25);
        dest.writeInt(this.mExceptionList);
    }

    /**
     * Parcelable factory the platform calls to rebuild instances through the Parcel constructor.
     */
    public static final Creator<AirFilterDevice> CREATOR = new Creator<AirFilterDevice>() {
        @Override
        public AirFilterDevice createFromParcel(Parcel source) {
            return new AirFilterDevice(source);
        }

        @Override
        public AirFilterDevice[] newArray(int size) {
            return new AirFilterDevice[size];
        }
    };
}
