/*
 * Animates dots moving from the edge of a circle to its centre. Each particle has a random angle
 * and a progress from 0 at the edge to 1 at the centre. While running, a runnable posted on the
 * view moves every particle on by a fixed step about 30 times a second, and sends each one that
 * reaches the centre back to the edge at a new angle. onDraw turns angle and progress into
 * positions on the largest circle that fits the view, and draws nothing while stopped.
 */
package cn.aldevia.kaichi.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Particles drifting from the edge towards the centre, drawn while started: the picture of the
 * purifier drawing air in. More particles stand for a higher fan speed.
 */
public class CentripetalParticleView extends View {
    /**
     * About 30 frames a second; with STEP at 0.02 a particle crosses in 50 frames, roughly 1.65
     * seconds.
     */
    private static final int FRAME_DELAY_MS = 33;
    private static final float STEP = 0.02f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random mRandom = new Random();
    /**
     * Default count, applied by the constructor through setParticleNumber.
     */
    private int mParticleNumber = 50;
    /** Per particle: angle in radians and progress from the edge (0) to the centre (1). */
    private float[] mAngles = new float[0];
    private float[] mProgress = new float[0];
    private boolean mRunning;

    private final Runnable mFrameRunnable = new Runnable() {
        @Override
        public void run() {
            // A frame that runs after stop does not post itself again, so the loop ends.
            if (!mRunning) {
                return;
            }
            for (int i = 0; i < mProgress.length; i++) {
                mProgress[i] += STEP;
                if (mProgress[i] >= 1f) {
                    // A particle that arrives restarts at the edge (progress 0) at a new random
                    // angle.
                    resetParticle(i, 0f);
                }
            }
            invalidate();
            // Each run schedules exactly one next frame, which keeps the loop going.
            postDelayed(this, FRAME_DELAY_MS);
        }
    };

    public CentripetalParticleView(Context context) {
        this(context, null);
    }

    public CentripetalParticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.argb(160, 255, 255, 255));
        setParticleNumber(mParticleNumber);
    }

    public void setParticleNumber(int number) {
        // Negative counts become 0, which leaves no particles.
        mParticleNumber = Math.max(0, number);
        mAngles = new float[mParticleNumber];
        mProgress = new float[mParticleNumber];
        for (int i = 0; i < mParticleNumber; i++) {
            // Random starting progress spreads the particles over the radius instead of starting
            // them all at the edge together.
            resetParticle(i, mRandom.nextFloat());
        }
        invalidate();
    }

    public void start() {
        // Prevents a second runnable from being posted, which would move the particles twice per
        // frame.
        if (mRunning) {
            return;
        }
        mRunning = true;
        post(mFrameRunnable);
    }

    public void stop() {
        mRunning = false;
        // Drops any queued frame; invalidate then redraws an empty view, since onDraw skips
        // drawing while stopped.
        removeCallbacks(mFrameRunnable);
        invalidate();
    }

    public boolean isRunning() {
        return mRunning;
    }

    private void resetParticle(int index, float progress) {
        mAngles[index] = (float) (mRandom.nextFloat() * Math.PI * 2);
        mProgress[index] = progress;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes any queued frame when the view leaves the window.
        removeCallbacks(mFrameRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mRunning) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The largest circle that fits, e.g. radius 50 in a 200x100 view.
        float radius = Math.min(cx, cy);
        // Dots have a radius of 2dp.
        float dotRadius = 2 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < mAngles.length; i++) {
            // Progress 0.25 on a radius of 50 puts the dot 37.5 from the centre.
            float distance = radius * (1f - mProgress[i]);
            canvas.drawCircle(cx + (float) Math.cos(mAngles[i]) * distance,
                    cy + (float) Math.sin(mAngles[i]) * distance, dotRadius, mPaint);
        }
    }
}
