/*
 * Base adapter in which each row inflates the same layout into a BaseViewHolder. onBindViewHolder
 * hands each item to the subclass's convert and sets a click listener. At tap time that listener
 * looks up the holder's current adapter position, so onItemClick gets the right item after rows
 * move.
 */
package cn.aldevia.kaichi.mvp.view.recycler_base;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter for a list whose rows all use one layout; subclasses fill a row in convert and may react
 * to row taps in onItemClick.
 */
public abstract class SingleItemAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private final int mItemLayout;
    /**
     * The list is kept as given, not copied; changes made to it show only after the adapter is
     * notified.
     */
    protected List<T> mData;

    public SingleItemAdapter(@LayoutRes int itemLayout, List<T> data) {
        mItemLayout = itemLayout;
        mData = data;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params are built for it.
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(mItemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        final T item = mData.get(position);
        convert(holder, item, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position bound earlier may be out of date after inserts or removals, so it
                // is read again at tap time; NO_POSITION skips the tap.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    onItemClick(v, mData.get(pos), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list.
        return mData == null ? 0 : mData.size();
    }

    public abstract void convert(BaseViewHolder holder, T item, int position);

    public void onItemClick(View view, T item, int position) {
    }
}
