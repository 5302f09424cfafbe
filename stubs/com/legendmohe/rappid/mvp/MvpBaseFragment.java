/*
 * Creates the presenter in onAttach and calls its matching hook after each super call;
 * onCreateView skips super and returns null after telling the presenter.
 */
package com.legendmohe.rappid.mvp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.legendmohe.rappid.ui.BaseFragment;

/**
 * Replacement for the rappid MVP fragment: creates its presenter when attached and forwards the
 * fragment lifecycle to it.
 */
public abstract class MvpBaseFragment<T extends MvpBaseFragmentPresenter<? extends MvpBaseView>> extends BaseFragment {

    protected T mPresenter;

    protected abstract T createPresenterInstance();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPresenter = createPresenterInstance();
        mPresenter.onFragmentAttached(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter.onFragmentCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPresenter.onFragmentCreateView();
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter.onActivityCreate();
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.onFragmentStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onFragmentResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onFragmentPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.onFragmentStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.onFragmentDestoryView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPresenter.onFragmentDetached();
    }
}
