package com.legendmohe.rappid.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Replacement for the rappid input filter that turns typed text into lower case.
 */
public class AllLowerCaseInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = source.subSequence(start, end).toString();
        String lower = text.toLowerCase();
        return lower.equals(text) ? null : lower;
    }
}
