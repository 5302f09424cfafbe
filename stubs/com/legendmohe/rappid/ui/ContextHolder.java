package com.legendmohe.rappid.ui;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Replacement for the rappid weak context holder: alive while the referent exists and, for an
 * activity, is not finishing.
 */
public class ContextHolder<T> extends WeakReference<T> {

    public ContextHolder(T referent) {
        super(referent);
    }

    public boolean isAlive() {
        T ref = get();
        if (ref == null) {
            return false;
        }
        return !(ref instanceof Activity) || !((Activity) ref).isFinishing();
    }
}
