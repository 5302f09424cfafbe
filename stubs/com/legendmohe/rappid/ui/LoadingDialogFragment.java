package com.legendmohe.rappid.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Replacement for the rappid loading dialog: an indeterminate progress dialog with an optional
 * title and message.
 */
public class LoadingDialogFragment extends BaseDialogFragment {
    private static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";
    private static final String BUNDLE_KEY_MSG = "BUNDLE_KEY_MSG";

    public static LoadingDialogFragment newInstance(String title, String msg) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_TITLE, title);
        args.putString(BUNDLE_KEY_MSG, msg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateBaseDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setTitle(getArguments().getString(BUNDLE_KEY_TITLE));
        dialog.setMessage(getArguments().getString(BUNDLE_KEY_MSG));
        return dialog;
    }
}
