package cn.aldevia.kaichi.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the app's Otto bus. Events posted from SDK or worker threads are handed to the main
 * looper, so subscribers always run on the main thread.
 */
public class BusProvider {

    private static final Bus sUIBus = new MainThreadBus();

    public static Bus getUIBusInstance() {
        return sUIBus;
    }

    private static class MainThreadBus extends Bus {

        private final Handler mHandler = new Handler(Looper.getMainLooper());

        MainThreadBus() {
            // ANY lets post be called from any thread. The hand-off in post below is what puts
            // delivery on the main thread.
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            // On the main thread, delivery happens before post returns. From any other thread it
            // is queued and runs later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Calls Bus.post directly rather than this override.
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
