/*
 * Lets a list adapter choose a layout resource per view type, derived from each position and item.
 */
package cn.aldevia.kaichi.mvp.view.recycler_base;

import android.support.annotation.LayoutRes;

public interface MultiItemTypeSupport<T> {
    @LayoutRes
    int getLayoutId(int viewType);

    int getItemViewType(int position, T t);
}
