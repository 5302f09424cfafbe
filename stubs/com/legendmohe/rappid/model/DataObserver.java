package com.legendmohe.rappid.model;

/**
 * Replacement for the rappid data observer: told about added, updated and removed items.
 */
public interface DataObserver<T> {
    void onDataAdded(T data);

    void onDataUpdated(T data);

    void onDataRemoved(T data);
}
