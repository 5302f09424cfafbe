package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis: value range settings (minimum, headroom in percent) and
 * what of the axis is drawn.
 */
public class YAxis extends AxisBase {
    private boolean mDrawLimitLinesBehindData;
    private boolean mDrawTopYLabelEntry = true;
    private boolean mDrawZeroLine;
    private boolean mAxisMinSet;
    private float mAxisMinValue;
    private float mSpaceTop = 10f;

    public void setDrawLimitLinesBehindData(boolean enabled) {
        mDrawLimitLinesBehindData = enabled;
    }

    public boolean isDrawLimitLinesBehindDataEnabled() {
        return mDrawLimitLinesBehindData;
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
        mDrawTopYLabelEntry = enabled;
    }

    public boolean isDrawTopYLabelEntryEnabled() {
        return mDrawTopYLabelEntry;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }

    public void setAxisMinValue(float min) {
        mAxisMinSet = true;
        mAxisMinValue = min;
    }

    public boolean isAxisMinSet() {
        return mAxisMinSet;
    }

    public float getAxisMinValue() {
        return mAxisMinValue;
    }

    /** Headroom above the highest value, in percent of the value range. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public float getSpaceTop() {
        return mSpaceTop;
    }
}
