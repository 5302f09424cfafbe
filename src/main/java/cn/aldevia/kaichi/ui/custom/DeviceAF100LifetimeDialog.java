/*
 * Shows a dialog with a percentage, both as text and as progress-bar fill, taken from an int array
 * passed to newInstance. onCreateBaseView inflates and binds the layout, keeps the unbinder and
 * fills the views from the arguments. onDestroyView then releases the bindings. When the dialog is
 * shown, its window is widened to the full screen width.
 */
package cn.aldevia.kaichi.ui.custom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.aldevia.kaichi.R;

import com.legendmohe.fontabletextview.FontableTextView;
import com.legendmohe.rappid.ui.BaseDialogFragment;

public class DeviceAF100LifetimeDialog extends BaseDialogFragment {

    @BindView(R.id.filter_used_time)
    FontableTextView filterUsedTime;
    @BindView(R.id.filter_lifetime_progress)
    ProgressBar filterLifetimeProgress;
    @BindView(R.id.filter_can_use)
    FontableTextView filterCanUse;
    Unbinder unbinder;

    /**
     * The varargs are stored unchanged; a call with no arguments stores an empty array, which
     * initDialog then ignores.
     */
    public static DeviceAF100LifetimeDialog newInstance(int... data) {
        DeviceAF100LifetimeDialog fragment = new DeviceAF100LifetimeDialog();
        Bundle bundle = new Bundle();
        bundle.putIntArray("EXTRA_DATA", data);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_device_lifttime, null);
        unbinder = ButterKnife.bind(this, rootView);
        initDialog();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return rootView;
    }

    private void initDialog() {
        int[] data = getArguments().getIntArray("EXTRA_DATA");
        // Runs only when at least two values were passed, and shows only the first of them.
        if (data.length > 1) {
            int value = data[0];

            float textSize = filterUsedTime.getTextSize();
            // For value 42 the text is "42%". The span covers just the last character, so with a
            // 48 px text size the % sign is drawn at 24 px.
            SpannableString percentageText = new SpannableString(value + "" + "%");
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) (textSize / 2));
            percentageText.setSpan(sizeSpan, percentageText.length() - 1, percentageText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            filterUsedTime.setText(percentageText);
            filterLifetimeProgress.setProgress(value);
        }
    }

    @Override
    protected void onDialogShow(DialogInterface dialogInterface) {
        Dialog dialog = (Dialog) dialogInterface;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onDestroyView() {
        // Clears the bound fields before the view hierarchy is torn down. This relies on
        // onCreateBaseView having run, since unbinder is only set there.
        unbinder.unbind();
        super.onDestroyView();
    }
}
