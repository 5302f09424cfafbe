package com.android.internal.util;

/**
 * Stand-in for the hidden Android interface that Fresco 1.3.0 links against and the android-all
 * 15 host jar no longer has.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
