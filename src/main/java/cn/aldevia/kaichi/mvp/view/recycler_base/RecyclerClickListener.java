/*
 * Callbacks for a click or long-click on a list item, passing its position and the clicked view's
 * id.
 */
package cn.aldevia.kaichi.mvp.view.recycler_base;

import android.view.View;

public interface RecyclerClickListener {
    void onItemClick(View view, int position, int viewId);

    boolean onItemLongClick(View view, int position, int viewId);
}
