/*
 * Every hook here, start and stop included, has an empty body.
 */
package com.legendmohe.rappid.mvp;

import android.content.Context;

/**
 * Replacement for the rappid fragment presenter: MvpBaseFragment forwards its lifecycle to these
 * no-op hooks.
 */
public class MvpBaseFragmentPresenter<V extends MvpBaseView> extends MvpBasePresenter<V> {

    public MvpBaseFragmentPresenter(V view) {
        super(view);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    public void onFragmentAttached(Context context) {
    }

    public void onFragmentCreate() {
    }

    public void onFragmentCreateView() {
    }

    public void onActivityCreate() {
    }

    public void onFragmentStart() {
    }

    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }

    public void onFragmentStop() {
    }

    public void onFragmentDestoryView() {
    }

    public void onFragmentDetached() {
    }
}
