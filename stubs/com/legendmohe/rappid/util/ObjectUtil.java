package com.legendmohe.rappid.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Replacement for the rappid object helper: compares and copies the instance fields of two
 * objects of one class (superclass fields included) by reflection.
 */
public class ObjectUtil {

    private static final String TAG = "ObjectUtil";

    private static List<Field> instanceFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static boolean isUnset(Field field, Object value) {
        if (value == null) {
            return true;
        }
        if (!field.getType().isPrimitive()) {
            return false;
        }
        if (value instanceof Boolean) {
            return !((Boolean) value);
        }
        if (value instanceof Character) {
            return (Character) value == 0;
        }
        return ((Number) value).doubleValue() == 0;
    }

    /**
     * Copies into src every field that is unset there (null, or a primitive's default value)
     * from ref.
     */
    public static void updateFieldValueIfNotSet(Object src, Object ref) {
        if (src == null || ref == null || src.getClass() != ref.getClass()) {
            return;
        }
        try {
            for (Field field : instanceFields(src.getClass())) {
                if (isUnset(field, field.get(src))) {
                    field.set(src, field.get(ref));
                }
            }
        } catch (IllegalAccessException e) {
            LogUtil.e(TAG, "updateFieldValueIfNotSet", e);
        }
    }

    public static boolean hasDifferentFieldValue(Object a, Object b) {
        if (a == null || b == null || a.getClass() != b.getClass()) {
            return a != b;
        }
        try {
            for (Field field : instanceFields(a.getClass())) {
                if (!Arrays.deepEquals(new Object[]{field.get(a)}, new Object[]{field.get(b)})) {
                    return true;
                }
            }
        } catch (IllegalAccessException e) {
            LogUtil.e(TAG, "hasDifferentFieldValue", e);
        }
        return false;
    }
}
