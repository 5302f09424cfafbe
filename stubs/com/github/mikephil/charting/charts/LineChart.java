/*
 * Spaces x indexes evenly from the left to the right edge of the content and draws each set's
 * path, fill, circles and values; the line width and circle sizes are fixed here (1 dp, and 4 dp
 * with a 2 dp hole), while the library reads them from the data set.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineChart (a renderer): draws a polyline (or a smooth curve in
 * CUBIC_BEZIER mode) through the entries, an optional fill below it, point circles and values.
 */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float getXPosition(int xIndex, int xCount) {
        if (xCount <= 1) {
            return mViewPortHandler.contentLeft() + mViewPortHandler.contentWidth() / 2f;
        }
        return mViewPortHandler.contentLeft() + xIndex * mViewPortHandler.contentWidth() / (xCount - 1);
    }

    @Override
    protected void drawData(Canvas canvas) {
        int xCount = mData.getXValCount();
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            LineDataSet set = mData.getDataSets().get(s);
            List<PointF> points = new ArrayList<>();
            for (Entry e : set.getEntries()) {
                points.add(new PointF(getXPosition(e.getXIndex(), xCount), getPixelY(e.getVal())));
            }
            if (points.isEmpty()) {
                continue;
            }
            Path line = new Path();
            line.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                PointF prev = points.get(i - 1);
                PointF cur = points.get(i);
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    // The control points sit at the horizontal midpoint of each pair rather than
                    // at the library's cubic-intensity points, so the curves are shaped
                    // differently.
                    float cx = (prev.x + cur.x) / 2f;
                    line.cubicTo(cx, prev.y, cx, cur.y, cur.x, cur.y);
                } else {
                    line.lineTo(cur.x, cur.y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                drawFill(canvas, set, line, points);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1));
            mPaint.setColor(set.getColor());
            canvas.drawPath(line, mPaint);

            for (int i = 0; i < points.size(); i++) {
                PointF p = points.get(i);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(p.x, p.y, dp(4), mPaint);
                mPaint.setColor(set.getCircleColorHole());
                canvas.drawCircle(p.x, p.y, dp(2), mPaint);
                if (set.isDrawValuesEnabled()) {
                    setValuePaint(set);
                    canvas.drawText(formatValue(set, set.getEntries().get(i), s), p.x, p.y - dp(6), mPaint);
                }
            }
        }
    }

    private void drawFill(Canvas canvas, LineDataSet set, Path line, List<PointF> points) {
        float bottom = mViewPortHandler.contentBottom();
        Path fill = new Path(line);
        fill.lineTo(points.get(points.size() - 1).x, bottom);
        fill.lineTo(points.get(0).x, bottom);
        fill.close();
        Drawable drawable = set.getFillDrawable();
        if (drawable != null) {
            canvas.save();
            canvas.clipPath(fill);
            Rect bounds = new Rect();
            mViewPortHandler.getContentRect().round(bounds);
            drawable.setBounds(bounds);
            drawable.draw(canvas);
            canvas.restore();
        } else {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor());
            mPaint.setAlpha(85);
            canvas.drawPath(fill, mPaint);
            mPaint.setAlpha(255);
        }
    }
}
