/*
 * Adapts XLinkResponseCallback so that an HTTP failure first calls the no-argument onHttpError
 * hook. Then, if the activity is still reachable, it shows a prompt dialog with the send-data
 * error text. API errors and success stay abstract for subclasses.
 */
package cn.aldevia.kaichi.http;

import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.XLinkResponseCallback;
import cn.aldevia.kaichi.R;

import com.legendmohe.rappid.ui.BaseActivity;
import com.legendmohe.rappid.ui.PromptDialogFragment;

import java.lang.ref.WeakReference;

/**
 * 带错误提示的通用回调.
 * error一般提示系统异常.
 */
public abstract class CommonCallback<T> extends XLinkResponseCallback<T> {

    /**
     * Held weakly so a pending request does not keep the activity strongly reachable; once it is
     * collected, getActivity returns null and the dialog is skipped.
     */
    private WeakReference<BaseActivity> activities;

    public CommonCallback(BaseActivity baseActivity) {
        super();
        activities = new WeakReference<>(baseActivity);
    }

    private BaseActivity getActivity() {
        return activities == null ? null : activities.get();
    }

    @Override
    public final void onHttpError(Throwable e) {
        onHttpError();
        if (getActivity() != null) {
            PromptDialogFragment.newInstance(getActivity().getString(R.string.send_data_error_tips))
                    .show(getActivity().getSupportFragmentManager());

        }
    }

    public void onHttpError(){}

    @Override
    public abstract void onApiError(XLinkErrorUtil.ErrorWrapper.Error error);

    @Override
    public abstract void onSuccess(T t);
}
