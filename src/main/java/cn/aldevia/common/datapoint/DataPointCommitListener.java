/*
 * Callbacks for the outcome of one data point commit, identified by the seq the caller passed in.
 */
package cn.aldevia.common.datapoint;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.bean.DataPoint;

import java.util.Collection;

public interface DataPointCommitListener {
    void onCommitDataPointSuccess(XDevice xDevice, Collection<DataPoint> dataPoints, int seq);

    void onCommitDataPointError(XDevice xDevice, int code, int seq);
}
