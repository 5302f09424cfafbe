// Stand-in for the XLink Wi-Fi SDK's data point: index, type, template fields and a boxed value
// (Boolean, Byte, Short, Integer, Float, String or byte[]). Byte encoding is big-endian.
package io.xlink.wifi.sdk.bean;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public class DataPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_BOOL = 1;
    public static final int TYPE_BYTE = 2;
    public static final int TYPE_SHORT = 3;
    public static final int TYPE_INT = 4;
    public static final int TYPE_FLOAT = 5;
    public static final int TYPE_STRING = 6;
    public static final int TYPE_BYTES = 7;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private int mIndex;
    private int mType;
    private int mMin;
    private int mMax;
    private String mName;
    private String mSymbol;
    private String mDescription;
    private Object mValue;

    public DataPoint(int index, int type) {
        mIndex = index;
        mType = type;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getMin() {
        return mMin;
    }

    public void setMin(int min) {
        mMin = min;
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        mMax = max;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getSymbol() {
        return mSymbol;
    }

    public void setSymbol(String symbol) {
        mSymbol = symbol;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    /** Byte, Short and Integer values widened as unsigned. */
    public Object getValueOfUnsigned() {
        if (mValue instanceof Byte) {
            return (Byte) mValue & 0xFF;
        } else if (mValue instanceof Short) {
            return (Short) mValue & 0xFFFF;
        } else if (mValue instanceof Integer) {
            return (Integer) mValue & 0xFFFFFFFFL;
        }
        return mValue;
    }

    public void setValueOfByte(byte value) {
        mValue = value;
    }

    public void setValueOfBool(boolean value) {
        mValue = value;
    }

    public void setValueOfShort(short value) {
        mValue = value;
    }

    public void setValueOfInt(int value) {
        mValue = value;
    }

    public void setValueOfFloat(float value) {
        mValue = value;
    }

    public void setValueOfString(String value) {
        mValue = value;
    }

    /** The value as sent on the wire, by its boxed class. */
    public byte[] getByteValue() {
        Object v = mValue;
        if (v instanceof Boolean) {
            return new byte[]{(byte) ((Boolean) v ? 1 : 0)};
        } else if (v instanceof Byte) {
            return new byte[]{(Byte) v};
        } else if (v instanceof Short) {
            return ByteBuffer.allocate(2).putShort((Short) v).array();
        } else if (v instanceof Integer) {
            return ByteBuffer.allocate(4).putInt((Integer) v).array();
        } else if (v instanceof Float) {
            return ByteBuffer.allocate(4).putFloat((Float) v).array();
        } else if (v instanceof String) {
            return ((String) v).getBytes(UTF8);
        } else if (v instanceof byte[]) {
            return ((byte[]) v).clone();
        }
        return new byte[0];
    }

    public static DataPoint parseDataPoint(int index, int type, byte[] data) {
        DataPoint dp = new DataPoint(index, type);
        ByteBuffer b = ByteBuffer.wrap(data);
        switch (type) {
            case TYPE_BOOL:
                dp.mValue = data.length > 0 && data[0] != 0;
                break;
            case TYPE_BYTE:
                dp.mValue = b.get();
                break;
            case TYPE_SHORT:
                dp.mValue = b.getShort();
                break;
            case TYPE_INT:
                dp.mValue = b.getInt();
                break;
            case TYPE_FLOAT:
                dp.mValue = b.getFloat();
                break;
            case TYPE_STRING:
                dp.mValue = new String(data, UTF8);
                break;
            default:
                dp.mValue = data.clone();
                break;
        }
        return dp;
    }

    @Override
    public String toString() {
        Object v = mValue instanceof byte[] ? Arrays.toString((byte[]) mValue) : mValue;
        return "DataPoint{index=" + mIndex + ", type=" + mType + ", value=" + v + "}";
    }
}
