/*
 * Keeps one DataPointObserver per device, keyed by device id, and is the entry point for loading,
 * reading and committing a device's data points. Definitions are fetched by product through the
 * API service, converted into DataPoints and stored in a per-device observer that is created on
 * first load. Commits go to that observer with a caller-chosen seq. Results come back through the
 * shared mCommitListener, which writes successful values back and then notifies, and drops, any
 * caller listener waiting on that seq. Before a device is loaded, registration calls and the plain
 * commit do nothing and getDataPoint returns null; the listener form of commitDataPoints reports
 * -11.
 */
package cn.aldevia.common.datapoint;

import android.support.annotation.NonNull;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.service.XLinkApiService;

import com.legendmohe.rappid.model.DataManager;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.RxUtil;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.bean.DataPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;

public class DataPointManager extends DataManager<Integer, DataPointObserver> {
    private static final String TAG = "DataPointManager";

    /**
     * Holder-class idiom: the instance is built on the first getInstance call, and class
     * initialisation makes this thread-safe.
     */
    private static class LazyHolder {
        private static final DataPointManager INSTANCE = new DataPointManager();
    }

    public static DataPointManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * One observer per device id; every lookup below uses getDeviceId of the XDevice passed in, so
     * a different XDevice object with the same id reaches the same observer.
     */
    @Override
    public Integer getIdFromItem(DataPointObserver item) {
        return item.getXDevice().getDeviceId();
    }

    /**
     * Caller listeners waiting on a seq; the listener form of commitDataPoints fills it, and the
     * first success or error for a seq empties that entry.
     */
    private Map<Integer, DataPointCommitListener> mPendingCommitListeners = new ConcurrentHashMap<>();
    /**
     * Passed to every observer this manager creates, so all SDK commit results pass through here
     * before reaching callers.
     */
    private DataPointObserver.DataPointCommitListener mCommitListener = new DataPointObserver.DataPointCommitListener() {
        @Override
        public void onCommitDataPointSuccess(XDevice xDevice, Collection<DataPoint> dataPoints, int seq) {
            LogUtil.d(TAG, "onCommitDataPointSuccess() called with: " + "xDevice = [" + xDevice + "], dataPoints = [" + dataPoints + "], seq = [" + seq + "]");
            DataPointObserver dataPointObserver = getItem(xDevice.getDeviceId());
            // Committed values are written back into the stored points before the caller hears of
            // success, so reads made inside the callback already see them.
            if (dataPointObserver != null) {
                dataPointObserver.updateDataPoints(dataPoints);
            }

            DataPointCommitListener listener = mPendingCommitListeners.get(seq);
            // Removing the entry means a listener fires at most once per registration, and the seq
            // can then be reused.
            mPendingCommitListeners.remove(seq);
            if (listener != null) {
                listener.onCommitDataPointSuccess(xDevice, dataPoints, seq);
            }
        }

        @Override
        public void onCommitDataPointError(XDevice xDevice, int code, int seq) {
            LogUtil.d(TAG, "onCommitDataPointError() called with: " + "xDevice = [" + xDevice + "], code = [" + code + "], seq = [" + seq + "]");
            DataPointCommitListener listener = mPendingCommitListeners.get(seq);
            mPendingCommitListeners.remove(seq);
            if (listener != null) {
                listener.onCommitDataPointError(xDevice, code, seq);
            }
        }
    };

    /**
     * Without an observer for the device the points are dropped and nothing is reported.
     */
    public void commitDataPoints(XDevice xDevice, List<DataPoint> dataPoints, int seq) {
        LogUtil.d(TAG, "commitDataPoints() called with: " + "xDevice = [" + xDevice + "], dataPoints = [" + dataPoints + "], seq = [" + seq + "]");
        DataPointObserver dataPointObserver = getItem(xDevice.getDeviceId());
        if (dataPointObserver != null) {
            dataPointObserver.commit(dataPoints, seq);
        }
    }

    public void commitDataPoints(XDevice xDevice, List<DataPoint> dataPoints, int seq, DataPointCommitListener listener) {
        LogUtil.d(TAG, "commitDataPoints() called with: " + "xDevice = [" + xDevice + "], dataPoints = [" + dataPoints + "], seq = [" + seq + "], listener = [" + listener + "]");
        DataPointObserver dataPointObserver = getItem(xDevice.getDeviceId());
        if (dataPointObserver != null) {
            // If the seq is already pending, the earlier listener stays and this one is never
            // called for that seq.
            if (listener != null && !mPendingCommitListeners.containsKey(seq)) {
                mPendingCommitListeners.put(seq, listener);
            }
            dataPointObserver.commit(dataPoints, seq);
        } else if (listener != null){
            // Reported synchronously, before returning, when the device's definitions have not
            // been loaded.
            listener.onCommitDataPointError(xDevice, -11, seq);
        }
    }

    public void registerDataPointObserver(XDevice xDevice, DataPointUpdateListener dataObserver) {
        DataPointObserver dataPointObserver = getItem(xDevice.getDeviceId());
        if (dataPointObserver != null) {
            dataPointObserver.registerDataObserver(dataObserver);
        }
    }

    public void unregisterDataPointObserver(XDevice xDevice, DataPointUpdateListener dataObserver) {
        DataPointObserver dataPointObserver = getItem(xDevice.getDeviceId());
        if (dataPointObserver != null) {
            dataPointObserver.unregisterDataObserver(dataObserver);
        }
    }

    public DataPointObserver getDataPointObserver(XDevice xDevice) {
        return getItem(xDevice.getDeviceId());
    }

    public DataPoint getDataPoint(XDevice xDevice, int pointIndex) {
        return containsItemId(xDevice.getDeviceId()) ? getItem(xDevice.getDeviceId()).getItem(pointIndex) : null;
    }

    /**
     * The points are built from definitions only, so they carry no values yet; updateDataPoints
     * keeps the type of any point already stored at the same index.
     */
    public void parseAndAddDataPointResponse(List<XLinkApiService.DataPointResponse> dataPointList, XDevice xDevice) {
        List<DataPoint> dataPoints = new ArrayList<>();
        for (XLinkApiService.DataPointResponse response : dataPointList) {
            LogUtil.d(TAG, "DataPointResponse: " + response.toString());
            dataPoints.add(getDataPointFromResponse(response));
        }

        DataPointObserver observer = getInstance().getItem(xDevice.getDeviceId());
        if (observer == null) {
            observer = new DataPointObserver(xDevice, mCommitListener);
            getInstance().addItem(observer);
        }
        observer.updateDataPoints(dataPoints);
    }

    /**
     * Results arrive asynchronously through DataPointApiSubscriber, which calls
     * parseAndAddDataPointResponse.
     */
    public void fetchDataPoint(XDevice xDevice) {
        XLinkApiManager.getInstance().getApiService()
                .getDataPointListObservable(xDevice.getProductId())
                .compose(RxUtil.<List<XLinkApiService.DataPointResponse>>applySchedulers())
                .subscribe(new DataPointApiSubscriber(xDevice));
    }

    /**
     * Returns the raw request with no schedulers and no storing; the subscriber must call
     * parseAndAddDataPointResponse itself to load the points.
     */
    public Observable<List<XLinkApiService.DataPointResponse>> fetchDataPointObservable(XDevice xDevice) {
        return XLinkApiManager.getInstance().getApiService().getDataPointListObservable(xDevice.getProductId());
    }

    @NonNull
    public static DataPoint getDataPointFromResponse(XLinkApiService.DataPointResponse response) {
        DataPoint transformedPoint = new DataPoint(response.index, response.type);
        transformedPoint.setMin(response.min);
        transformedPoint.setMax(response.max);
        transformedPoint.setSymbol(response.symbol);
        transformedPoint.setDescription(response.description);
        transformedPoint.setName(response.name);
        return transformedPoint;
    }

    public void dispatchDataPointsUpdate(XDevice xDevice, List<DataPoint> dataPoints, int channel) {
        DataPointObserver dataPointObserver = getItem(xDevice.getDeviceId());
        if (dataPointObserver != null) {
            dataPointObserver.updateDataPoints(dataPoints);
        }
    }

    /**
     * One sequence counter shared by all devices; zero means it has not been seeded yet.
     */
    private static short sMsgId = 0;

    public static synchronized short getSeq() {
        // Seeded at random when zero. Because sMsgId is a short, the call that returns 32767
        // leaves -32768 behind, and counting then runs up through the negatives until zero forces
        // a fresh seed.
        if (sMsgId == 0 || (sMsgId > (2 << 15) - 1)) {
            sMsgId = getRandomSeq();
        }
        return sMsgId++;
    }

    // Get a random seq;
    private static synchronized short getRandomSeq() {
        int max = 65535;
        int min = 1;
        Random random = new Random();
        // nextInt gives 0..65534, the modulo leaves that unchanged and +1 shifts it to 1..65535.
        // The cast to short turns values above 32767 negative, so 40000 becomes -25536 and 65535
        // becomes -1, and the seed is never zero.
        short i = (short) (random.nextInt(max) % (max - min + 1) + min);
        return i;
    }
}
