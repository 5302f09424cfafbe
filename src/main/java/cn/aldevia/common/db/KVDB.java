/*
 * Process-wide static facade over a pluggable DBImpl. init must run first: it stores the context
 * weakly, installs the backend and lets the backend initialise against this singleton. Every
 * static call after that forwards to the backend, and calls made before init throw a
 * NullPointerException.
 */
package cn.aldevia.common.db;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

public class KVDB {
    private WeakReference<Context>  mContext;
    private DBImpl                  mDBImpl;

    private KVDB() {

    }

    public static void init(Context context, DBImpl dbImpl) {
        LazyHolder.INSTANCE.setContext(context);
        LazyHolder.INSTANCE.mDBImpl = dbImpl;
        // Runs last so the backend can already read the context set two lines up.
        LazyHolder.INSTANCE.mDBImpl.init(LazyHolder.INSTANCE);
    }

    public void setContext(Context mContext) {
        this.mContext = new WeakReference<Context>(mContext);
    }

    /**
     * The weak reference does not keep the Context alive, so this throws once it has been
     * collected.
     */
    public Context getContext() {
        if (mContext == null || mContext.get() == null) {
            throw new NullPointerException("context is null");
        }
        return mContext.get();
    }

    private DBImpl getDBImpl() {
        if (mDBImpl == null) {
            throw new NullPointerException("DBImpl is null");
        }
        return mDBImpl;
    }

    public static <T> void set(String key, T value) {
        LazyHolder.INSTANCE.getDBImpl().set(key, value);
    }

    public static <T> T get(String key) {
        return LazyHolder.INSTANCE.getDBImpl().get(key);
    }

    public static <T> T get(String key, T defaultV) {
        return LazyHolder.INSTANCE.getDBImpl().get(key, defaultV);
    }

    public static void remove(String key) {
        LazyHolder.INSTANCE.getDBImpl().remove(key);
    }

    public static boolean contains(String key) {
        return LazyHolder.INSTANCE.getDBImpl().contains(key);
    }

    public static List<String> allKeys() {
        return LazyHolder.INSTANCE.getDBImpl().allKeys();
    }

    public static void clear(String key) {
        LazyHolder.INSTANCE.getDBImpl().clear(key);
    }

    /**
     * The instance is built on first access by JVM class initialisation, which is thread-safe.
     */
    private static class LazyHolder {
        private static final KVDB INSTANCE = new KVDB();
    }
}
