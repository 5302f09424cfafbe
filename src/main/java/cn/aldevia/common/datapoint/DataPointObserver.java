/*
 * Holds one device's DataPoints keyed by point index and sends changes to the device through
 * XlinkAgent.setDataPoint. The outcome of a commit is reported to the listener given at
 * construction, tagged with the caller's seq. That report comes later from the SDK callback, or at
 * once when setDataPoint returns one of the listed error codes. setValue and updateDataPoint
 * change only local state; the device sees nothing until commit or commitAll.
 */
package cn.aldevia.common.datapoint;

import com.legendmohe.rappid.model.DataManager;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.bean.DataPoint;
import io.xlink.wifi.sdk.listener.SetDataPointListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DataPointObserver extends DataManager<Integer, DataPoint> {
    private static final String TAG = "DataPointObserver";

    private XDevice mXDevice;
    private DataPointCommitListener mListener;

    /**
     * Implemented by DataPointManager's shared listener; it is separate from the package-level
     * DataPointCommitListener, which has the same shape.
     */
    public interface DataPointCommitListener {
        void onCommitDataPointSuccess(XDevice xDevice, Collection<DataPoint> dataPoints, int seq);

        void onCommitDataPointError(XDevice xDevice, int code, int seq);
    }

    public DataPointObserver(XDevice xDevice, DataPointCommitListener listener) {
        mXDevice = xDevice;
        mListener = listener;
    }

    public XDevice getXDevice() {
        return mXDevice;
    }

    public void setXDevice(XDevice xDevice) {
        mXDevice = xDevice;
    }

    public void updateDataPoint(DataPoint dataPoint) {
        // The stored point's type wins: an incoming point of type 0 that replaces a stored point
        // of type 2 is set to 2 first, and this modifies the incoming object itself.
        DataPoint oldDataPoint = getItem(dataPoint.getIndex());
        if (oldDataPoint != null) {
            dataPoint.setType(oldDataPoint.getType());
        }
        updateItem(dataPoint);
    }

    public void updateDataPoints(Collection<DataPoint> dataPoints) {
        for (DataPoint dataPoint : dataPoints) {
            updateDataPoint(dataPoint);
        }
    }

    public void commit(DataPoint dataPoint, final int seq) {
        final List<DataPoint> dataPoints = Collections.singletonList(dataPoint);
        commit(dataPoints, seq);
    }

    public void commit(final List<DataPoint> dataPoints, final int seq) {
        // The listener receives the seq given here rather than the SDK's msgId, and
        // DataPointManager keys its pending listeners on that seq.
        final int ret = XlinkAgent.getInstance().setDataPoint(getXDevice(), dataPoints, new SetDataPointListener() {
            @Override
            public void onSetDataPoint(XDevice xDevice, int code, int msgId) {
                switch (code) {
                    // Code 0 is success; every other code is an error.
                    case 0: {
                        if (mListener != null) {
                            mListener.onCommitDataPointSuccess(xDevice, dataPoints, seq);
                        }
                    }
                    break;
                    default: {
                        if (mListener != null) {
                            mListener.onCommitDataPointError(xDevice, code, seq);
                        }
                    }
                    break;
                }
            }
        });

        // The listed return values are reported as errors immediately; any other return value
        // produces no report here.
        switch (ret) {
            case -11:
            case -4:
            case -2:
            case -3:
            case -10:
            case -100:
            case -6:
                if (mListener != null) {
                    mListener.onCommitDataPointError(getXDevice(), ret, seq);
                }
                break;
        }
    }

    public void commitAll(int seq) {
        // Copies the stored points into a new list, so every known point, changed or not, is sent
        // in one commit.
        List<DataPoint> allItems = new ArrayList<>(getAllItems());
        commit(allItems, seq);
    }

    public DataPointObserver setValue(int dataIndex, Object value) {
        // Indexes that have not been loaded are ignored; returning this lets calls be chained
        // before a commit.
        if(containsItemId(dataIndex)) {
            getItem(dataIndex).setValue(value);
        }

        return this;
    }

    @Override
    public Integer getIdFromItem(DataPoint item) {
        return item.getIndex();
    }
}
