/*
 * Shows a dialog with a title, a text field and cancel and done buttons, and hands the entered
 * text to callers through getInputString. A newInstance factory stores the title, the hint and an
 * optional preset text and button label in the arguments. onCreateBaseView inflates and binds the
 * layout and applies whichever of these values are non-empty, and onDialogShow widens the window
 * to full width. Button clicks are reported to the listener inherited from BaseDialogFragment.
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
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;

import com.legendmohe.fontabletextview.FontableButton;
import com.legendmohe.rappid.ui.BaseDialogFragment;

public class CustomInputDialog extends BaseDialogFragment {
    private static final String TAG = CustomInputDialog.class.getSimpleName();
    private static final String BUNDLE_KEY_HINT = "BUNDLE_KEY_HINT";
    private static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";
    private static final String BUNDLE_KEY_CONTENT = "BUNDLE_KEY_CONTENT";
    private static final String BUNDLE_KEY_OK_BUTTON_TITLE = "BUNDLE_KEY_OK_BUTTON_TITLE";


    public static CustomInputDialog newInstance(String title, String hint) {
        CustomInputDialog fragment = new CustomInputDialog();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_HINT, hint);
        args.putString(BUNDLE_KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * content becomes the field's initial text, so getInputString returns it unchanged if the user
     * edits nothing.
     */
    public static CustomInputDialog newInstance(String title, String hint, String content) {
        CustomInputDialog fragment = new CustomInputDialog();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_HINT, hint);
        args.putString(BUNDLE_KEY_TITLE, title);
        args.putString(BUNDLE_KEY_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Note the parameter order: okButtonTitle comes before content, unlike the three-argument
     * form, where the third value is the preset text.
     */
    public static CustomInputDialog newInstance(String title, String hint, String okButtonTitle, String content) {
        CustomInputDialog fragment = new CustomInputDialog();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_HINT, hint);
        args.putString(BUNDLE_KEY_TITLE, title);
        args.putString(BUNDLE_KEY_CONTENT, content);
        args.putString(BUNDLE_KEY_OK_BUTTON_TITLE, okButtonTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.title_textview)
    TextView mTitleTextview;
    @BindView(R.id.content_edittext)
    EditText mContentEdittext;
    @BindView(R.id.cancel_button)
    FontableButton mCancelButton;
    @BindView(R.id.done_button)
    FontableButton mDoneButton;

    /**
     * Before onCreateBaseView has bound the views, the field is null and this throws
     * IllegalStateException rather than a NullPointerException.
     */
    public String getInputString() {
        if (mContentEdittext == null) {
            throw new IllegalStateException("edittext is not initialized");
        }
        return mContentEdittext.getText().toString();
    }

    @Override
    public View onCreateBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String hint = getArguments().getString(BUNDLE_KEY_HINT);
        final String title = getArguments().getString(BUNDLE_KEY_TITLE);
        final String content = getArguments().getString(BUNDLE_KEY_CONTENT);
        final String okButtonText = getArguments().getString(BUNDLE_KEY_OK_BUTTON_TITLE);

        View rootView = inflater.inflate(R.layout.dialog_input, container);
        ButterKnife.bind(this, rootView);

        // Each value is applied only when non-empty, so a missing title, hint, content or button
        // label leaves the layout's own value.
        if (!TextUtils.isEmpty(title)) {
            mTitleTextview.setText(title);
        }
        if (!TextUtils.isEmpty(hint)) {
            mContentEdittext.setHint(hint);
        }
        if (!TextUtils.isEmpty(content)) {
            mContentEdittext.setText(content);
        }
        if (!TextUtils.isEmpty(okButtonText)) {
            mDoneButton.setText(okButtonText);
        }

        // Removes the title bar; requestWindowFeature has to come before the dialog's content is
        // set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return rootView;
    }

    @Override
    protected void onDialogShow(DialogInterface dialogInterface) {
        // Starts from a copy of the window attributes so that only width and height change: full
        // screen width, with height fitted to the content.
        Dialog dialog = (Dialog) dialogInterface;
        WindowManager.LayoutParams lp = null;
        lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    @OnClick({R.id.cancel_button, R.id.done_button})
    public void onClick(View view) {
        // Cancel notifies onDialogCancel and dismisses. Done notifies onDialogConfirm but does not
        // dismiss, so the dialog stays shown unless the listener dismisses it.
        switch (view.getId()) {
            case R.id.cancel_button:
                if (mDialogFragmentListener != null) {
                    mDialogFragmentListener.onDialogCancel(getDialog());
                }
                dismiss();
                break;
            case R.id.done_button:
                if (mDialogFragmentListener != null) {
                    mDialogFragmentListener.onDialogConfirm(getDialog());
                }
                break;
        }
    }
}
