package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's Entry (x-index API): one value at one x index of the chart.
 */
public class Entry {
    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
