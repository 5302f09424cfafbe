package com.legendmohe.rappid.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement for the rappid data manager: keeps items by id in insertion order and tells its
 * DataObservers about every change on the main looper.
 */
public abstract class DataManager<K, V> {

    private final Map<K, V> mItems = new LinkedHashMap<>();
    private final DataObservableImpl<V> mObservable = new DataObservableImpl<>();
    private Context mContext;

    public abstract K getIdFromItem(V item);

    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addItem(V item) {
        addItem(getIdFromItem(item), item);
    }

    public void addItem(K id, V item) {
        synchronized (mItems) {
            mItems.put(id, item);
        }
        mObservable.notifyDataAdded(item);
    }

    /**
     * Stores the item under its id; observers hear an update, or an add if the id was unknown.
     */
    public void updateItem(V item) {
        V old;
        synchronized (mItems) {
            old = mItems.put(getIdFromItem(item), item);
        }
        if (old == null) {
            mObservable.notifyDataAdded(item);
        } else {
            mObservable.notifyDataUpdated(item);
        }
    }

    public void removeItem(V item) {
        removeItemById(getIdFromItem(item));
    }

    public void removeItemById(K id) {
        V removed;
        synchronized (mItems) {
            removed = mItems.remove(id);
        }
        if (removed != null) {
            mObservable.notifyDataRemoved(removed);
        }
    }

    public void clear() {
        Collection<V> removed = getAllItems();
        synchronized (mItems) {
            mItems.clear();
        }
        for (V item : removed) {
            mObservable.notifyDataRemoved(item);
        }
    }

    public V getItem(K id) {
        synchronized (mItems) {
            return mItems.get(id);
        }
    }

    /**
     * A snapshot of the items; the manager may be changed while it is iterated.
     */
    public Collection<V> getAllItems() {
        synchronized (mItems) {
            return new ArrayList<>(mItems.values());
        }
    }

    public boolean contains(V item) {
        return containsItemId(getIdFromItem(item));
    }

    public boolean containsItemId(K id) {
        synchronized (mItems) {
            return mItems.containsKey(id);
        }
    }

    public void registerDataObserver(DataObserver<V> observer) {
        mObservable.register(observer);
    }

    public void unregisterDataObserver(DataObserver<V> observer) {
        mObservable.unregister(observer);
    }

    public void postRunnableInNotificationThread(Runnable runnable) {
        mObservable.postRunnableInNotificationThread(runnable);
    }
}
