/*
 * Builds a vertical column of centred text rows from a menu resource. setupMenu inflates the
 * resource into a Menu, skips hidden items and adds one clickable TextView per item. When a
 * listener is set, it supplies each row's title and colour, and it receives the id of the row
 * tapped. The listener is consulted only while rows are built and on taps, so titles and colours
 * apply only if it is set before setupMenu.
 */
package cn.aldevia.kaichi.ui.custom;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.MenuRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.aldevia.kaichi.R;

import com.legendmohe.rappid.util.UIUtil;

/**
 * Vertical list with one row per item of a menu resource; the listener may change each row's
 * title and colour and gets the id of the row tapped.
 */
public class BottomSheetView extends LinearLayout {

    /**
     * May be null; each use checks for that.
     */
    private OnBottomSheetItemClickListener mListener;

    public BottomSheetView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setOnBottomSheetItemClickListener(OnBottomSheetItemClickListener listener) {
        mListener = listener;
    }

    public void setupMenu(@MenuRes int menuRes) {
        // Clears earlier rows, so calling setupMenu again replaces the list instead of appending
        // to it.
        removeAllViews();
        // PopupMenu is only used to parse the menu resource into items.
        Menu menu = new PopupMenu(getContext(), this).getMenu();
        // Inflating into that Menu yields the items with the titles and visibility from the
        // resource.
        new android.view.MenuInflater(getContext()).inflate(menuRes, menu);
        // 16dp in pixels, e.g. 48px at density 3, used as padding on all four sides.
        int padding = UIUtil.dpToPx(getContext(), 16);
        for (int i = 0; i < menu.size(); i++) {
            // Final so the click listener below can read the item id.
            final MenuItem item = menu.getItem(i);
            // Hidden items are left out entirely instead of being added as gone views.
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(getContext());
            // A null or empty title from the listener keeps the menu's own title.
            String title = mListener == null ? null : mListener.titleForItem(item.getItemId());
            row.setText(TextUtils.isEmpty(title) ? item.getTitle() : title);
            // Without a listener rows use the default text colour resource; with one, the colour
            // it returns is used as is.
            row.setTextColor(mListener == null ? ContextCompat.getColor(getContext(), R.color.karcher_text_default)
                    : mListener.colorIntForItem(item.getItemId()));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onBottomSheetItemClicked(item.getItemId());
                    }
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public interface OnBottomSheetItemClickListener {
        void onBottomSheetItemClicked(int itemId);

        @ColorInt
        int colorIntForItem(int itemId);

        /**
         * Null keeps the menu item's own title.
         */
        String titleForItem(int itemId);
    }

    /**
     * Base for callers that only handle taps: it gives dark grey text and keeps the menu's own
     * titles.
     */
    public abstract static class OnBottomSheetItemClickListenerAdapter implements OnBottomSheetItemClickListener {
        @Override
        public int colorIntForItem(int itemId) {
            return 0xFF333333;
        }

        @Override
        public String titleForItem(int itemId) {
            return null;
        }
    }
}
