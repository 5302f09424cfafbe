package com.baidu.location.c;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Feeds accelerometer and orientation readings into the fields of the StepDetector it was built
 * for. It keeps no state of its own.
 */
class StepSensorListener implements SensorEventListener {
    final StepDetector mDetector;

    StepSensorListener(StepDetector owner) {
        this.mDetector = owner;
    }

    /**
     * Accuracy changes are ignored. Only the values in each reading are used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values;
        // Readings from any other sensor type fall through the switch unchanged.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Copies the values because Android reuses the event's values array. mAccel keeps
                // the raw copy, taken before filtering.
                values = event.values.clone();
                this.mDetector.mAccel = values.clone();
                // The squared length below is taken on the values removeGravity returns, not on
                // the raw copy kept in mAccel.
                values = this.mDetector.removeGravity(values[0], values[1], values[2]);
                // The first 19 readings only feed the filter, and the motion state stays as it
                // was.
                this.mDetector.mAccelSamples++;
                // Hysteresis: the motion state drops to 0 below a squared length of 0.01 and
                // returns to 1 only above 4, so mid-range readings leave it unchanged.
                if (this.mDetector.mAccelSamples >= 20) {
                    double squaredLength = values[0] * values[0] + values[1] * values[1] + values[2] * values[2];
                    if (this.mDetector.mMotionState != 0) {
                        if (squaredLength < 0.01f) {
                            this.mDetector.mMotionState = 0;
                            break;
                        }
                    } else if (squaredLength > 4.0d) {
                        this.mDetector.mMotionState = 1;
                        break;
                    }
                }
                break;
            case Sensor.TYPE_ORIENTATION:
                values = event.values.clone();
                // mOrientationWindow is a ring buffer of mOrientationWindowSize entries, indexed by
                // mOrientationIndex.
                this.mDetector.mOrientationWindow[this.mDetector.mOrientationIndex] = values[0];
                this.mDetector.mOrientationIndex++;
                if (this.mDetector.mOrientationIndex == this.mDetector.mOrientationWindowSize) {
                    this.mDetector.mOrientationIndex = 0;
                }
                this.mDetector.mOrientationSamples++;
                // After 20 readings, if every entry in the window is at or below 1e-7, the
                // orientation sensor is unregistered and no step callbacks fire.
                if (this.mDetector.mOrientationSamples >= 20) {
                    this.mDetector.mHasOrientation = this.mDetector.hasOrientationData();
                    if (!this.mDetector.mHasOrientation) {
                        // Once unregistered, no more orientation readings arrive, but this reading
                        // is still stored below.
                        this.mDetector.mSensorManager.unregisterListener(this.mDetector.mSensorListener, this.mDetector.mOrientationSensor);
                    }
                    // Only the heading is smoothed, using the shorter-arc blend. The other two
                    // components are copied as they are.
                    this.mDetector.mOrientation[0] = this.mDetector.blendAngle(this.mDetector.mOrientation[0], values[0], 0.7d);
                    this.mDetector.mOrientation[1] = values[1];
                    this.mDetector.mOrientation[2] = values[2];
                    break;
                }
                break;
        }
    }
}
