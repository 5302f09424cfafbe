/*
 * show dismisses every other added DialogFragment of the manager, then shows this one tagged with
 * its class name. onCreateView and onCreateDialog delegate to the overridable onCreateBase hooks,
 * which default to DialogFragment's own, and onDialogShow is set as the dialog's show listener.
 * The listener hears cancel and dismiss after super, and a positive button click as a confirm.
 */
package com.legendmohe.rappid.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the rappid dialog fragment base: subclasses build their view or dialog through
 * the onCreateBase* hooks, show() dismisses the other dialogs of the manager first, and the
 * DialogFragmentListener hears show, cancel and dismiss.
 */
public class BaseDialogFragment extends DialogFragment {

    protected DialogFragmentListener mDialogFragmentListener;

    public BaseDialogFragment setDialogFragmentListener(DialogFragmentListener listener) {
        mDialogFragmentListener = listener;
        return this;
    }

    public BaseDialogFragment show(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : new ArrayList<>(fragments)) {
                if (fragment instanceof DialogFragment && fragment != this && fragment.isAdded()) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                }
            }
        }
        show(manager, getClass().getName());
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateBaseView(inflater, container, savedInstanceState);
    }

    public View onCreateBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = onCreateBaseDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                onDialogShow(dialogInterface);
            }
        });
        return dialog;
    }

    public Dialog onCreateBaseDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    protected void onDialogShow(DialogInterface dialogInterface) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mDialogFragmentListener != null) {
            mDialogFragmentListener.onDialogCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDialogFragmentListener != null) {
            mDialogFragmentListener.onDialogDismiss(dialog);
        }
    }

    /**
     * Callbacks of a dialog; all are no-ops. A positive button click counts as a confirm.
     */
    public static class DialogFragmentListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onDialogConfirm(dialog);
            }
        }

        public void onDialogConfirm(DialogInterface dialog) {
        }

        public void onDialogCancel(DialogInterface dialog) {
        }

        public void onDialogDismiss(DialogInterface dialog) {
        }
    }
}
