package com.legendmohe.rappid.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Replacement for the rappid view holder: remembers the item it shows.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    private T mItem;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public T getItem() {
        return mItem;
    }

    public void setItem(T item) {
        mItem = item;
    }

    public View getItemView() {
        return itemView;
    }
}
