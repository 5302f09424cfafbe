/*
 * Wraps an existing DataPoint together with the device it came from. Every getter and setter
 * overridden here forwards to the wrapped point, so reads and writes act on that object. The
 * proxy's own inherited state, set from the wrapped index and type at construction, is used only
 * by members not overridden here.
 */
package cn.aldevia.common.datapoint;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.bean.DataPoint;

/**
 * Proxy for {@link DataPoint} with corresponding {@link XDevice}.<br/>
 * Used to track where this point belongs to.
 */
public class DataPointProxy extends DataPoint {

    private DataPoint mDataPoint;
    private XDevice mXDevice;

    public DataPointProxy(DataPoint dataPoint, XDevice xDevice) {
        // The superclass needs an index and a type; these copies are never updated later, because
        // setIndex and setType write to the wrapped point.
        super(dataPoint.getIndex(), dataPoint.getType());
        this.mDataPoint = dataPoint;

        mXDevice = xDevice;
    }

    public DataPoint getDataPoint() {
        return mDataPoint;
    }

    public XDevice getXDevice() {
        return mXDevice;
    }

    // DataPoint method

    @Override
    public boolean equals(Object o) {
        // Equality is decided by the wrapped point's equals against o, so a proxy compares as if
        // it were the point it wraps.
        return mDataPoint.equals(o);
    }

    @Override
    public String toString() {
        return mDataPoint.toString();
    }

    @Override
    public int getIndex() {
        return mDataPoint.getIndex();
    }

    @Override
    public Object getValue() {
        // Reads go to the wrapped point, so a value set on that point elsewhere shows up here
        // immediately.
        return mDataPoint.getValue();
    }

    @Override
    public Object getValueOfUnsigned() {
        return mDataPoint.getValueOfUnsigned();
    }

    @Override
    public String getDescription() {
        return mDataPoint.getDescription();
    }

    @Override
    public void setDescription(String description) {
        mDataPoint.setDescription(description);
    }

    @Override
    public void setIndex(int index) {
        mDataPoint.setIndex(index);
    }

    @Override
    public int getMax() {
        return mDataPoint.getMax();
    }

    @Override
    public void setMax(int max) {
        mDataPoint.setMax(max);
    }

    @Override
    public int getMin() {
        return mDataPoint.getMin();
    }

    @Override
    public void setMin(int min) {
        mDataPoint.setMin(min);
    }

    @Override
    public String getName() {
        return mDataPoint.getName();
    }

    @Override
    public void setName(String name) {
        mDataPoint.setName(name);
    }

    public static long getSerialVersionUID() {
        // Static forwarders hide DataPoint's statics rather than override them, and parseDataPoint
        // returns a plain DataPoint, not a proxy.
        return DataPoint.getSerialVersionUID();
    }

    @Override
    public String getSymbol() {
        return mDataPoint.getSymbol();
    }

    @Override
    public void setSymbol(String symbol) {
        mDataPoint.setSymbol(symbol);
    }

    @Override
    public void setType(int type) {
        mDataPoint.setType(type);
    }

    @Override
    public int getType() {
        return mDataPoint.getType();
    }

    public static DataPoint parseDataPoint(int index, int type, byte[] data) {
        return DataPoint.parseDataPoint(index, type, data);
    }

    @Override
    public byte[] getByteValue() {
        return mDataPoint.getByteValue();
    }

    @Override
    public void setValueOfByte(byte value) {
        mDataPoint.setValueOfByte(value);
    }

    @Override
    public void setValueOfBool(boolean value) {
        mDataPoint.setValueOfBool(value);
    }

    @Override
    public void setValueOfShort(short value) {
        mDataPoint.setValueOfShort(value);
    }

    @Override
    public void setValueOfInt(int value) {
        mDataPoint.setValueOfInt(value);
    }

    @Override
    public void setValueOfFloat(float value) {
        mDataPoint.setValueOfFloat(value);
    }

    @Override
    public void setValueOfString(String value) {
        mDataPoint.setValueOfString(value);
    }

    @Override
    public void setValue(Object value) {
        // The value lands on the wrapped object, so whoever holds that point, such as a
        // DataPointObserver storing it, sees the new value.
        mDataPoint.setValue(value);
    }
}
