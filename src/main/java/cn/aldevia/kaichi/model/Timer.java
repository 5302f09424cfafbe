/*
 * Holds one device timer record as fields plus a raw date payload, parsed from and written back to
 * a wire layout of id, action id, two fixed bytes, enabled flag, type, payload length and payload.
 * The type picks the payload layout: for 0x01 and 0x03, byte 0 is a weekday bit mask and bytes 1
 * and 2 are hour and minute; for 0x02, bytes 0 and 1 are a big-endian year, then month, day, hour
 * and minute. The date setters write into mDateData in place, so a payload of the right length
 * must already be set before calling them. isConflictWith builds on these getters to decide
 * whether two timers fire at the same moment.
 */
package cn.aldevia.kaichi.model;

import com.legendmohe.rappid.helper.BufferWriter;
import com.legendmohe.rappid.util.ByteUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定时器设定模型
 */

public class Timer implements Serializable, Cloneable{

    /**
     * Maps each single-bit mask of payload byte 0 to its weekday, from bit 0 (Sunday) to bit 6
     * (Saturday); bit 7 has no entry.
     */
    private static final Map<Byte, WeekDay> sWeekDaysMap = new HashMap<>();

    static {
        sWeekDaysMap.put((byte) 0x01, WeekDay.SUN);
        sWeekDaysMap.put((byte) 0x02, WeekDay.MON);
        sWeekDaysMap.put((byte) 0x04, WeekDay.TUE);
        sWeekDaysMap.put((byte) 0x08, WeekDay.WED);
        sWeekDaysMap.put((byte) 0x10, WeekDay.THU);
        sWeekDaysMap.put((byte) 0x20, WeekDay.FRI);
        sWeekDaysMap.put((byte) 0x40, WeekDay.SAT);
    }

    /**
     * 标识位，索引值。共 256 个索引, 0-255用于唯一标识定时器。
     */
    private byte mId;

    /**
     * 动作 ID 号，代表不同控制值。
     */
    private byte mActionId;

    /**
     * 是否启用当前定时执行动作，false = 禁用，true = 启用
     */
    private boolean mEnabled;

    /**
     * 定时器类型，决定 mDateData 中各字节的含义
     */
    private byte mType;

    /**
     * 时间日期数据负载
     */
    private byte[] mDateData;

    public Timer() {
    }

    /**
     * Reads the header at fixed offsets and skips bytes 2 and 3; any nonzero byte 4 counts as
     * enabled, and byte 6 gives how many payload bytes to copy from offset 7.
     */
    public Timer(byte[] data) {
        this.mId = data[0];
        this.mActionId = data[1];
        this.mEnabled = data[4] == 0 ? false : true;
        this.mType = data[5];
        byte dateDataLen = data[6];
        this.mDateData = ByteUtil.copyByteArray(data, 7, dateDataLen);
    }

    /**
     * Keeps the given payload array itself, so later changes to that array show up in this timer.
     */
    public Timer(byte id,
                 byte actionId,
                 boolean enable,
                 byte timerType,
                 byte[] dateData) {
        mId = id;
        mActionId = actionId;
        mEnabled = enable;
        mType = timerType;
        mDateData = dateData;
    }

    @Override
    public Timer clone() {
        Timer newTimer = new Timer();
        newTimer.setId(this.mId);
        newTimer.setActionId(mActionId);
        newTimer.setEnabled(mEnabled);
        newTimer.setType(mType);
        // Copies the payload so date setters on the clone leave this timer's bytes untouched; a
        // null payload throws here.
        byte[] copyData = new byte[mDateData.length];
        System.arraycopy(mDateData, 0, copyData, 0, mDateData.length);
        newTimer.setDateData(copyData);
        return newTimer;
    }

    public byte[] toBytes() {
        // Seven header bytes plus the payload, in the same order the byte-array constructor reads,
        // so the output parses back into the same fields.
        BufferWriter bufferWritter = new BufferWriter(
                7 + mDateData.length);
        bufferWritter.writeByte(mId);
        bufferWritter.writeByte(mActionId);// Action id
        bufferWritter.writeByte((byte) (0x00)); // value（预留）
        bufferWritter.writeByte(0x01); // value
        bufferWritter.writeByte(mEnabled ? 0x01 : 0x00); // value
        bufferWritter.writeByte(mType);
        bufferWritter.writeByte(mDateData.length);
        bufferWritter.writeBytes(mDateData);
        return bufferWritter.toBytes();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on the id alone, so two timers with the same id but different settings
        // are equal, matching hashCode.
        if (obj instanceof Timer) {
            return this.mId == ((Timer) obj).mId;
        } else {
            // Object's equals is identity, so any non-Timer argument compares unequal.
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Ids above 127 are negative because the byte is sign-extended.
        return this.mId;
    }

    /* ================================ 以下是作为模型，一些便捷的 get/set 方法 ====================================== */

    public boolean isEnabled() {
        return mEnabled;
    }

    public byte getType() {
        return mType;
    }

    public byte[] getDateData() {
        return mDateData;
    }

    public byte getId() {
        return mId;
    }

    public byte getActionId() {
        return mActionId;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setType(byte type) {
        mType = type;
    }

    public void setDateData(byte[] dateData) {
        mDateData = dateData;
    }

    public void setId(byte id) {
        mId = id;
    }

    public void setActionId(byte actionId) {
        mActionId = actionId;
    }

    /**
     * 获取启用的星期日天数。
     */
    public List<WeekDay> getEnableWeekDays() {
        // Returns null rather than an empty list when the payload is absent or shorter than 3
        // bytes, so callers must check for it.
        if (mDateData == null || mDateData.length < 3) {
            // TODO: 这里暂时有个 bug。。除了星期时间数据其他的正常数据不止是 3 个字节。。
            return null;
        }

        List<WeekDay> enableWeekDaysList = new ArrayList<>();

        byte weekByte = mDateData[0];
        for (int i = 0; i < 7; i++) {
            // Walks bits 0 to 6 in order, so the list comes out Sunday first; for example a mask
            // of 0x41 gives SUN then SAT.
            byte weekday = (byte) (0x01 << i);
            if ((weekday & weekByte) != 0) {
                enableWeekDaysList.add(sWeekDaysMap.get(weekday));
            }
        }

        return enableWeekDaysList;
    }

    /***
     * 修改触发定时器的星期日设置。但仅仅修改位于 mDateData 中的记录。
     */
    public void setWeekDayEnable(WeekDay enableWeekDay, boolean enable) {
        // Finds the map key whose weekday matches, then sets or clears only that bit in payload
        // byte 0; for example clearing WED (0x08) from 0x3E leaves 0x36.
        for (byte key : sWeekDaysMap.keySet()) {
            if (enableWeekDay.equals(sWeekDaysMap.get(key))) {
                if (enable) {
                    mDateData[0] |= key;
                } else {
                    mDateData[0] &= (~key);
                }
                break;
            }
        }
    }

    /***
     * 修改定时器触发时间的小时位。但仅仅修改位于 mDateData 中的记录。
     */
    public void setHour(int hour) {
        // Types 0x01 and 0x03 keep the hour at index 1, type 0x02 at index 4; any other type
        // leaves the payload unchanged.
        switch (mType) {
            case 0x01:
            case 0x03:
                mDateData[1] = (byte)hour;
                break;

            case 0x02:
                mDateData[4] = (byte)hour;
                break;
        }
    }

    public int getHour() {
        // Gives -1 when the payload is missing, shorter than 3 bytes, or of an unknown type.
        if (mDateData == null || mDateData.length < 3) {
            return -1;
        }
        switch (mType) {
            case 0x01:
            case 0x03:
                return (int)mDateData[1];

            case 0x02:
                return (int)mDateData[4];
        }
        return -1;
    }

    /***
     * 修改定时器触发时间的分钟位。但仅仅修改位于 mDateData 中的记录。
     */
    public void setMinute(int minute) {
        switch (mType) {
            case 0x01:
            case 0x03:
                mDateData[2] = (byte)minute;
                break;

            case 0x02:
                mDateData[5] = (byte)minute;
                break;
        }
    }

    public int getMinute() {
        if (mDateData == null || mDateData.length < 3) {
            return -1;
        }
        switch (mType) {
            case 0x01:
            case 0x03:
                return (int)mDateData[2];

            case 0x02:
                return (int)mDateData[5];
        }
        return -1;
    }

    /***
     * 修改定时器触发时间的年份位。但仅仅修改位于 mDateData 中的记录。
     */
    public void setYear(int year) {
        switch (mType) {
            case 0x02:
                // Splits the year into high and low bytes; 1000 is 0x03E8, stored as 0x03 and
                // 0xE8.
                mDateData[0] = (byte) (year >>> 8);
                mDateData[1] = (byte) (year);
                break;
        }
    }

    public int getYear() {
        // Year, month and day need a payload of exactly 6 bytes, the one-shot layout, and return
        // -1 otherwise.
        if (mDateData == null || mDateData.length != 6) {
            return -1;
        }
        switch (mType) {
            case 0x02:
                // Masking each byte with 0xFF undoes sign extension: 0xE8 reads as -24 but becomes
                // 232, so 3 << 8 | 232 gives back 1000.
                return (mDateData[0] & 0xFF) << 8 | (mDateData[1] & 0xFF);
        }
        return -1;
    }

    /***
     * 修改定时器触发时间的月份位。但仅仅修改位于 mDateData 中的记录。
     */
    public void setMonth(int month) {
        switch (mType) {
            case 0x02:
                mDateData[2] = (byte)month;
                break;
        }
    }

    public int getMonth() {
        if (mDateData == null || mDateData.length != 6) {
            return -1;
        }
        switch (mType) {
            case 0x02:
                return (int)mDateData[2];
        }
        return -1;
    }

    /***
     * 修改定时器触发时间的天位。但仅仅修改位于 mDateData 中的记录。
     */
    public void setDay(int day) {
        switch (mType) {
            case 0x02:
                mDateData[3] = (byte)day;
                break;
        }
    }

    public int getDay() {
        if (mDateData == null || mDateData.length != 6) {
            return -1;
        }
        switch (mType) {
            case 0x02:
                return (int)mDateData[3];
        }
        return -1;
    }

    /***
     * 判断两个 Timer 触发时间是否相同。
     */
    public boolean isConflictWith(Timer otherTimer) {
        // Only the other timer's enabled flag is checked; a disabled timer passed in never
        // conflicts, whatever this timer's state.
        boolean result = false;
        if (!otherTimer.isEnabled()){
            return false;
        }

        if (otherTimer.getActionId() == getActionId()) { // 不需要对比同一动作的定时器
            return false;
        }

        // Packs this timer's type into the high nibble and the other's into the low one, so types
        // 2 and 2 give 0x22 and 1 with 3 gives 0x13; mixed one-shot and repeating pairs match no
        // case and stay false.
        switch ((this.getType() << 4 | otherTimer.getType())) {
            // == 一次性定时器 ==
            case 0x22:
                result = this.getYear() == otherTimer.getYear()
                        && this.getMonth() == otherTimer.getMonth()
                        && this.getDay() == otherTimer.getDay()
                        && this.getHour() == otherTimer.getHour()
                        && this.getMinute() == otherTimer.getMinute();
                break;
            // == 重复性定时器 ==
            case 0x11: // 0x01 | 0x01
            case 0x13: // 0x01 | 0x03
            case 0x31: // 0x03 | 0x01
            case 0x33: // 0x03 | 0x03
                // Repeating timers clash only when their weekday masks share a bit and the times
                // match; 0x3E against 0x41 shares no bit, so they never clash.
                result = (this.getDateData()[0] & otherTimer.getDateData()[0]) != 0 // 判断是否有相同的重复日
                        && this.getHour() == otherTimer.getHour()    // 小时相同
                        && this.getMinute() == otherTimer.getMinute();   // 分钟相同
                break;
        }

        return result;
    }

    @Override
    public String toString() {
        return "Timer{" +
                "mEnabled=" + mEnabled +
                ", mType=" + mType +
                ", mDateData=" + Arrays.toString(mDateData) +
                ", mId=" + mId +
                ", mActionId=" + mActionId +
                '}';
    }

    /**
     * Declared in the same order as the bits in sWeekDaysMap.
     */
    public enum WeekDay {
        SUN,
        MON,
        TUE,
        WED,
        THU,
        FRI,
        SAT,
    }
}
