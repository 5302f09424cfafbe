package com.legendmohe.rappid.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;

/**
 * Replacement for the rappid bottom sheet dialog: shows the layout whose id is in the arguments
 * under BUNDLE_KEY_RESID.
 */
public class CustomBottomSheetFragment extends BaseDialogFragment {

    protected static final String BUNDLE_KEY_RESID = "BUNDLE_KEY_RESID";

    @NonNull
    @Override
    public Dialog onCreateBaseDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), getTheme());
        dialog.setContentView(getArguments().getInt(BUNDLE_KEY_RESID));
        return dialog;
    }
}
