package com.legendmohe.rappid.ui;

/**
 * Replacement for the rappid dialog factory used by BaseActivity to build its loading, prompt and
 * confirm dialogs.
 */
public interface DialogProvider {
    BaseDialogFragment createLoadingDialogFragment();

    BaseDialogFragment createLoadingDialogFragment(String message);

    BaseDialogFragment createLoadingDialogFragment(String title, String message);

    BaseDialogFragment createPromptDialogFragment(String message);

    BaseDialogFragment createPromptDialogFragment(String title, String message);

    BaseDialogFragment createPromptDialogFragment(String title, String message, String buttonTitle);

    BaseDialogFragment createConfirmDialogFragment(String message);

    BaseDialogFragment createConfirmDialogFragment(String title, String message, String buttonTitle);
}
