/*
 * Receives the data point definitions fetched for one device's product and logs any failure. On
 * success it hands the list and the device to DataPointManager, which converts the definitions and
 * stores them.
 */
package cn.aldevia.common.datapoint;

import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;

import com.legendmohe.rappid.util.LogUtil;

import io.xlink.wifi.sdk.XDevice;

import java.io.IOException;
import java.util.List;

public class DataPointApiSubscriber extends XLinkApiSubscriber<List<XLinkApiService.DataPointResponse>> {

    private static final String TAG = "DataPointApiSubscriber";

    private XDevice mXDevice;

    /**
     * The device is kept because results are fetched by product but must be stored under this
     * particular device.
     */
    public DataPointApiSubscriber(XDevice xDevice) {
        mXDevice = xDevice;
    }

    @Override
    protected void onIOError(IOException error) {
        LogUtil.e(TAG, "onHttpError: ", error);
    }

    @Override
    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
        LogUtil.e(TAG, "onApiError: " + error.msg);
    }

    @Override
    public void onNext(List<XLinkApiService.DataPointResponse> dataPointList) {
        // An empty list still reaches the manager, which then creates the device's observer with
        // no points in it.
        LogUtil.d(TAG, "getDataPointListObservable: " + dataPointList.size());
        // 添加数据点到 manager
        DataPointManager.getInstance().parseAndAddDataPointResponse(dataPointList, mXDevice);
    }
}
