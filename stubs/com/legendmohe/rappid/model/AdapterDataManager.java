package com.legendmohe.rappid.model;

import com.legendmohe.rappid.ui.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement for the rappid data manager that mirrors its changes into bound recycler view
 * adapters (on the main looper).
 */
public abstract class AdapterDataManager<K, V> extends DataManager<K, V> {

    private final List<BaseRecyclerViewAdapter<V, ?>> mAdapters = new CopyOnWriteArrayList<>();

    public void bindAdapter(BaseRecyclerViewAdapter<V, ?> adapter) {
        if (!mAdapters.contains(adapter)) {
            mAdapters.add(adapter);
        }
    }

    public void unbindAdapter(BaseRecyclerViewAdapter<V, ?> adapter) {
        mAdapters.remove(adapter);
    }

    public void addItems(Collection<V> items) {
        final List<V> added = new ArrayList<>(items);
        for (V item : added) {
            super.addItem(getIdFromItem(item), item);
        }
        postRunnableInNotificationThread(new Runnable() {
            @Override
            public void run() {
                for (BaseRecyclerViewAdapter<V, ?> adapter : mAdapters) {
                    adapter.addItems(added);
                }
            }
        });
    }

    @Override
    public void addItem(K id, final V item) {
        super.addItem(id, item);
        postRunnableInNotificationThread(new Runnable() {
            @Override
            public void run() {
                for (BaseRecyclerViewAdapter<V, ?> adapter : mAdapters) {
                    adapter.addItem(item);
                }
            }
        });
    }

    @Override
    public void updateItem(final V item) {
        super.updateItem(item);
        postRunnableInNotificationThread(new Runnable() {
            @Override
            public void run() {
                for (BaseRecyclerViewAdapter<V, ?> adapter : mAdapters) {
                    if (adapter.replaceItem(item) < 0) {
                        adapter.addItem(item);
                    }
                }
            }
        });
    }

    @Override
    public void removeItemById(K id) {
        final V item = getItem(id);
        super.removeItemById(id);
        if (item == null) {
            return;
        }
        postRunnableInNotificationThread(new Runnable() {
            @Override
            public void run() {
                for (BaseRecyclerViewAdapter<V, ?> adapter : mAdapters) {
                    adapter.removeItem(item);
                }
            }
        });
    }

    @Override
    public void clear() {
        super.clear();
        postRunnableInNotificationThread(new Runnable() {
            @Override
            public void run() {
                for (BaseRecyclerViewAdapter<V, ?> adapter : mAdapters) {
                    adapter.clearItems();
                }
            }
        });
    }
}
