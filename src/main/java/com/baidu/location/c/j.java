package com.baidu.location.c;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class j implements SensorEventListener {
    final i a;

    j(i owner) {
        this.a = owner;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values;
        switch (event.sensor.getType()) {
            case 1:
                // Copies the values because Android reuses the event's values array. m keeps the
                // raw copy, taken before filtering.
                values = (float[]) event.values.clone();
                this.a.m = (float[]) values.clone();
                values = this.a.a(values[0], values[1], values[2]);
                i owner = this.a;
                owner.r++;
                // Hysteresis: j drops to 0 below a squared length of 0.01 and returns to 1 only
                // above 4, so mid-range readings leave j unchanged.
                if (this.a.r >= 20) {
                    double squaredLength = values[0] * values[0] + values[1] * values[1] + values[2] * values[2];
                    if (this.a.j != 0) {
                        if (squaredLength < 0.01f) {
                            this.a.j = 0;
                            break;
                        }
                    } else if (squaredLength > 4.0d) {
                        this.a.j = 1;
                        break;
                    }
                }
                break;
            case 3:
                values = (float[]) event.values.clone();
                // L is a ring buffer of J entries, indexed by K.
                this.a.L[this.a.K] = (double) values[0];
                i owner2 = this.a;
                owner2.K++;
                if (this.a.K == this.a.J) {
                    this.a.K = 0;
                }
                i owner3 = this.a;
                owner3.s++;
                // After 20 readings, if every entry in L is at or below 1e-7, h is unregistered
                // and M stays false, so no step callbacks fire.
                if (this.a.s >= 20) {
                    this.a.M = this.a.f();
                    if (!this.a.M) {
                        this.a.d.unregisterListener(this.a.b, this.a.h);
                    }
                    // Only n[0] is smoothed, using the shorter-arc blend. The other two components
                    // are copied as they are.
                    this.a.n[0] = this.a.a(this.a.n[0], (double) values[0], 0.7d);
                    this.a.n[1] = (double) values[1];
                    this.a.n[2] = (double) values[2];
                    break;
                }
                break;
        }
    }
}
