/*
 * onAttach throws IllegalArgumentException for a host that is not a BaseActivity, so
 * getBaseActivity is non-null after attach.
 */
package com.legendmohe.rappid.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Replacement for the rappid fragment base: hosted by a BaseActivity, with shortcuts to start
 * activities.
 */
public class BaseFragment extends Fragment {

    private BaseActivity mBaseActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof BaseActivity)) {
            throw new IllegalArgumentException("host activity must be a BaseActivity");
        }
        mBaseActivity = (BaseActivity) context;
    }

    public BaseActivity getBaseActivity() {
        return mBaseActivity;
    }

    public void startActivity(Class<?> activityClass) {
        startActivity(activityClass, null);
    }

    public void startActivity(Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(getContext(), activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }
}
