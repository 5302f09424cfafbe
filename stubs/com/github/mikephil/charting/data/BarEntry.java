package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's BarEntry (x-index API): one bar value at one x index.
 */
public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
