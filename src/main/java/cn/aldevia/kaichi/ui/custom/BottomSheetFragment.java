/*
 * Shows a menu resource as a bottom sheet dialog. newMenuInstance keeps the menu id in the
 * arguments. onCreateBaseDialog builds a BottomSheetView, gives it a wrapper listener, fills it
 * from the menu and sets it as the dialog content. The wrapper closes the dialog on a tap and
 * passes the item id, colour and title queries on to the caller's listener, using fixed defaults
 * when none is set.
 */
package cn.aldevia.kaichi.ui.custom;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;

import cn.aldevia.kaichi.R;

import com.legendmohe.rappid.ui.BaseDialogFragment;

/**
 * Bottom sheet that lists the items of a menu resource; a tap reports the item id to the listener
 * and closes the sheet.
 */
public class BottomSheetFragment extends BaseDialogFragment {
    /**
     * The menu id travels in the arguments and survives the fragment being recreated; the listener
     * field does not and is null after that.
     */
    private static final String BUNDLE_KEY_MENU_RES = "BUNDLE_KEY_MENU_RES";

    private BottomSheetView.OnBottomSheetItemClickListener mItemClickListener;

    public static BottomSheetFragment newMenuInstance(@MenuRes int menuRes) {
        BottomSheetFragment fragment = new BottomSheetFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_MENU_RES, menuRes);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so it can be chained after newMenuInstance; set it before the dialog is built,
     * because the rows ask for titles and colours while being built.
     */
    public BottomSheetFragment setOnBottomSheetItemClickListener(BottomSheetView.OnBottomSheetItemClickListener listener) {
        mItemClickListener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateBaseDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.AppTheme_Dialog);
        BottomSheetView sheetView = new BottomSheetView(getActivity());
        sheetView.setBackgroundColor(0xFFFFFFFF);
        // Attached before setupMenu, which queries this listener for each row's title and colour.
        sheetView.setOnBottomSheetItemClickListener(new BottomSheetView.OnBottomSheetItemClickListener() {
            @Override
            public void onBottomSheetItemClicked(int itemId) {
                // Dismisses before forwarding, so the caller's handler runs with the sheet already
                // closing.
                dismiss();
                if (mItemClickListener != null) {
                    mItemClickListener.onBottomSheetItemClicked(itemId);
                }
            }

            @Override
            public int colorIntForItem(int itemId) {
                // 0xFF333333 matches the default in OnBottomSheetItemClickListenerAdapter.
                return mItemClickListener == null ? 0xFF333333 : mItemClickListener.colorIntForItem(itemId);
            }

            @Override
            public String titleForItem(int itemId) {
                // Null here keeps the menu item's own title.
                return mItemClickListener == null ? null : mItemClickListener.titleForItem(itemId);
            }
        });
        sheetView.setupMenu(getArguments().getInt(BUNDLE_KEY_MENU_RES));
        dialog.setContentView(sheetView);
        return dialog;
    }
}
