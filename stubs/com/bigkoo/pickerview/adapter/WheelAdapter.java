package com.bigkoo.pickerview.adapter;

/**
 * Stand-in for the picker library's WheelAdapter: the items a WheelView scrolls through.
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);
}
