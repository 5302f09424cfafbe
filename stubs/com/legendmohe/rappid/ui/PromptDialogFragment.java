package com.legendmohe.rappid.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

/**
 * Replacement for the rappid prompt dialog: a message with an OK button, or with OK and Cancel
 * when used as a confirm dialog. Buttons report to the DialogFragmentListener.
 */
public class PromptDialogFragment extends BaseDialogFragment {
    private static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";
    private static final String BUNDLE_KEY_MSG = "BUNDLE_KEY_MSG";
    private static final String BUNDLE_KEY_BUTTON_TITLE = "BUNDLE_KEY_BUTTON_TITLE";
    private static final String BUNDLE_KEY_CONFIRM = "BUNDLE_KEY_CONFIRM";

    public static PromptDialogFragment newInstance(String msg) {
        return newInstance(null, msg, null, false);
    }

    public static PromptDialogFragment newInstance(String title, String msg, String buttonTitle, boolean confirm) {
        PromptDialogFragment fragment = new PromptDialogFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_TITLE, title);
        args.putString(BUNDLE_KEY_MSG, msg);
        args.putString(BUNDLE_KEY_BUTTON_TITLE, buttonTitle);
        args.putBoolean(BUNDLE_KEY_CONFIRM, confirm);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateBaseDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String buttonTitle = args.getString(BUNDLE_KEY_BUTTON_TITLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(args.getString(BUNDLE_KEY_MSG))
                .setPositiveButton(buttonTitle != null ? buttonTitle : getString(android.R.string.ok), mButtonListener);
        if (args.getString(BUNDLE_KEY_TITLE) != null) {
            builder.setTitle(args.getString(BUNDLE_KEY_TITLE));
        }
        if (args.getBoolean(BUNDLE_KEY_CONFIRM)) {
            builder.setNegativeButton(android.R.string.cancel, mButtonListener);
        }
        return builder.create();
    }

    private final android.content.DialogInterface.OnClickListener mButtonListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            if (mDialogFragmentListener != null) {
                mDialogFragmentListener.onClick(dialog, which);
            }
        }
    };
}
