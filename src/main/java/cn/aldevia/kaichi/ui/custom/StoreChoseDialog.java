package cn.aldevia.kaichi.ui.custom;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldevia.kaichi.R;

import com.legendmohe.rappid.ui.BaseDialogFragment;
import com.legendmohe.rappid.util.UIUtil;

/**
 * Lets the user pick the online store to buy a filter from; the listener gets the label of the
 * row tapped (tmall_text or jd_text).
 */
public class StoreChoseDialog extends BaseDialogFragment {

    private SelectStoreListener mSelectStoreListener;

    public static StoreChoseDialog newInstance(SelectStoreListener listener) {
        StoreChoseDialog dialog = new StoreChoseDialog();
        dialog.mSelectStoreListener = listener;
        return dialog;
    }

    @Override
    public View onCreateBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        int padding = UIUtil.dpToPx(getContext(), 16);
        for (int labelRes : new int[]{R.string.tmall_text, R.string.jd_text}) {
            final String label = getString(labelRes);
            TextView row = new TextView(getContext());
            row.setText(label);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(ContextCompat.getColor(getContext(), R.color.karcher_text_default));
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mSelectStoreListener != null) {
                        mSelectStoreListener.selectStore(label);
                    }
                }
            });
            rootView.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    public interface SelectStoreListener {
        void selectStore(String type);
    }
}
