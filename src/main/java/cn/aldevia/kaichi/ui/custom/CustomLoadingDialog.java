package cn.aldevia.kaichi.ui.custom;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.legendmohe.rappid.ui.BaseDialogFragment;
import com.legendmohe.rappid.util.UIUtil;

/**
 * Loading dialog: a spinner with an optional message below it. Built in code, no layout.
 */
public class CustomLoadingDialog extends BaseDialogFragment {
    private static final String BUNDLE_KEY_MSG = "BUNDLE_KEY_MSG";

    public static CustomLoadingDialog newInstance() {
        // Spinner only, with no message.
        return newInstance(null);
    }

    public static CustomLoadingDialog newInstance(String message) {
        CustomLoadingDialog fragment = new CustomLoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_MSG, message);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = UIUtil.dpToPx(getContext(), 24);
        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.CENTER);
        rootView.setPadding(padding, padding, padding, padding);
        rootView.addView(new ProgressBar(getContext()));
        // A null or empty message adds no text view.
        String msg = getArguments() == null ? null : getArguments().getString(BUNDLE_KEY_MSG);
        if (!TextUtils.isEmpty(msg)) {
            TextView msgTextView = new TextView(getContext());
            msgTextView.setText(msg);
            msgTextView.setGravity(Gravity.CENTER);
            // The gap between spinner and message is half the padding, 12dp.
            msgTextView.setPadding(0, padding / 2, 0, 0);
            rootView.addView(msgTextView);
        }
        // Hides the title bar; Android accepts this only before the dialog's content view is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }
}
