/*
 * Serves list items by index; a null list counts as empty, and an index out of range gives null.
 */
package com.bigkoo.pickerview.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the picker library's ArrayWheelAdapter: a WheelAdapter over a list.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {
    private final List<T> mItems;

    public ArrayWheelAdapter(List<T> items) {
        mItems = items == null ? new ArrayList<T>() : items;
    }

    @Override
    public int getItemsCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int index) {
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }
}
