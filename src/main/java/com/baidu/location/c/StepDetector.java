package com.baidu.location.c;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Timer;

public class StepDetector {
    /**
     * Period of update() in milliseconds. The first run comes 500 ms after start().
     */
    private final long mUpdatePeriod = 30;
    private boolean mStarted;
    volatile int mMotionState = 1;
    private int mSensorDelay;
    private int mMotionFlags = 1;
    private float[] mGravity = new float[3];
    float[] mAccel = new float[]{0.0f, 0.0f, 0.0f};
    double[] mOrientation = new double[]{0.0d, 0.0d, 0.0d};
    /**
     * With a 30 ms update period, the variance is checked roughly every 31 × 30 = 930 ms.
     */
    private int mWindowSize = 31;
    private double[] mMagnitudeWindow = new double[this.mWindowSize];
    private int mWindowIndex = 0;
    private int mMinStepInterval;
    private double mStepDropThreshold;
    private double[] mRecentMagnitudes = new double[6];
    private int mRecentIndex = 0;
    private long mLastStepTime = 0;
    private int mStepCount = 0;
    private int mSamplesSinceStep = 0;
    private double A = 0.0d;
    private double mPeak = 0.0d;
    /**
     * The trough starts high so that the first sample below the peak replaces it.
     */
    private double mTrough = 100.0d;
    private double mMinStepLength = 0.5d;
    private double mStepLength;
    private double mMaxStepLength = 0.85d;
    private double mStepLengthFactor = 0.42d;
    private int H = -1;
    private float mHeadingOffset = 0.0f;
    int mOrientationWindowSize = 20;
    int mOrientationIndex = 0;
    double[] mOrientationWindow;
    boolean mHasOrientation = false;
    private StepListener mListener;
    SensorManager mSensorManager;
    private Sensor mAccelerometer;
    Sensor mOrientationSensor;
    public SensorEventListener mSensorListener = new StepSensorListener(this);
    int mAccelSamples;
    int mOrientationSamples;
    Timer mTimer;

    private StepDetector(Context context, int delay) {
        this.mStepLength = this.mMinStepLength;
        this.mOrientationWindow = new double[this.mOrientationWindowSize];
        this.mStepDropThreshold = 1.6d;
        this.mMinStepInterval = 440;
        try {
            // Any exception while looking up the sensors is swallowed. Sensors not found stay
            // null, and start() skips them.
            this.mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            this.mSensorDelay = delay;
            this.mAccelerometer = this.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            this.mOrientationSensor = this.mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        } catch (Exception e) {
        }
    }

    public StepDetector(Context context, StepListener callback) {
        // A sensor delay of 1 is SensorManager.SENSOR_DELAY_GAME.
        this(context, 1);
        this.mListener = callback;
    }

    // Moves from start towards end by factor, taking the shorter way around the circle
    double blendAngle(double start, double end, double factor) {
        double difference = end - start;
        if (difference < -180.0d) {
            difference += 360.0d;
        } else if (difference > 180.0d) {
            difference -= 360.0d;
        }
        // The double modulo keeps the result in [0, 360). For example, start 5, end 340, factor 1:
        // difference -335 wraps to 25... rather, 335 wraps to -25, giving -20, and (-20 % 360 +
        // 360) % 360 = 340.
        return ((difference * factor + start) % 360.0d + 360.0d) % 360.0d;
    }

    /**
     * Sample variance, dividing by n-1. A single-element array divides by zero; here it is only
     * called with the 31-entry magnitude window.
     */
    private double variance(double[] values) {
        double sum = 0.0d;
        double average = 0.0d;
        int length = values.length;
        int i = 0;
        while (i < length) {
            average += values[i];
            i++;
        }
        average /= length;
        i = 0;
        while (i < length) {
            sum += (values[i] - average) * (values[i] - average);
            i += 1;
        }
        return sum / (length - 1);
    }

    /**
     * Six-slot ring buffer; mRecentIndex always points at the next slot to write.
     */
    private void addRecentMagnitude(double value) {
        this.mRecentMagnitudes[this.mRecentIndex % 6] = value;
        this.mRecentIndex = (this.mRecentIndex + 1) % 6;
    }

    /**
     * ORs the bits into mMotionFlags, so addMotionFlags(0) leaves them unchanged. Only
     * clearMotionFlags() clears them.
     */
    private synchronized void addMotionFlags(int value) {
        this.mMotionFlags |= value;
    }

    // Low-pass filter for gravity; returns the acceleration without it
    float[] removeGravity(float accelX, float accelY, float accelZ) {
        float[] result = new float[3];
        // Each call moves gravity 20% toward the reading. From zero, a constant reading reaches
        // about 89% after 10 calls, since 0.8^10 ≈ 0.11.
        this.mGravity[0] = (this.mGravity[0] * 0.8f) + (0.19999999f * accelX);
        this.mGravity[1] = (this.mGravity[1] * 0.8f) + (0.19999999f * accelY);
        this.mGravity[2] = (this.mGravity[2] * 0.8f) + (0.19999999f * accelZ);
        result[0] = accelX - this.mGravity[0];
        result[1] = accelY - this.mGravity[1];
        result[2] = accelZ - this.mGravity[2];
        return result;
    }

    /**
     * True if any of the five values before the newest exceeds the newest by more than threshold.
     * The +6+6 keeps the index non-negative: with mRecentIndex=0 and i=5 it gives (-6+12)%6 = 0.
     */
    private boolean hasDropOver(double threshold) {
        for (int i = 1; i <= 5; i++) {
            if (this.mRecentMagnitudes[((((this.mRecentIndex - 1) - i) + 6) + 6) % 6] - this.mRecentMagnitudes[(this.mRecentIndex - 1 + 6) % 6] > threshold) {
                return true;
            }
        }
        return false;
    }

    final boolean hasOrientationData() {
        boolean found = false;
        int i = 0;
        while (i < this.mOrientationWindowSize) {
            // Values at or below 1e-7 count as empty, so a window that was never filled reports no
            // data.
            if (this.mOrientationWindow[i] > 1.0E-7d) {
                found = true;
                break;
            }
            i++;
        }
        return found;
    }

    final void update() {
        // Nothing is computed until 20 samples have arrived, so the low-pass filter has time to
        // settle.
        if (this.mAccelSamples >= 20) {
            long timestamp = System.currentTimeMillis();
            float[] accel = new float[3];
            // Copies keep the values fixed for this update, even if the shared arrays change while
            // it runs.
            System.arraycopy(this.mAccel, 0, accel, 0, 3);
            double[] direction = new double[3];
            System.arraycopy(this.mOrientation, 0, direction, 0, 3);
            // Magnitude is taken from the unfiltered values in mAccel, not from the filtered result.
            double magnitude = Math.sqrt(accel[0] * accel[0] + accel[1] * accel[1] + accel[2] * accel[2]);
            this.mMagnitudeWindow[this.mWindowIndex] = magnitude;
            addRecentMagnitude(magnitude);
            this.mSamplesSinceStep++;
            if (magnitude > this.mPeak) {
                this.mPeak = magnitude;
            } else if (magnitude < this.mTrough) {
                this.mTrough = magnitude;
            }
            this.mWindowIndex++;
            // Every 31 samples the window's variance sets the motion state and flags. The state
            // stays 0 only if it was already 0 and the variance is below 0.3.
            if (this.mWindowIndex == this.mWindowSize) {
                this.mWindowIndex = 0;
                double variance = variance(this.mMagnitudeWindow);
                if (this.mMotionState == 0 && variance < 0.3d) {
                    addMotionFlags(0);
                    this.mMotionState = 0;
                } else {
                    addMotionFlags(1);
                    this.mMotionState = 1;
                }
            }
            // A step needs at least 440 ms since the last one, plus a drop larger than 1.6 within
            // the last six magnitudes.
            if (timestamp - this.mLastStepTime > this.mMinStepInterval && hasDropOver(this.mStepDropThreshold)) {
                this.mStepCount++;
                this.mLastStepTime = timestamp;
                double stepDirection = direction[0];
                if (this.mSamplesSinceStep >= 40 || this.mSamplesSinceStep <= 0) {
                    this.mStepLength = this.mMinStepLength;
                } else {
                    // Fourth root of the peak-to-trough range times 0.42, clamped to [0.5, 0.85].
                    // For example, a range of 16 gives 2×0.42=0.84. With 40 or more samples since
                    // the last step the default of 0.5 is used.
                    this.mStepLength = Math.sqrt(Math.sqrt(this.mPeak - this.mTrough)) * this.mStepLengthFactor;
                    if (this.mStepLength > this.mMaxStepLength) {
                        this.mStepLength = this.mMaxStepLength;
                    } else if (this.mStepLength < this.mMinStepLength) {
                        this.mStepLength = this.mMinStepLength;
                    }
                }
                // One wrap brings the heading back to [0, 360] while the offset stays within ±360.
                // For example, 350 + 20 = 370 becomes 10, and exactly 360 is kept.
                stepDirection += this.mHeadingOffset;
                if (stepDirection > 360.0d) {
                    stepDirection -= 360.0d;
                }
                if (stepDirection < 0.0d) {
                    stepDirection += 360.0d;
                }
                // Peak and trough restart from the current sample for the next step.
                this.mSamplesSinceStep = 1;
                this.mPeak = magnitude;
                this.mTrough = magnitude;
                // The callback fires only while the orientation sensor reports usable data.
                if (this.mHasOrientation) {
                    this.mListener.onStep(this.mStepLength, stepDirection);
                }
            }
        }
    }

    /**
     * mStarted prevents registering twice. The timer starts only with an accelerometer, so without
     * one a later stop() does nothing.
     */
    public void start() {
        if (!this.mStarted) {
            if (this.mAccelerometer != null) {
                try {
                    this.mSensorManager.registerListener(this.mSensorListener, this.mAccelerometer, this.mSensorDelay);
                } catch (Exception e) {
                }
                // The timer thread is not a daemon, so it keeps running until stop() cancels it.
                this.mTimer = new Timer("UpdateData", false);
                this.mTimer.schedule(new StepUpdateTask(this), 500, this.mUpdatePeriod);
                this.mStarted = true;
            }
            if (this.mOrientationSensor != null) {
                try {
                    this.mSensorManager.registerListener(this.mSensorListener, this.mOrientationSensor, this.mSensorDelay);
                } catch (Exception e2) {
                }
            }
        }
    }

    public void stop() {
        if (this.mStarted) {
            try {
                // Unregisters the listener from every sensor, both accelerometer and orientation.
                this.mSensorManager.unregisterListener(this.mSensorListener);
            } catch (Exception e) {
            }
            // cancel() ends the timer thread. purge() drops the cancelled task, and a later
            // start() creates a new timer.
            this.mTimer.cancel();
            this.mTimer.purge();
            this.mTimer = null;
            this.mStarted = false;
        }
    }

    /**
     * Returns 1 until 20 samples have arrived.
     */
    public synchronized int getMotionFlags() {
        return this.mAccelSamples < 20 ? 1 : this.mMotionFlags;
    }

    /**
     * Returns -1 until 20 samples have arrived, otherwise the step count.
     */
    public synchronized int getStepCount() {
        return this.mAccelSamples < 20 ? -1 : this.mStepCount;
    }

    /**
     * The next full window sets bit 1 again, unless the state is 0 and the variance is below 0.3.
     */
    public synchronized void clearMotionFlags() {
        this.mMotionFlags = 0;
    }

    public interface StepListener {
        void onStep(double scale, double heading);
    }
}
