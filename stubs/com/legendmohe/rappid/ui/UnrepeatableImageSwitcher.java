package com.legendmohe.rappid.ui;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.ImageSwitcher;

/**
 * Replacement for the rappid image switcher that ignores a request to show the image it already
 * shows, so the switch animation only runs on a real change.
 */
public class UnrepeatableImageSwitcher extends ImageSwitcher {

    private int mCurrentResId;

    public UnrepeatableImageSwitcher(Context context) {
        super(context);
    }

    public UnrepeatableImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(@DrawableRes int resid) {
        if (resid != mCurrentResId) {
            mCurrentResId = resid;
            super.setImageResource(resid);
        }
    }
}
