package com.legendmohe.rappid.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Replacement for the rappid recycler view adapter: items live in a DataProvider, rows are built
 * from a layout id, a click on a row reaches the OnItemClickedListener, and an optional footer
 * row follows the items.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_FOOTER = Integer.MIN_VALUE;

    protected final DataProvider<T> mDataProvider;
    protected final OnItemClickedListener<T> mItemClickedListener;

    public BaseRecyclerViewAdapter(OnItemClickedListener<T> itemClickedListener, DataProvider<T> dataProvider) {
        mItemClickedListener = itemClickedListener;
        mDataProvider = dataProvider;
    }

    protected abstract int getItemViewHolderLayout(int viewType);

    protected abstract VH onCreateBaseViewHolder(View view, int viewType);

    protected abstract void onBindBaseViewHolder(VH holder, int position);

    public boolean hasFooter() {
        return false;
    }

    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public void onBindFooterView(RecyclerView.ViewHolder viewHolder, int position) {
    }

    /**
     * Whether a click on the item's row is passed to the listener.
     */
    public boolean shouldHandleClick(T item) {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return hasFooter() && position == getBaseItemCount() ? VIEW_TYPE_FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemViewHolderLayout(viewType), parent, false);
        final VH holder = onCreateBaseViewHolder(view, viewType);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                T item = holder.getItem();
                if (item != null && mItemClickedListener != null && shouldHandleClick(item)) {
                    mItemClickedListener.onItemClicked(item);
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
            onBindFooterView(holder, position);
            return;
        }
        VH baseHolder = (VH) holder;
        baseHolder.setItem(mDataProvider.get(position));
        onBindBaseViewHolder(baseHolder, position);
    }

    @Override
    public int getItemCount() {
        return getBaseItemCount() + (hasFooter() ? 1 : 0);
    }

    public int getBaseItemCount() {
        return mDataProvider.size();
    }

    public T getItem(int position) {
        return mDataProvider.get(position);
    }

    public int indexOf(T item) {
        return mDataProvider.indexOf(item);
    }

    /**
     * The adapter position of the item, or -1.
     */
    public int internalIndexOf(T item) {
        return mDataProvider.indexOf(item);
    }

    public boolean containsItem(T item) {
        return mDataProvider.contains(item);
    }

    /**
     * Adds the item, or replaces it when the provider already holds it and takes no duplicates.
     */
    public void addItem(T item) {
        if (mDataProvider.add(item)) {
            notifyItemInserted(mDataProvider.indexOf(item));
        } else {
            replaceItem(item);
        }
    }

    public void addItems(Collection<T> items) {
        if (items == null) {
            return;
        }
        for (T item : items) {
            if (!mDataProvider.add(item)) {
                mDataProvider.replace(item);
            }
        }
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        int index = mDataProvider.indexOf(item);
        if (index >= 0) {
            mDataProvider.remove(item);
            notifyItemRemoved(index);
        }
    }

    /**
     * Puts the item in place of the equal one; returns its position, or -1 if there is none.
     */
    public int replaceItem(T item) {
        int index = mDataProvider.replace(item);
        if (index >= 0) {
            notifyItemChanged(index);
        }
        return index;
    }

    public void clearItems() {
        mDataProvider.clear();
        notifyDataSetChanged();
    }

    public interface OnItemClickedListener<T> {
        void onItemClicked(T item);
    }

    /**
     * Ordered item store of an adapter. Iteration runs over a snapshot, so items may be removed
     * while iterating.
     */
    public interface DataProvider<I> extends Iterable<I> {
        int size();

        I get(int index);

        int indexOf(I item);

        boolean contains(I item);

        /**
         * Returns false when the item was not added.
         */
        boolean add(I item);

        boolean remove(I item);

        /**
         * Replaces the equal item; returns its index, or -1.
         */
        int replace(I item);

        void clear();
    }

    /**
     * A list that allows duplicates.
     */
    public static class ListDataProvider<T> implements DataProvider<T> {
        protected final List<T> mItems = new ArrayList<>();

        @Override
        public int size() {
            return mItems.size();
        }

        @Override
        public T get(int index) {
            return mItems.get(index);
        }

        @Override
        public int indexOf(T item) {
            return mItems.indexOf(item);
        }

        @Override
        public boolean contains(T item) {
            return mItems.contains(item);
        }

        @Override
        public boolean add(T item) {
            return mItems.add(item);
        }

        @Override
        public boolean remove(T item) {
            return mItems.remove(item);
        }

        @Override
        public int replace(T item) {
            int index = mItems.indexOf(item);
            if (index >= 0) {
                mItems.set(index, item);
            }
            return index;
        }

        @Override
        public void clear() {
            mItems.clear();
        }

        @Override
        public Iterator<T> iterator() {
            return new ArrayList<>(mItems).iterator();
        }
    }

    /**
     * A list without duplicates (by equals), in insertion order.
     */
    public static class SetDataProvider<T> extends ListDataProvider<T> {
        @Override
        public boolean add(T item) {
            return !mItems.contains(item) && mItems.add(item);
        }
    }
}
