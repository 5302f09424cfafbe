/*
 * Shows a one-button prompt dialog with a message, an optional title and an optional button label.
 * The static factories store these strings in the arguments bundle. onCreateBaseView reads them
 * back, inflates the layout, binds its views and fills them, and the button dismisses the dialog.
 * When the dialog is shown, onDialogShow stretches its window to the full screen width.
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

import cn.aldevia.kaichi.R;

import com.legendmohe.rappid.ui.BaseDialogFragment;

public class CustomPromptDialog extends BaseDialogFragment {
    private static final String BUNDLE_KEY_MSG = "BUNDLE_KEY_MSG";
    private static final String BUNDLE_KEY_TITLE = "BUNDLE_KEY_TITLE";
    private static final String BUNDLE_KEY_BUTTON_TITLE = "BUNDLE_KEY_BUTTON_TITLE";

    @BindView(R.id.title_textview)
    TextView mTitleTextview;
    @BindView(R.id.msg_textview)
    TextView mMsgTextview;
    @BindView(R.id.comfirm_button)
    Button mComfirmButton;

    /**
     * Only the message is stored, so no title is shown and the button gets the default label.
     */
    public static CustomPromptDialog newInstance(String msg) {
        CustomPromptDialog fragment = new CustomPromptDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_MSG, msg);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static CustomPromptDialog newInstance(String title, String msg) {
        CustomPromptDialog fragment = new CustomPromptDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_MSG, msg);
        bundle.putString(BUNDLE_KEY_TITLE, title);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static CustomPromptDialog newInstance(String title, String msg, String buttonTitle) {
        CustomPromptDialog fragment = new CustomPromptDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_MSG, msg);
        bundle.putString(BUNDLE_KEY_TITLE, title);
        bundle.putString(BUNDLE_KEY_BUTTON_TITLE, buttonTitle);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keys absent from the bundle read back as null, and the empty checks below treat null
        // like an empty string.
        final String msg = getArguments().getString(BUNDLE_KEY_MSG);
        final String title = getArguments().getString(BUNDLE_KEY_TITLE);
        String buttonTitle = getArguments().getString(BUNDLE_KEY_BUTTON_TITLE);
        // A null or empty button label falls back to the dialog_ok string resource.
        if(TextUtils.isEmpty(buttonTitle)){
            buttonTitle = getString(R.string.dialog_ok);
        }

        View rootView = inflater.inflate(R.layout.dialog_prompt, container);
        // Binding must happen before the fields below are used, since they stay null until
        // ButterKnife fills them.
        ButterKnife.bind(this, rootView);

        // The title view is only ever made visible here; with no title it keeps the visibility set
        // in the layout.
        if (!TextUtils.isEmpty(title)) {
            mTitleTextview.setVisibility(View.VISIBLE);
            mTitleTextview.setText(title);
        }

        mMsgTextview.setText(msg);
        mComfirmButton.setText(buttonTitle);
        mComfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Removes the window's own title bar, leaving the title text view as the only heading.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return rootView;
    }

    @Override
    protected void onDialogShow(DialogInterface dialogInterface) {
        Dialog dialog = (Dialog) dialogInterface;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starting from a copy of the current attributes keeps every other window setting; only
        // the size is then overridden.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

}
