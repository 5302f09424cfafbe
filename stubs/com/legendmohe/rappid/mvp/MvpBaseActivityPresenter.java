package com.legendmohe.rappid.mvp;

/**
 * Replacement for the rappid activity presenter: MvpBaseAppCompatActivity forwards its lifecycle
 * to these no-op hooks.
 */
public class MvpBaseActivityPresenter<V extends MvpBaseView> extends MvpBasePresenter<V> {

    public MvpBaseActivityPresenter(V view) {
        super(view);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestory() {
    }
}
