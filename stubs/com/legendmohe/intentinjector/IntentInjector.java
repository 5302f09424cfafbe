package com.legendmohe.intentinjector;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Replacement for the intent injector: copies the extras of an activity's intent into its
 * @InjectIntent fields (a TextView field gets the value as its text) and passes them to its
 * @InjectIntent methods. Extras that are missing or null are skipped.
 */
public class IntentInjector {
    private static final String TAG = "IntentInjector";

    public static void inject(Activity activity) {
        if (activity.getIntent() == null || activity.getIntent().getExtras() == null) {
            return;
        }
        Bundle extras = activity.getIntent().getExtras();
        for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectIntent annotation = field.getAnnotation(InjectIntent.class);
                Object value = annotation == null ? null : extras.get(annotation.value());
                if (value != null) {
                    injectField(activity, field, value);
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                InjectIntent annotation = method.getAnnotation(InjectIntent.class);
                Object value = annotation == null ? null : extras.get(annotation.value());
                if (value != null && method.getParameterTypes().length == 1) {
                    try {
                        method.setAccessible(true);
                        method.invoke(activity, value);
                    } catch (Exception e) {
                        Log.e(TAG, "cannot inject " + annotation.value() + " into " + method, e);
                    }
                }
            }
        }
    }

    private static void injectField(Object target, Field field, Object value) {
        try {
            field.setAccessible(true);
            if (TextView.class.isAssignableFrom(field.getType()) && !(value instanceof TextView)) {
                TextView textView = (TextView) field.get(target);
                if (textView != null) {
                    textView.setText(value instanceof CharSequence ? (CharSequence) value : String.valueOf(value));
                }
            } else {
                field.set(target, value);
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot inject " + value + " into " + field, e);
        }
    }
}
