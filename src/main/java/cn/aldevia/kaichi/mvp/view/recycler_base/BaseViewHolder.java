/*
 * Holds one RecyclerView row and caches its child views by id in a SparseArray, so findViewById
 * usually runs once per id for each holder. The typed setters fetch views through getView and
 * return the holder, so calls chain, e.g. holder.setText(...).setViewVisibility(...).
 */
package cn.aldevia.kaichi.mvp.view.recycler_base;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder that looks child views up by id once and caches them, with setters that return the
 * holder so calls can be chained.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Keyed by view id, and kept for the holder's life as RecyclerView reuses it for other
     * positions.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int viewId) {
        View view = mViews.get(viewId);
        // An id that is not found stores null, so the lookup is repeated on each later call for
        // that id.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: a wrong V fails with ClassCastException where the caller assigns the
        // result.
        return (V) view;
    }

    public BaseViewHolder setText(@IdRes int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public BaseViewHolder setImageResource(@IdRes int viewId, @DrawableRes int res) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(res);
        return this;
    }

    public BaseViewHolder setViewVisibility(@IdRes int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }
}
