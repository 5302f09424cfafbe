package com.legendmohe.rappid.model;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Replacement for the rappid observable: registered DataObservers are notified on the main
 * looper (at once when already on the main thread, otherwise posted there), in the order made.
 */
public class DataObservableImpl<T> {

    private final List<DataObserver<T>> mObservers = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger mPending = new AtomicInteger();

    public void register(DataObserver<T> observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregister(DataObserver<T> observer) {
        mObservers.remove(observer);
    }

    /**
     * Runs the runnable on the thread that observers are notified on.
     */
    public void postRunnableInNotificationThread(final Runnable runnable) {
        // at once on the main thread, unless changes posted from other threads still wait: they go first
        if (Looper.myLooper() == Looper.getMainLooper() && mPending.get() == 0) {
            runnable.run();
        } else {
            mPending.incrementAndGet();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPending.decrementAndGet();
                    runnable.run();
                }
            });
        }
    }

    public void notifyDataAdded(final T data) {
        postRunnableInNotificationThread(new Runnable() {
            @Override
            public void run() {
                for (DataObserver<T> observer : mObservers) {
                    observer.onDataAdded(data);
                }
            }
        });
    }

    public void notifyDataUpdated(final T data) {
        postRunnableInNotificationThread(new Runnable() {
            @Override
            public void run() {
                for (DataObserver<T> observer : mObservers) {
                    observer.onDataUpdated(data);
                }
            }
        });
    }

    public void notifyDataRemoved(final T data) {
        postRunnableInNotificationThread(new Runnable() {
            @Override
            public void run() {
                for (DataObserver<T> observer : mObservers) {
                    observer.onDataRemoved(data);
                }
            }
        });
    }
}
