package com.legendmohe.rappid.util;

import android.text.TextUtils;

/**
 * Replacement for the rappid string helper.
 */
public class StringUtil {

    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Pads str on the left with pad until it is at least size characters long.
     */
    public static String leftPad(String str, int size, String pad) {
        StringBuilder sb = new StringBuilder();
        int missing = size - str.length();
        while (sb.length() < missing) {
            sb.append(pad);
        }
        sb.setLength(Math.max(missing, 0));
        return sb.append(str).toString();
    }

    public static String leftPad(String str, int size, char pad) {
        return leftPad(str, size, String.valueOf(pad));
    }

    /**
     * The first argument that is not empty, or null.
     */
    public static String chooseNotNull(String... strings) {
        for (String s : strings) {
            if (!TextUtils.isEmpty(s)) {
                return s;
            }
        }
        return null;
    }
}
