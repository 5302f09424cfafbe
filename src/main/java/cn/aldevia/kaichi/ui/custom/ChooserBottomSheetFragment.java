/*
 * Shows a bottom-sheet dialog with a title and two choosable items, and reports which item was
 * tapped. A newInstance factory stores the layout id and texts in the arguments.
 * onCreateBaseDialog reads them back, builds a BottomSheetDialog, sets status-bar flags, binds the
 * views and fills in the titles. Taps on either container arrive at onItemClick, which passes
 * index 0 or 1 to the listener set through setChooserBottomSheetListener. The Unbinder obtained
 * while building the dialog is released in onDestroyView.
 */
package cn.aldevia.kaichi.ui.custom;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.aldevia.kaichi.R;

import com.legendmohe.rappid.ui.CustomBottomSheetFragment;
import com.legendmohe.rappid.util.CommonUtil;

public class ChooserBottomSheetFragment extends CustomBottomSheetFragment {

    protected static final String EXTRA_TITLE = "EXTRA_TITLE";
    protected static final String EXTRA_LEFT_TITLE = "EXTRA_LEFT_TITLE";
    protected static final String EXTRA_RIGHT_TITLE = "EXTRA_RIGHT_TITLE";

    /**
     * A left or right title that is null or empty keeps the text the layout already has, because
     * onCreateBaseDialog sets only non-empty values.
     */
    public static ChooserBottomSheetFragment newInstance(String title, String leftTitle,
                                                         String rightTitle) {
        ChooserBottomSheetFragment fragment = new ChooserBottomSheetFragment();
        Bundle args = new Bundle();
        args.putInt("BUNDLE_KEY_RESID", R.layout.fragment_chooser_bottomsheet);
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_LEFT_TITLE, leftTitle);
        args.putString(EXTRA_RIGHT_TITLE, rightTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores no side titles, so both item labels stay as the layout defines them.
     */
    public static ChooserBottomSheetFragment newInstance(String title) {
        ChooserBottomSheetFragment fragment = new ChooserBottomSheetFragment();
        Bundle args = new Bundle();
        args.putInt("BUNDLE_KEY_RESID", R.layout.fragment_chooser_bottomsheet);
        args.putString(EXTRA_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.title_textview)
    TextView mTitleTextview;
    @BindView(R.id.left_title_textview)
    TextView mLeftTitleTextview;
    @BindView(R.id.right_title_textview)
    TextView mRightTitleTextview;

    private Unbinder unbinder;

    @NonNull
    @Override
    public Dialog onCreateBaseDialog(Bundle savedInstanceState) {
        // Precondition: the fragment must come from a newInstance factory, which writes this
        // layout id and the texts read below.
        int resid = getArguments().getInt("BUNDLE_KEY_RESID");
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.AppTheme_Dialog);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older systems skip it.
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 21) {
            }
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // At most one of the two ROM-specific status-bar helpers runs, chosen by CommonUtil's ROM
        // checks.
        if (CommonUtil.isXiaomiRom()) {
            CommonUtil.setMiuiStatusBarDarkMode(dialog.getWindow(), true);
        }else if (CommonUtil.isMeizuRom()){
            CommonUtil.setMeizuStatusBarDarkIcon(dialog.getWindow(),true);
        }
        // The content must be set before binding, or the required views could not be found in the
        // dialog.
        dialog.setContentView(resid);

        // Binds against the dialog rather than a view, and keeps the result for onDestroyView.
        unbinder = ButterKnife.bind(this, dialog);

        // The title is set even when it is null or empty, unlike the two item labels.
        String title = getArguments().getString(EXTRA_TITLE);
        mTitleTextview.setText(title);

        String leftTitle = getArguments().getString(EXTRA_LEFT_TITLE);
        if (!TextUtils.isEmpty(leftTitle)) {
            mLeftTitleTextview.setText(leftTitle);
        }

        String rightTitle = getArguments().getString(EXTRA_RIGHT_TITLE);
        if (!TextUtils.isEmpty(rightTitle)) {
            mRightTitleTextview.setText(rightTitle);
        }
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onCreateBaseDialog; a second unbind on the same Unbinder
        // throws, so this expects one bind per destroy.
        unbinder.unbind();
    }

    @OnClick({R.id.chooser_left_item_container, R.id.chooser_right_item_container})
    public void onItemClick(View view) {
        // Maps the tapped container to an index: the left gives 0 and the right gives 1. When no
        // listener is set, the tap is ignored.
        switch (view.getId()) {
            case R.id.chooser_left_item_container:
                if (mListener != null) {
                    mListener.onItemClick(0);
                }
                break;
            case R.id.chooser_right_item_container:
                if (mListener != null) {
                    mListener.onItemClick(1);
                }
                break;
        }
    }

    /**
     * Held only in memory and not in the arguments, so a recreated fragment has no listener until
     * one is set again.
     */
    private ChooserBottomSheetListener mListener;

    public interface ChooserBottomSheetListener {
        void onItemClick(int index);
    }

    public void setChooserBottomSheetListener(ChooserBottomSheetListener listener) {
        mListener = listener;
    }
}
