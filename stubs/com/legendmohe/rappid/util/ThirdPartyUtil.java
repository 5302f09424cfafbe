package com.legendmohe.rappid.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Replacement for the rappid helper that tells whether a third-party client app is installed.
 */
public class ThirdPartyUtil {

    private static boolean isInstalled(Context context, String... packageNames) {
        PackageManager pm = context.getPackageManager();
        for (String packageName : packageNames) {
            try {
                pm.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignore) {
            }
        }
        return false;
    }

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq", "com.tencent.qqlite");
    }

    public static boolean isFaceBookAvailable(Context context) {
        return isInstalled(context, "com.facebook.katana");
    }

    public static boolean isTwitterAvailable(Context context) {
        return isInstalled(context, "com.twitter.android");
    }
}
