/*
 * Uses DataPointManager both to find the device's stored points and to send them, so the device's
 * definitions must be loaded before setValue has any effect.
 */
package cn.aldevia.common.datapoint;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.bean.DataPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects data point changes for one device and commits them together.
 */
public class DataPointTransition {

    private XDevice mXDevice;
    private List<DataPoint> mPendingDataPoints = new ArrayList<>();

    public DataPointTransition(XDevice xDevice) {
        mXDevice = xDevice;
    }

    public DataPointTransition setValue(int dataPointIndex, Object value) {
        DataPoint dataPoint = DataPointManager.getInstance().getDataPoint(mXDevice, dataPointIndex);
        // A null from the manager, as for a device that was never loaded, skips the point; a point
        // that is found gets its value before it is queued.
        if (dataPoint != null) {
            dataPoint.setValue(value);
            mPendingDataPoints.add(dataPoint);
        }
        return this;
    }

    /**
     * Each commit draws a new seq and keeps the pending list, so committing twice resends the
     * earlier points.
     */
    public void commit() {
        DataPointManager.getInstance().commitDataPoints(mXDevice, mPendingDataPoints, DataPointManager.getSeq());
    }

    public void commit(DataPointCommitListener listener) {
        DataPointManager.getInstance().commitDataPoints(mXDevice, mPendingDataPoints, DataPointManager.getSeq(), listener);
    }
}
