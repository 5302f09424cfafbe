/*
 * Saves each uncaught exception to a text file and then passes it on. Once installed as the
 * default handler, uncaughtException builds a report from the time, the device model and the stack
 * trace. write2ErrorLog saves the report in the directory that getFilePath picks and creates. The
 * crash then goes to the handler that was the default when this object was built, then to the
 * listener, and finally the process exits.
 */
package cn.aldevia.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    
    /**
     * Runs only if the earlier default handler returns, after the report has been written and just
     * before the process exits.
     */
    public interface CrashHandlerListener {
        void onProcessedCrashInfo(Thread t, Throwable e);
    }

    private static final String DISK_CACHE_PATH = "/xlink/";

    private String mAppId;
    
    private WeakReference<Context> mContext;
    /**
     * Both are held weakly, so this handler does not keep them alive. A listener with no other
     * strong reference can be collected and is then skipped.
     */
    private WeakReference<CrashHandlerListener> mCrashHandlerListener;

    /**
     * This is whatever handler was the default when the constructor ran, and uncaughtException
     * forwards to it. The object must therefore be built before it replaces that default.
     */
    private Thread.UncaughtExceptionHandler handler;

    private static CrashHandler crashHandler;

    /**
     * appId becomes the prefix of crash file names. A null appId appears as the text "null" in the
     * name.
     */
    public CrashHandler(Context context, String appId, CrashHandlerListener crashHandlerListener) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        
        this.mAppId = appId;
        this.mContext = new WeakReference<Context>(context);
        this.mCrashHandlerListener = new WeakReference<CrashHandlerListener>(crashHandlerListener);
        this.handler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        DateFormat dataFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        StringBuilder buff = new StringBuilder();
        buff.append("Date: ").append(dataFormat.format(new Date())).append("\n");
        buff.append("========MODEL:");
        buff.append(Build.MODEL+" \n");
        buff.append("Stacktrace:\n\n");
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace also prints causes and suppressed exceptions, so the whole chain goes
        // into the report.
        e.printStackTrace(printWriter);
        buff.append(writer.toString());
        buff.append("===========\n");

        printWriter.close();

        // The report is written before delegating, because the earlier handler or System.exit may
        // end the process. Write errors are caught inside the method, so delegation still happens.
        write2ErrorLog(buff.toString());

        if (this.handler != null) {
            this.handler.uncaughtException(t, e);
        }

        if (mCrashHandlerListener.get() != null) {
            mCrashHandlerListener.get().onProcessedCrashInfo(t, e);
        }

        // Status 0 ends the process even when no earlier handler has done so.
        System.exit(0);
    }

    public String getFilePath() {
        String file_dir = "";
        // Uses external storage when it is mounted and the app's cache directory otherwise. Either
        // way the same subfolder is appended and created if it is missing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file_dir = Environment.getExternalStorageDirectory() + DISK_CACHE_PATH;
        } else {
            file_dir = mContext.get().getCacheDir() + DISK_CACHE_PATH;
        }
        File file = new File(file_dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file_dir;
    }

    private void write2ErrorLog(String content) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        // The name has a seconds-resolution timestamp; an existing file of the same second is
        // deleted and replaced.
        String fileName = "/"+mAppId+"_crash_"+formatter.format(new Date())+".txt";
        File file = new File(getFilePath()+fileName);
        FileOutputStream fos = null;
        try {
            if (file.exists()) {
                file.delete();
            } else {
                // Creates the parent again in case the directory is gone by the time the file is
                // written.
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            // getBytes encodes with the platform default charset.
            fos.write(content.getBytes());

        } catch (Exception e) {
            // Errors are only printed, never rethrown, so a failed write still lets the crash
            // reach the earlier handler.
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
