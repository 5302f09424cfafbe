package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's BarData (x-index API): x labels and one bar data set.
 */
public class BarData extends ChartData<BarDataSet> {

    public BarData(String[] xVals, BarDataSet dataSet) {
        super(xVals, dataSet);
    }
}
