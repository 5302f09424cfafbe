package com.legendmohe.rappid.ui;

/**
 * Replacement for the rappid default dialog factory: plain platform dialogs.
 */
public class DefaultDialogProvider implements DialogProvider {

    @Override
    public BaseDialogFragment createLoadingDialogFragment() {
        return LoadingDialogFragment.newInstance(null, null);
    }

    @Override
    public BaseDialogFragment createLoadingDialogFragment(String message) {
        return LoadingDialogFragment.newInstance(null, message);
    }

    @Override
    public BaseDialogFragment createLoadingDialogFragment(String title, String message) {
        return LoadingDialogFragment.newInstance(title, message);
    }

    @Override
    public BaseDialogFragment createPromptDialogFragment(String message) {
        return PromptDialogFragment.newInstance(message);
    }

    @Override
    public BaseDialogFragment createPromptDialogFragment(String title, String message) {
        return PromptDialogFragment.newInstance(title, message, null, false);
    }

    @Override
    public BaseDialogFragment createPromptDialogFragment(String title, String message, String buttonTitle) {
        return PromptDialogFragment.newInstance(title, message, buttonTitle, false);
    }

    @Override
    public BaseDialogFragment createConfirmDialogFragment(String message) {
        return PromptDialogFragment.newInstance(null, message, null, true);
    }

    @Override
    public BaseDialogFragment createConfirmDialogFragment(String title, String message, String buttonTitle) {
        return PromptDialogFragment.newInstance(title, message, buttonTitle, true);
    }
}
