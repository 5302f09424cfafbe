package com.baidu.location.c;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Timer;

public class i {
    private final long i = 30;
    private boolean e;
    volatile int j = 1;
    private int f;
    private int k = 1;
    private float[] l = new float[3];
    float[] m = new float[]{0.0f, 0.0f, 0.0f};
    double[] n = new double[]{0.0d, 0.0d, 0.0d};
    private int o = 31;
    private double[] p = new double[this.o];
    private int q = 0;
    private int w;
    private double v;
    private double[] t = new double[6];
    private int u = 0;
    private long x = 0;
    private int y = 0;
    private int z = 0;
    private double A = 0.0d;
    private double B = 0.0d;
    private double C = 100.0d;
    private double D = 0.5d;
    private double E;
    private double F = 0.85d;
    private double G = 0.42d;
    private int H = -1;
    private float I = 0.0f;
    int J = 20;
    int K = 0;
    double[] L;
    boolean M = false;
    private a c;
    SensorManager d;
    private Sensor g;
    Sensor h;
    public SensorEventListener b = new j(this);
    int r;
    int s;
    Timer a;

    private i(Context context, int delay) {
        this.E = this.D;
        this.L = new double[this.J];
        this.v = 1.6d;
        this.w = 440;
        try {
            this.d = (SensorManager) context.getSystemService("sensor");
            this.f = delay;
            this.g = this.d.getDefaultSensor(1);
            this.h = this.d.getDefaultSensor(3);
        } catch (Exception e) {
        }
    }

    public i(Context context, a callback) {
        this(context, 1);
        this.c = callback;
    }

    // Moves from start towards end by factor, taking the shorter way around the circle
    double a(double start, double end, double factor) {
        double difference = end - start;
        if (difference < -180.0d) {
            difference += 360.0d;
        } else if (difference > 180.0d) {
            difference -= 360.0d;
        }
        return ((difference * factor + start) % 360.0d + 360.0d) % 360.0d;
    }

    /**
     * Sample variance, dividing by n-1. A single-element array divides by zero; here it is only
     * called with the 31-entry array p.
     */
    private double a(double[] values) {
        double sum = 0.0d;
        double average = 0.0d;
        int length = values.length;
        int i = 0;
        while (i < length) {
            average += values[i];
            i++;
        }
        average /= (double) length;
        i = 0;
        while (i < length) {
            sum += (values[i] - average) * (values[i] - average);
            i += 1;
        }
        return sum / ((double) (length - 1));
    }

    /**
     * Six-slot ring buffer; u always points at the next slot to write.
     */
    private void a(double value) {
        this.t[this.u % 6] = value;
        this.u = (this.u + 1) % 6;
    }

    /**
     * ORs the bits into k, so a(0) leaves k unchanged. Only e() clears k.
     */
    private synchronized void a(int value) {
        this.k |= value;
    }

    // Low-pass filter for gravity; returns the acceleration without it
    float[] a(float accelX, float accelY, float accelZ) {
        float[] result = new float[3];
        this.l[0] = (this.l[0] * 0.8f) + (0.19999999f * accelX);
        this.l[1] = (this.l[1] * 0.8f) + (0.19999999f * accelY);
        this.l[2] = (this.l[2] * 0.8f) + (0.19999999f * accelZ);
        result[0] = accelX - this.l[0];
        result[1] = accelY - this.l[1];
        result[2] = accelZ - this.l[2];
        return result;
    }

    /**
     * True if any of the five values before the newest exceeds the newest by more than threshold.
     * The +6+6 keeps the index non-negative: with u=0 and i=5 it gives (-6+12)%6 = 0.
     */
    private boolean b(double threshold) {
        for (int i = 1; i <= 5; i++) {
            if (this.t[((((this.u - 1) - i) + 6) + 6) % 6] - this.t[(this.u - 1 + 6) % 6] > threshold) {
                return true;
            }
        }
        return false;
    }

    final boolean f() {
        boolean found = false;
        int i = 0;
        while (i < this.J) {
            if (this.L[i] > 1.0E-7d) {
                found = true;
                break;
            }
            i++;
        }
        return found;
    }

    final void g() {
        // Nothing is computed until 20 samples have arrived, so the low-pass filter has time to
        // settle.
        if (this.r >= 20) {
            long timestamp = System.currentTimeMillis();
            float[] accel = new float[3];
            System.arraycopy(this.m, 0, accel, 0, 3);
            double[] direction = new double[3];
            System.arraycopy(this.n, 0, direction, 0, 3);
            // Magnitude is taken from the unfiltered values in m, not from the filtered result.
            double magnitude = Math.sqrt(accel[0] * accel[0] + accel[1] * accel[1] + accel[2] * accel[2]);
            this.p[this.q] = magnitude;
            a(magnitude);
            this.z++;
            if (magnitude > this.B) {
                this.B = magnitude;
            } else if (magnitude < this.C) {
                this.C = magnitude;
            }
            this.q++;
            // Every 31 samples the window's variance sets j and k. j stays 0 only if it was
            // already 0 and the variance is below 0.3.
            if (this.q == this.o) {
                this.q = 0;
                double variance = a(this.p);
                if (this.j == 0 && variance < 0.3d) {
                    a(0);
                    this.j = 0;
                } else {
                    a(1);
                    this.j = 1;
                }
            }
            // A step needs at least w (440) ms since the last one, plus a drop larger than v (1.6)
            // within the last six magnitudes.
            if (timestamp - this.x > ((long) this.w) && b(this.v)) {
                this.y++;
                this.x = timestamp;
                double stepDirection = direction[0];
                if (this.z >= 40 || this.z <= 0) {
                    this.E = this.D;
                } else {
                    // Fourth root of the peak-to-trough range times 0.42, clamped to [0.5, 0.85].
                    // For example, B-C=16 gives 2×0.42=0.84. With z at 40 or more the default of
                    // 0.5 is used.
                    this.E = Math.sqrt(Math.sqrt(this.B - this.C)) * this.G;
                    if (this.E > this.F) {
                        this.E = this.F;
                    } else if (this.E < this.D) {
                        this.E = this.D;
                    }
                }
                stepDirection += (double) this.I;
                if (stepDirection > 360.0d) {
                    stepDirection -= 360.0d;
                }
                if (stepDirection < 0.0d) {
                    stepDirection += 360.0d;
                }
                // Peak and trough restart from the current sample for the next step.
                this.z = 1;
                this.B = magnitude;
                this.C = magnitude;
                // The callback fires only while M reports usable data from the second sensor.
                if (this.M) {
                    this.c.a(this.E, stepDirection);
                }
            }
        }
    }

    /**
     * The e flag prevents registering twice. The timer starts only when g exists, so without g a
     * later b() does nothing.
     */
    public void a() {
        if (!this.e) {
            if (this.g != null) {
                try {
                    this.d.registerListener(this.b, this.g, this.f);
                } catch (Exception e) {
                }
                this.a = new Timer("UpdateData", false);
                this.a.schedule(new k(this), 500, 30);
                this.e = true;
            }
            if (this.h != null) {
                try {
                    this.d.registerListener(this.b, this.h, this.f);
                } catch (Exception e2) {
                }
            }
        }
    }

    public void b() {
        if (this.e) {
            try {
                // Unregisters the listener from every sensor, both g and h.
                this.d.unregisterListener(this.b);
            } catch (Exception e) {
            }
            this.a.cancel();
            this.a.purge();
            this.a = null;
            this.e = false;
        }
    }

    /**
     * Returns 1 until 20 samples have arrived.
     */
    public synchronized int c() {
        return this.r < 20 ? 1 : this.k;
    }

    /**
     * Returns -1 until 20 samples have arrived, otherwise the step count.
     */
    public synchronized int d() {
        return this.r < 20 ? -1 : this.y;
    }

    public synchronized void e() {
        this.k = 0;
    }

    public interface a {
        void a(double scale, double heading);
    }
}
