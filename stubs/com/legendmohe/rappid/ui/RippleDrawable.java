package com.legendmohe.rappid.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Replacement for the rappid ripple background: a number of rings that grow from minRadius to
 * maxRadius around the centre and fade out, one cycle per duration, evenly spaced in time.
 */
public class RippleDrawable extends Drawable {

    private final int mMaxRadius;
    private final int mMinRadius;
    private final int mNumber;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator mAnimator;
    private float mProgress;

    public RippleDrawable(int maxRadius, int minRadius, int number, int duration, boolean startNow) {
        mMaxRadius = maxRadius;
        mMinRadius = minRadius;
        mNumber = Math.max(1, number);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFFFFFFFF);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(duration);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        if (startNow) {
            startAnimation();
        }
    }

    public void startAnimation() {
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    public void stopAnimation() {
        mAnimator.cancel();
        mProgress = 0;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mAnimator.isStarted()) {
            return;
        }
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        for (int i = 0; i < mNumber; i++) {
            float fraction = (mProgress + (float) i / mNumber) % 1f;
            mPaint.setAlpha((int) (96 * (1f - fraction)));
            canvas.drawCircle(cx, cy, mMinRadius + (mMaxRadius - mMinRadius) * fraction, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
