/*
 * Draws the remaining filter life as a ring. setProgress clamps the percentage and redraws. onDraw
 * fits a square in the middle of the view and insets it by half the 8dp stroke. It then draws the
 * full grey track and the yellow arc clockwise from the top.
 */
package cn.aldevia.kaichi.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.aldevia.kaichi.R;

/**
 * Ring gauge of the remaining filter life: a grey track with a yellow arc for the percentage,
 * starting at 12 o'clock.
 */
public class CapFilterMarginView extends View {
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    /**
     * Kept in 0..100 by setProgress; it starts at 0, which draws only the track.
     */
    private int mProgress;

    public CapFilterMarginView(Context context) {
        this(context, null);
    }

    public CapFilterMarginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp in pixels, e.g. 24px at density 3, shared by both paints.
        float stroke = 8 * context.getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(ContextCompat.getColor(context, R.color.karcher_grey));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        // Round caps reach half a stroke past each end of the arc, so a small non-zero value still
        // shows as a dot.
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(ContextCompat.getColor(context, R.color.karcher_yellow));
    }

    /**
     * @param filterLifePercent remaining filter life, clamped to 0..100
     */
    public void setProgress(int filterLifePercent) {
        // E.g. 130 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, filterLifePercent));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the path, so insetting by half of it keeps the whole ring
        // inside the view.
        float half = mTrackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // A 300x200 view with a 24px stroke gives a 200px square from x 50, inset to 62..238
        // across and 12..188 down.
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        mArcRect.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(mArcRect, 0, 360, false, mTrackPaint);
        // -90 degrees is 12 o'clock and a positive sweep goes clockwise; 75 percent sweeps 270
        // degrees.
        canvas.drawArc(mArcRect, -90, 360f * mProgress / 100, false, mProgressPaint);
    }
}
