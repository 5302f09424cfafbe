/*
 * Adapts a DataObserver of DataPoint so subclasses handle one callback: added and updated data
 * points both go to onDataPointUpdate, while removals are ignored.
 */
package cn.aldevia.common.datapoint;

import com.legendmohe.rappid.model.DataObserver;

import io.xlink.wifi.sdk.bean.DataPoint;

public abstract class DataPointUpdateListener implements DataObserver<DataPoint> {
    @Override
    public void onDataUpdated(DataPoint item) {
        onDataPointUpdate(item);
    }

    @Override
    public void onDataAdded(DataPoint item) {
        onDataPointUpdate(item);
    }

    @Override
    public void onDataRemoved(DataPoint item) {

    }

    public abstract void onDataPointUpdate(DataPoint dataPoint);
}
