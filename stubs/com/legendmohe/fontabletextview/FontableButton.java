package com.legendmohe.fontabletextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Replacement for the fontable Button: a Button whose optional app:font attribute names an asset
 * font.
 */
public class FontableButton extends Button {

    public FontableButton(Context context) {
        super(context);
    }

    public FontableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontableHelper.applyFont(this, attrs);
    }

    public FontableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontableHelper.applyFont(this, attrs);
    }
}
