package com.legendmohe.rappid.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Replacement for the rappid logger: writes to android.util.Log and, when init asks for it,
 * appends the lines to a log file in the app's files dir.
 */
public class LogUtil {

    private static File sLogFile;
    private static boolean sLogThreadName;
    private static long sMaxFileSize;

    /**
     * @param logToFile      append every line to files/rappid.log as well
     * @param logThreadName  prefix each message with the current thread's name
     * @param maxFileSizeKb  the log file is emptied when it grows past this size
     */
    public static void init(Context context, boolean logToFile, boolean logThreadName, int maxFileSizeKb) {
        sLogFile = logToFile ? new File(context.getFilesDir(), "rappid.log") : null;
        sLogThreadName = logThreadName;
        sMaxFileSize = maxFileSizeKb * 1024L;
    }

    public static int d(String tag, String msg) {
        msg = format(msg);
        toFile("D", tag, msg, null);
        return Log.d(tag, msg);
    }

    public static int w(String tag, String msg) {
        return w(tag, msg, null);
    }

    public static int w(String tag, String msg, Throwable tr) {
        msg = format(msg);
        toFile("W", tag, msg, tr);
        return Log.w(tag, msg, tr);
    }

    public static int e(String tag, String msg) {
        return e(tag, msg, null);
    }

    public static int e(String tag, String msg, Throwable tr) {
        msg = format(msg);
        toFile("E", tag, msg, tr);
        return Log.e(tag, msg, tr);
    }

    private static String format(String msg) {
        return sLogThreadName ? "[" + Thread.currentThread().getName() + "] " + msg : msg;
    }

    private static synchronized void toFile(String level, String tag, String msg, Throwable tr) {
        if (sLogFile == null) {
            return;
        }
        boolean append = sLogFile.length() < sMaxFileSize;
        try (FileWriter writer = new FileWriter(sLogFile, append)) {
            String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
            if (tr != null) {
                writer.write(Log.getStackTraceString(tr) + "\n");
            }
        } catch (IOException ignore) {
        }
    }
}
