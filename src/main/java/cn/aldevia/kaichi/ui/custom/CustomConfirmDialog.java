/*
 * Shows a confirm dialog with a message and two buttons, and reports the choice through the
 * listener inherited from BaseDialogFragment. A newInstance factory stores the message and the
 * optional button texts in the arguments. onCreateBaseView inflates the layout, binds the views
 * and applies the texts, and onDialogShow stretches the window to full width. Every button click
 * notifies the listener, if one is set, and then dismisses the dialog.
 */
package cn.aldevia.kaichi.ui.custom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;

import com.legendmohe.rappid.ui.BaseDialogFragment;

public class CustomConfirmDialog extends BaseDialogFragment {
    private static final String TAG = CustomConfirmDialog.class.getSimpleName();
    private static final String BUNDLE_KEY_LEFT_BUTTON_TITLE = "BUNDLE_KEY_LEFT_BUTTON_TITLE";
    private static final String BUNDLE_KEY_RIGHT_BUTTON_TITLE = "BUNDLE_KEY_RIGHT_BUTTON_TITLE";
    private static final String BUNDLE_KEY_CONTENT = "BUNDLE_KEY_CONTENT";


    public static CustomConfirmDialog newInstance(String content) {
        CustomConfirmDialog fragment = new CustomConfirmDialog();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * A null or empty button title keeps the layout's own text for that button.
     */
    public static CustomConfirmDialog newInstance(String content, String leftButtonTitle, String rightButtonTitle) {
        CustomConfirmDialog fragment = new CustomConfirmDialog();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_LEFT_BUTTON_TITLE, leftButtonTitle);
        args.putString(BUNDLE_KEY_RIGHT_BUTTON_TITLE, rightButtonTitle);
        args.putString(BUNDLE_KEY_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.title_textview)
    TextView mTitleTextview;
    @BindView(R.id.left_button)
    Button mLeftButton;
    @BindView(R.id.right_button)
    Button mRightButton;
    /**
     * Read only in onCreateBaseView, so setLeftBtnBackgroundToYellow must be called before the
     * view is created to have any effect.
     */
    boolean mChangeCancelBtnToYellow = false;

    @Override
    public View onCreateBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String leftButtonTitle = getArguments().getString(BUNDLE_KEY_LEFT_BUTTON_TITLE);
        String rightButtonTitle = getArguments().getString(BUNDLE_KEY_RIGHT_BUTTON_TITLE);
        String content = getArguments().getString(BUNDLE_KEY_CONTENT);

        View rootView = inflater.inflate(R.layout.dialog_confirm, container);
        ButterKnife.bind(this, rootView);
        // Empty content leaves the layout's message text in place.
        if(!TextUtils.isEmpty(content)){
            mTitleTextview.setText(content);
        }
        if (!TextUtils.isEmpty(leftButtonTitle)) {
            mLeftButton.setText(leftButtonTitle);
        }
        // Swaps the left button's background to button_background_default only when the flag was
        // set beforehand.
        if (mChangeCancelBtnToYellow) {
            mLeftButton.setBackgroundResource(R.drawable.button_background_default);
        }
        if (!TextUtils.isEmpty(rightButtonTitle)) {
            mRightButton.setText(rightButtonTitle);
        }

        // Removes the dialog's title bar; requestWindowFeature has to be called before the
        // window's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return rootView;
    }

    @Override
    protected void onDialogShow(DialogInterface dialogInterface) {
        // Copies the current window attributes first, so that only width and height change, to
        // MATCH_PARENT and WRAP_CONTENT.
        Dialog dialog = (Dialog) dialogInterface;
        WindowManager.LayoutParams lp = null;
        lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    @OnClick({R.id.left_button, R.id.right_button})
    public void onClick(View view) {
        // The left button reports index 0 and then onDialogCancel; the right button reports index
        // 1 and then onDialogConfirm. getDialog() is read before the dismiss below.
        switch (view.getId()) {
            case R.id.left_button:
                if (mDialogFragmentListener != null) {
                    mDialogFragmentListener.onClick(getDialog(), 0);
                    mDialogFragmentListener.onDialogCancel(getDialog());
                }
                break;
            case R.id.right_button:
                if (mDialogFragmentListener != null) {
                    mDialogFragmentListener.onClick(getDialog(), 1);
                    mDialogFragmentListener.onDialogConfirm(getDialog());
                }
                break;
        }
        // Dismisses on every click, including when no listener is set.
        CustomConfirmDialog.this.dismiss();
    }

    /**
     * Returns this so it can be chained onto a factory, e.g.
     * CustomConfirmDialog.newInstance(text).setLeftBtnBackgroundToYellow().
     */
    public CustomConfirmDialog setLeftBtnBackgroundToYellow() {
        mChangeCancelBtnToYellow = true;
        return this;
    }
}
