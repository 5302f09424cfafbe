/*
 * On every draw it fits a content rect inside the padding, an 8 dp margin, the y label widths, the
 * x label height and the legend height, then draws the grid background, the left-axis grid, the
 * data through the subclass, the axes, the legend and the description in that order. Unlike the
 * library, it has no gestures, zoom, highlighting, marker views or animation, and the y range
 * changes only through setData or notifyDataSetChanged.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Stand-in for MPAndroidChart's chart base (a renderer): a plain View that holds the axes, the
 * legend and the data it is given and draws them simply (axis lines, x labels, a few y labels,
 * values); subclasses draw the data sets themselves.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    private static final int Y_LABEL_COUNT = 5;

    protected T mData;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mYMin;
    protected float mYMax = 1f;

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final DecimalFormat mDefaultFormat = new DecimalFormat("#.#");
    private final ValueFormatter mDefaultValueFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mDefaultFormat.format(value);
        }
    };
    private String mDescription = "";
    private boolean mDrawGridBackground = true;
    private boolean mDrawMarkerViews = true;
    private boolean mTouchEnabled = true;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(String description) {
        mDescription = description == null ? "" : description;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /**
     * Stored only: no marker view is ever drawn here, whereas the library shows the marker over a
     * highlighted value.
     */
    public void setDrawMarkerViews(boolean enabled) {
        mDrawMarkerViews = enabled;
    }

    /**
     * Stored only: touches have no effect here, while the library uses this switch to turn
     * dragging, zooming and highlighting on or off.
     */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** Recomputes the value range of the y axis from the data. */
    public void notifyDataSetChanged() {
        float dataMin = mData == null ? 0f : mData.getYMin();
        float dataMax = mData == null ? 0f : mData.getYMax();
        // Only the left axis's minimum and headroom set the range, and both axes share it; the
        // library keeps a separate range per axis.
        YAxis axis = mAxisLeft;
        float min = axis.isAxisMinSet() ? axis.getAxisMinValue() : Math.min(0f, dataMin);
        float range = Math.max(dataMax, min) - min;
        if (range <= 0f) {
            range = 1f;
        }
        mYMin = min;
        mYMax = min + range + range * axis.getSpaceTop() / 100f;
    }

    /** Pixel x of the centre of an x index. */
    protected abstract float getXPosition(int xIndex, int xCount);

    /** Draws the data sets inside the content rect, values included. */
    protected abstract void drawData(Canvas canvas);

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected float getPixelY(float value) {
        float h = mViewPortHandler.contentHeight();
        return mViewPortHandler.contentBottom() - (value - mYMin) / (mYMax - mYMin) * h;
    }

    protected String formatValue(DataSet<? extends Entry> set, Entry entry, int dataSetIndex) {
        ValueFormatter formatter = set.getValueFormatter() != null ? set.getValueFormatter() : mDefaultValueFormatter;
        return formatter.getFormattedValue(entry.getVal(), entry, dataSetIndex, mViewPortHandler);
    }

    protected void setValuePaint(DataSet<? extends Entry> set) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(set.getValueTextColor());
        mPaint.setTextSize(dp(set.getValueTextSize()));
        mPaint.setTypeface(set.getValueTypeface());
    }

    private void setTextPaint(float sizeDp, int color, Typeface typeface, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(dp(sizeDp));
        mPaint.setColor(color);
        mPaint.setTypeface(typeface);
        mPaint.setTextAlign(align);
    }

    private String formatAxisValue(float value) {
        return mDefaultFormat.format(value);
    }

    private boolean hasYLabels(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float yLabelWidth(YAxis axis) {
        setTextPaint(axis.getTextSize(), axis.getTextColor(), axis.getTypeface(), Paint.Align.LEFT);
        return Math.max(mPaint.measureText(formatAxisValue(mYMax)), mPaint.measureText(formatAxisValue(mYMin)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float margin = dp(8);
        boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        float xLabelHeight = xLabels ? dp(mXAxis.getTextSize()) + dp(4) : 0f;
        float legendHeight = mLegend.isEnabled() && mData != null ? dp(mLegend.getTextSize()) + dp(6) : 0f;
        float left = getPaddingLeft() + margin + (hasYLabels(mAxisLeft) ? yLabelWidth(mAxisLeft) + dp(4) : 0f);
        float right = getWidth() - getPaddingRight() - margin - (hasYLabels(mAxisRight) ? yLabelWidth(mAxisRight) + dp(4) : 0f);
        float top = getPaddingTop() + margin + (mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? xLabelHeight : 0f);
        float bottom = getHeight() - getPaddingBottom() - margin - legendHeight
                - (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? xLabelHeight : 0f);
        mViewPortHandler.setContentRect(left, top, right, bottom);

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mViewPortHandler.getContentRect(), mPaint);
        }
        // Only the left axis gets grid lines, and no vertical x grid is drawn, unlike the library.
        drawYGrid(canvas, mAxisLeft);
        if (mData == null || mData.getXValCount() == 0) {
            setTextPaint(12f, Color.GRAY, null, Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        drawData(canvas);
        drawAxes(canvas, xLabels);
        drawLegend(canvas, legendHeight);
        if (mDescription.length() > 0) {
            setTextPaint(9f, Color.BLACK, null, Paint.Align.RIGHT);
            canvas.drawText(mDescription, right, bottom - dp(4), mPaint);
        }
    }

    private void drawYGrid(Canvas canvas, YAxis axis) {
        mPaint.setStrokeWidth(dp(1));
        if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
            mPaint.setColor(Color.rgb(200, 200, 200));
            // There are always six lines at even fifths of the range, whereas the library picks
            // rounded label steps and lets the label count be set.
            for (int i = 0; i <= Y_LABEL_COUNT; i++) {
                float y = getPixelY(mYMin + (mYMax - mYMin) * i / Y_LABEL_COUNT);
                canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mPaint);
            }
        }
        if (axis.isEnabled() && axis.isDrawZeroLineEnabled() && mYMin < 0f && mYMax > 0f) {
            mPaint.setColor(Color.GRAY);
            float y = getPixelY(0f);
            canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mPaint);
        }
    }

    private void drawAxes(Canvas canvas, boolean xLabels) {
        float l = mViewPortHandler.contentLeft();
        float r = mViewPortHandler.contentRight();
        float t = mViewPortHandler.contentTop();
        float b = mViewPortHandler.contentBottom();
        boolean bottomSide = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        String[] xVals = mData.getXVals();

        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            mPaint.setStrokeWidth(dp(mXAxis.getAxisLineWidth()));
            float y = bottomSide ? b : t;
            canvas.drawLine(l, y, r, y, mPaint);
        }
        if (xLabels) {
            setTextPaint(mXAxis.getTextSize(), mXAxis.getTextColor(), mXAxis.getTypeface(), Paint.Align.CENTER);
            // Labels are skipped evenly when the widest one plus the wanted spacing does not fit
            // into one x slot.
            float widest = 0f;
            for (String label : xVals) {
                widest = Math.max(widest, mPaint.measureText(label == null ? "" : label));
            }
            float needed = widest + mXAxis.getSpaceBetweenLabels() * mPaint.measureText("h");
            float slot = (r - l) / Math.max(1, xVals.length);
            int modulus = Math.max(1, (int) Math.ceil(needed / Math.max(1f, slot)));
            float y = bottomSide ? b + dp(4) + dp(mXAxis.getTextSize()) : t - dp(4);
            for (int i = 0; i < xVals.length; i += modulus) {
                if (xVals[i] != null) {
                    canvas.drawText(xVals[i], getXPosition(i, xVals.length), y, mPaint);
                }
            }
        }
        drawYAxis(canvas, mAxisLeft, l, Paint.Align.RIGHT, l - dp(4));
        drawYAxis(canvas, mAxisRight, r, Paint.Align.LEFT, r + dp(4));
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align, float labelX) {
        if (!axis.isEnabled()) {
            return;
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(axis.getAxisLineColor());
            mPaint.setStrokeWidth(dp(axis.getAxisLineWidth()));
            canvas.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mPaint);
        }
        if (axis.isDrawLabelsEnabled()) {
            setTextPaint(axis.getTextSize(), axis.getTextColor(), axis.getTypeface(), align);
            int last = axis.isDrawTopYLabelEntryEnabled() ? Y_LABEL_COUNT : Y_LABEL_COUNT - 1;
            for (int i = 0; i <= last; i++) {
                float value = mYMin + (mYMax - mYMin) * i / Y_LABEL_COUNT;
                canvas.drawText(formatAxisValue(value), labelX, getPixelY(value) + dp(axis.getTextSize()) / 3f, mPaint);
            }
        }
    }

    private void drawLegend(Canvas canvas, float legendHeight) {
        if (legendHeight <= 0f) {
            return;
        }
        float x = getPaddingLeft() + dp(8);
        float size = dp(mLegend.getTextSize());
        float y = getHeight() - getPaddingBottom() - dp(8);
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor());
            canvas.drawRect(x, y - size, x + size, y, mPaint);
            x += size + dp(4);
            String label = set.getLabel() == null ? "" : set.getLabel();
            setTextPaint(mLegend.getTextSize(), mLegend.getTextColor(), mLegend.getTypeface(), Paint.Align.LEFT);
            canvas.drawText(label, x, y - dp(1), mPaint);
            x += mPaint.measureText(label) + dp(12);
        }
    }
}
