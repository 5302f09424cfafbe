/*
 * Process-wide singleton data manager for Timer items, keyed by each timer's Byte id.
 */
package cn.aldevia.kaichi.manager;

import cn.aldevia.kaichi.model.Timer;

import com.legendmohe.rappid.model.AdapterDataManager;

public class TimerManager extends AdapterDataManager<Byte, Timer> {

    private static class LazyHolder {
        private static final TimerManager INSTANCE = new TimerManager();
    }

    public static TimerManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Supplies the Byte key the base manager uses to identify each timer.
     */
    @Override
    public Byte getIdFromItem(Timer item) {
        return item.getId();
    }

}
