package com.bigkoo.pickerview.listener;

import com.bigkoo.pickerview.lib.WheelView;

/**
 * Stand-in for the picker library's WheelViewListener: told when a wheel settles on an item and
 * when it starts or stops scrolling.
 */
public interface WheelViewListener {

    void onItemSelected(WheelView wheelView, int position);

    void onItemScrollStateChanged(WheelView wheelView, boolean isIdle);
}
