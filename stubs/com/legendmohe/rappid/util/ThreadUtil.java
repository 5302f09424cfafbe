package com.legendmohe.rappid.util;

import android.os.Looper;

/**
 * Replacement for the rappid thread helper.
 */
public class ThreadUtil {

    public static boolean currentThreadIsMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
