/*
 * Shows a message with one button that only closes the dialog and notifies no listener. Either
 * newInstance overload stores the message, and optionally a button title, in the arguments.
 * onCreateBaseView reads them back, binds the views and fills them. onDialogShow widens the window
 * to full width, and onCreateBaseDialog applies the no-title dialog style before the base class
 * creates the dialog.
 */
package cn.aldevia.kaichi.ui.custom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.aldevia.kaichi.R;

import com.legendmohe.rappid.ui.BaseDialogFragment;

/**
 *  设备分享提示Dialog 仅提示 不操作
 */

public class ShareDevicePromptDialog extends BaseDialogFragment {
    private static final String BUNDLE_KEY_MSG = "BUNDLE_KEY_MSG";
    private static final String BUNDLE_KEY_BUTTON_TITLE = "BUNDLE_KEY_BUTTON_TITLE";

    @BindView(R.id.msg_textview)
    TextView mMsgTextview;
    @BindView(R.id.comfirm_button)
    Button mComfirmButton;


    public static ShareDevicePromptDialog newInstance(String msg){
        ShareDevicePromptDialog fragment = new ShareDevicePromptDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_MSG,msg);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null or empty buttonTitle behaves the same as the one-argument overload.
     */
    public static ShareDevicePromptDialog newInstance(String msg,String buttonTitle){
        ShareDevicePromptDialog fragment = new ShareDevicePromptDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_MSG,msg);
        bundle.putString(BUNDLE_KEY_BUTTON_TITLE,buttonTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String msg = getArguments().getString(BUNDLE_KEY_MSG);
        String buttonTitle = getArguments().getString(BUNDLE_KEY_BUTTON_TITLE);
        // Covers both the one-argument overload, which stores no title, and an empty title by
        // falling back to the dialog_done string.
        if (TextUtils.isEmpty(buttonTitle)){
            buttonTitle = getString(R.string.dialog_done);
        }
        View rootView = inflater.inflate(R.layout.dialog_share_device_prompt, container);
        ButterKnife.bind(this, rootView);
        // The message is set as given, with no fallback.
        mMsgTextview.setText(msg);
        mComfirmButton.setText(buttonTitle);
        // Dismisses only; unlike the confirm dialog, no choice is reported.
        mComfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    protected void onDialogShow(DialogInterface dialogInterface) {
        Dialog dialog = (Dialog) dialogInterface;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Only the size changes: full width, with height wrapping the message.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }


    @Override
    public Dialog onCreateBaseDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog);
        return super.onCreateBaseDialog(savedInstanceState);
    }
}
