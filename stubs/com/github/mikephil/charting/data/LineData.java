package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's LineData (x-index API): x labels and one line data set.
 */
public class LineData extends ChartData<LineDataSet> {

    public LineData(String[] xVals, LineDataSet dataSet) {
        super(xVals, dataSet);
    }
}
