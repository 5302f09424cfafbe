/*
 * Wraps the orhanobut Logger static API with one on/off flag per log level plus one for JSON: each
 * public method checks its flag and, if set, forwards the message, format arguments or throwable
 * to the matching Logger call. init hands Logger a tag, "mylog" unless another is given. The
 * no-argument d, i and e log only the caller's location, found by walking the current thread's
 * stack past this class's own frames.
 */
package cn.aldevia.kaichi.util;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;

public final class LogUtils {

    //orhanobut:logger的TAG
    private static final String TAG = "mylog";

    //控制Log的输出
    private static boolean logEnabled_d = true;//d
    private static boolean logEnabled_i = true;//i
    private static boolean logEnabled_e = true;//e
    private static boolean logJson = true;//json
    private static boolean logEnabled_w = true;//w

    //初始化，有tag就用设置的tag不然就用默认tag
    public static void init(String tag) {
        Logger.init(tag);
    }

    public static void init() {
        init(TAG);
    }

    /**
     * 输出调用处的类名、方法名和行号
     * 例如：[MainActivity:onCreate:41]: 
     */
    public static void d() {
        if (logEnabled_d) {
            Logger.d(getLocation());
        }
    }

    /**
     * Object arg输出 便于调试
     *
     * @param msg         System.out.println(obj) 对象需重写toString()
     * @param varibleArgs 参数
     */
    public static void dd(Object msg, final Object... varibleArgs) {
        if (logEnabled_d) {
            // Any object is logged through its toString text, so a null msg throws
            // NullPointerException here.
            Logger.d(msg.toString(), varibleArgs);
        }
    }

    public static void d(String msg, final Object... varibleArgs) {
        if (logEnabled_d) {
            Logger.d(msg, varibleArgs);
        }
    }

    public static void i(String msg, final Object... varibleArgs) {
        if (logEnabled_i) {
            Logger.i(msg, varibleArgs);
        }
    }

    public static void i() {
        if (logEnabled_i) {
            Logger.i(getLocation());
        }
    }

    public static void e(String msg, final Object... varibleArgs) {
        if (logEnabled_e) {
            Logger.e(msg, varibleArgs);
        }
    }

    public static void e(String msg, Throwable e, final Object... varibleArgs) {
        if (logEnabled_e) {
            // Logger takes the throwable first, so the arguments are reordered from this method's
            // message-first signature.
            Logger.e(e, msg, varibleArgs);
        }
    }

    public static void e() {
        if (logEnabled_e) {
            Logger.e(getLocation());
        }
    }

    public static void w(String msg, final Object... varibleArgs) {
        if (logEnabled_w) {
            Logger.w(msg, varibleArgs);
        }
    }

    /**
     * This method renders Json to make it more legible.
     *
     * @param json input json
     */
    public static void json(String json) {
        if (logJson) {
            Logger.json(json);
        }
    }

    private static String getLocation() {
        final String className = LogUtils.class.getName();
        // The trace starts at the innermost frame, so the first frame of LogUtils (or a nested
        // class, via startsWith) sets found, and the next frame outside it is the caller; e.g.
        // MainActivity.onCreate calling d() yields "[MainActivity:onCreate:41]: ".
        final StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        boolean found = false;

        for (StackTraceElement trace : traces) {
            try {
                if (found) {
                    if (!trace.getClassName().startsWith(className)) {
                        // A frame whose class cannot be loaded is skipped by the catch and the
                        // search continues.
                        Class<?> clazz = Class.forName(trace.getClassName());

                        return "[" + getClassName(clazz) + ":"
                                + trace.getMethodName() + ":"
                                + trace.getLineNumber() + "]: ";
                    }
                } else if (trace.getClassName().startsWith(className)) {
                    found = true;
                }
            } catch (ClassNotFoundException e) {
                //类加载失败时跳过该帧
            }
        }

        // Returned when no frame follows those of LogUtils.
        return "[]: ";
    }

    private static String getClassName(Class<?> clazz) {
        if (clazz != null) {
            // Anonymous classes have an empty simple name, so the enclosing class is tried
            // instead, recursing outward; if none has a name, the result is "".
            if (!TextUtils.isEmpty(clazz.getSimpleName())) {
                return clazz.getSimpleName();
            }

            return getClassName(clazz.getEnclosingClass());
        }

        return "";
    }
}
