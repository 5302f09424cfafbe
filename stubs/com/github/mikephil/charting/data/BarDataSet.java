package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarDataSet: bar entries plus the share of each x slot that is
 * left empty beside the bar.
 */
public class BarDataSet extends DataSet<BarEntry> {
    private float mBarSpace = 0.15f;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    /** Percent (0..100) of each x slot left free between bars. */
    public void setBarSpacePercent(float percent) {
        // Clamped to 0..100 here, unlike the library.
        mBarSpace = Math.max(0f, Math.min(percent, 100f)) / 100f;
    }

    public float getBarSpace() {
        return mBarSpace;
    }
}
