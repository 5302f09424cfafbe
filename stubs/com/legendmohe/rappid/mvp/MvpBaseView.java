package com.legendmohe.rappid.mvp;

import android.content.Context;
import android.view.View;

/**
 * Replacement for the rappid MVP view contract: every view interface extends it.
 */
public interface MvpBaseView {
    void setupViews(View rootView);

    Context getContext();
}
