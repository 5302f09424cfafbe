/*
 * Keeps the x labels as an array, which the library returns as a list, and starts with at most one
 * data set, with no add or remove methods.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's ChartData (x-index API): the x labels and the data sets of a
 * chart.
 */
public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final String[] mXVals;
    private final List<T> mDataSets = new ArrayList<>();

    public ChartData(String[] xVals, T dataSet) {
        mXVals = xVals == null ? new String[0] : xVals;
        if (dataSet != null) {
            mDataSets.add(dataSet);
        }
    }

    public String[] getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.length;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (!set.getEntries().isEmpty()) {
                min = Math.min(min, set.getYMin());
            }
        }
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (!set.getEntries().isEmpty()) {
                max = Math.max(max, set.getYMax());
            }
        }
        return max == -Float.MAX_VALUE ? 0f : max;
    }
}
