/*
 * Draws bars centred in equal x slots, each from the zero line (or from the axis bottom when the
 * minimum is above zero) to its value; unlike the library, nothing is highlighted on touch and
 * nothing is animated.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Stand-in for MPAndroidChart's BarChart (a renderer): draws one bar per entry in its x slot,
 * with the formatted value above (or inside the top of) the bar.
 */
public class BarChart extends Chart<BarData> {
    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    @Override
    protected float getXPosition(int xIndex, int xCount) {
        float slot = mViewPortHandler.contentWidth() / Math.max(1, xCount);
        return mViewPortHandler.contentLeft() + (xIndex + 0.5f) * slot;
    }

    @Override
    protected void drawData(Canvas canvas) {
        int xCount = mData.getXValCount();
        float slot = mViewPortHandler.contentWidth() / Math.max(1, xCount);
        float base = getPixelY(Math.max(mYMin, 0f));
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            BarDataSet set = mData.getDataSets().get(s);
            float half = slot * (1f - set.getBarSpace()) / 2f;
            for (BarEntry e : set.getEntries()) {
                float x = getXPosition(e.getXIndex(), xCount);
                float y = getPixelY(e.getVal());
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor());
                canvas.drawRect(x - half, Math.min(y, base), x + half, Math.max(y, base), mPaint);
                if (set.isDrawValuesEnabled()) {
                    setValuePaint(set);
                    float textY = mDrawValueAboveBar ? y - dp(4) : y + dp(set.getValueTextSize()) + dp(2);
                    canvas.drawText(formatValue(set, e, s), x, textY, mPaint);
                }
            }
        }
    }
}
