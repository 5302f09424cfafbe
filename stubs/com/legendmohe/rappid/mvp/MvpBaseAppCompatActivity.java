/*
 * Creates mPresenter in onCreate, then calls its matching hook after each super lifecycle call.
 */
package com.legendmohe.rappid.mvp;

import android.os.Bundle;

import com.legendmohe.rappid.ui.BaseActivity;

/**
 * Replacement for the rappid MVP activity: creates its presenter in onCreate and forwards the
 * activity lifecycle to it.
 */
public abstract class MvpBaseAppCompatActivity<T extends MvpBaseActivityPresenter<? extends MvpBaseView>> extends BaseActivity {

    protected T mPresenter;

    protected abstract T createPresenterInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenterInstance();
        mPresenter.onActivityCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPresenter.onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onActivityDestory();
    }
}
