/*
 * Asks the user to confirm a device share, showing who it comes from, and reports the choice to
 * the listener inherited from BaseDialogFragment. newInstance stores the sender name in the
 * arguments. onCreateBaseView reads it back after binding the views and fills the name line.
 * Either button reports its index and closes the dialog, and touching outside does not close it.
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
import butterknife.OnClick;

import cn.aldevia.kaichi.R;

import com.legendmohe.rappid.ui.BaseDialogFragment;

/**
 * 设备分享确认Dialog
 */
public class ShareDeviceConfirmDialog extends BaseDialogFragment {
    private static final String TAG = "CustomConfirmDialog";
    private static final String BUNDLE_KEY_FROM_USER = "BUNDLE_KEY_FROM_USER";
    @BindView(R.id.title_textview)
    TextView mTitleTextview;
    @BindView(R.id.left_button)
    Button mLeftButton;
    @BindView(R.id.right_button)
    Button mRightButton;
    @BindView(R.id.name_textview)
    TextView mNameTextview;

    public static ShareDeviceConfirmDialog newInstance(String fromUser){
        ShareDeviceConfirmDialog fragment = new ShareDeviceConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_FROM_USER,fromUser);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String username = getArguments().getString(BUNDLE_KEY_FROM_USER);
        View rootView = inflater.inflate(R.layout.dialog_share_device_confirm, container);
        ButterKnife.bind(this, rootView);
        // A null or empty sender leaves the layout's default name text.
        if (!TextUtils.isEmpty(username)) {
            mNameTextview.setText(getString(R.string.device_share_from_user,username));
        }
        getDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }

    /**
     * Full width with height wrapping content; other window attributes are copied unchanged.
     */
    @Override
    protected void onDialogShow(DialogInterface dialogInterface) {
        Dialog dialog = (Dialog) dialogInterface;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Left reports 0 and right reports 1 to mDialogFragmentListener, if one is set. The dialog is
     * dismissed in every case, including an unexpected view id.
     */
    @OnClick({R.id.left_button, R.id.right_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_button:
                if (mDialogFragmentListener != null) {
                    mDialogFragmentListener.onClick(getDialog(), 0);
                }
                break;
            case R.id.right_button:
                if (mDialogFragmentListener != null) {
                    mDialogFragmentListener.onClick(getDialog(), 1);
                }
                break;
        }
        dismiss();
    }

    @Override
    public Dialog onCreateBaseDialog(Bundle savedInstanceState) {
        // The style has to be set before the base class builds the dialog; otherwise it would not
        // apply to that dialog.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog);
        return super.onCreateBaseDialog(savedInstanceState);
    }
}
