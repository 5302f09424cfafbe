package com.legendmohe.rappid.mvp;

import java.lang.ref.WeakReference;

/**
 * Replacement for the rappid MVP presenter base: holds its view weakly and is started/stopped by
 * its host.
 */
public abstract class MvpBasePresenter<V extends MvpBaseView> {

    private final WeakReference<V> mView;

    public MvpBasePresenter(V view) {
        mView = new WeakReference<>(view);
    }

    public V getView() {
        return mView.get();
    }

    public abstract void start();

    public abstract void stop();
}
