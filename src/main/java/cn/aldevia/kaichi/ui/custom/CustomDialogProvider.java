/*
 * Maps the DefaultDialogProvider factory methods onto this package's dialog fragments. Prompts go
 * to CustomPromptDialog, loading dialogs to CustomLoadingDialog and confirms to
 * CustomConfirmDialog. Each override builds and returns a new fragment through the matching
 * newInstance.
 */
package cn.aldevia.kaichi.ui.custom;

import com.legendmohe.rappid.ui.BaseDialogFragment;
import com.legendmohe.rappid.ui.DefaultDialogProvider;

/**
 * 自定义Dialog的提供类
 */
public class CustomDialogProvider extends DefaultDialogProvider {

    @Override
    public BaseDialogFragment createPromptDialogFragment(String buttonTitle) {
        // A fresh fragment is returned on every call, so callers never share one instance.
        return CustomPromptDialog.newInstance(buttonTitle);
    }

    @Override
    public BaseDialogFragment createPromptDialogFragment(String title, String buttonTitle) {
        return CustomPromptDialog.newInstance(title, buttonTitle);
    }

    @Override
    public BaseDialogFragment createPromptDialogFragment(String title, String content, String buttonTitle) {
        return CustomPromptDialog.newInstance(title, content, buttonTitle);
    }

    @Override
    public BaseDialogFragment createLoadingDialogFragment(String title, String message) {
        return CustomLoadingDialog.newInstance(message);
    }

    @Override
    public BaseDialogFragment createLoadingDialogFragment() {
        return CustomLoadingDialog.newInstance();
    }

    @Override
    public BaseDialogFragment createLoadingDialogFragment(String message) {
        return CustomLoadingDialog.newInstance(message);
    }

    @Override
    public BaseDialogFragment createConfirmDialogFragment(String content) {
        return CustomConfirmDialog.newInstance(content);
    }

    /**
     * Passes the content and the button title on. The empty left title keeps the confirm dialog's
     * default left-button text, since CustomConfirmDialog applies only non-empty titles.
     */
    @Override
    public BaseDialogFragment createConfirmDialogFragment(String title, String content, String buttonTitle) {
        return CustomConfirmDialog.newInstance(content, "", buttonTitle);
    }
}
