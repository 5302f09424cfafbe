package com.legendmohe.rappid.util;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Replacement for the rappid common helpers: emptiness and membership checks, input validation,
 * bundles, ROM detection and vendor status bar modes.
 */
public class CommonUtil {

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(WeakReference<?> ref) {
        return ref == null || ref.get() == null;
    }

    public static <T> boolean in(T item, T[] array) {
        if (array == null) {
            return false;
        }
        for (T t : array) {
            if (t == null ? item == null : t.equals(item)) {
                return true;
            }
        }
        return false;
    }

    public static boolean equals(int[] a, int[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean validateEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL_PATTERN.matcher(email).matches();
    }

    public static boolean validatePhoneNumber(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE_PATTERN.matcher(phone).matches();
    }

    public static Bundle bundleForPair(String key, Object value) {
        Bundle bundle = new Bundle();
        if (value instanceof byte[]) {
            bundle.putByteArray(key, (byte[]) value);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) value);
        } else if (value != null) {
            bundle.putString(key, value.toString());
        }
        return bundle;
    }

    public static String dumpDeviceRomInfo() {
        return "MANUFACTURER=" + Build.MANUFACTURER + "\nBRAND=" + Build.BRAND + "\nMODEL=" + Build.MODEL
                + "\nDISPLAY=" + Build.DISPLAY + "\nRELEASE=" + Build.VERSION.RELEASE
                + "\nSDK_INT=" + Build.VERSION.SDK_INT;
    }

    public static boolean isXiaomiRom() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMeizuRom() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Sets MIUI's dark status bar icons through its window extra flags; false when the ROM lacks them.
     */
    public static boolean setMiuiStatusBarDarkMode(Window window, boolean dark) {
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int flag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, dark ? flag : 0, flag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets Flyme's dark status bar icons through its private layout flags; false when the ROM lacks them.
     */
    public static boolean setMeizuStatusBarDarkIcon(Window window, boolean dark) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
