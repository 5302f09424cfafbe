/*
 * Loads the share requests this user has sent for one device and posts them on the UI bus. The
 * full list of share requests is fetched. Only entries whose sender is the logged-in user and
 * whose device id matches the given device are kept. The result goes out as LOAD_RESULT. An IO
 * failure posts NETWORK_ERROR and an API failure posts LOAD_FAIL, each with its cause.
 */
package cn.aldevia.kaichi.mvp.usecase;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.mvp.MvpBaseUsecase;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.RxUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoadDeviceShareTargetUsecase implements MvpBaseUsecase<Device> {
    private static final String TAG = "LoadDeviceShareTarget";

    public enum Event {
        LOAD_RESULT,
        LOAD_FAIL,
        NETWORK_ERROR
    }

    @Override
    public MvpBaseUsecase execute(Device... params) {
        LogUtil.d(TAG, "LoadDeviceShareTargetUsecase() called with: " + "params = [" + params + "]");
        // params must hold at least one device. It is captured final for the callback.
        final Device device = params[0];

        XLinkApiManager.getInstance().getApiService().requestAllShareRequestsObservable()
                .compose(RxUtil.<List<XLinkApiService.ShareRequest>>applySchedulers())
                .subscribe(new XLinkApiSubscriber<List<XLinkApiService.ShareRequest>>() {
                    @Override
                    protected void onIOError(IOException e) {
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.NETWORK_ERROR, e));
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error errorMessage) {
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.LOAD_FAIL, errorMessage));
                    }

                    @Override
                    public void onNext(List<XLinkApiService.ShareRequest> shareRequests) {
                        LogUtil.d(TAG, "requestAllShareRequestsObservable called with: " + "shareRequests = [" + shareRequests.size() + "]");
                        // 过滤出自己发起的该设备的分享请求
                        List<XLinkApiService.ShareRequest> resultList = new ArrayList<>(shareRequests);
                        if (!CommonUtil.isEmpty(shareRequests)) {
                            for (XLinkApiService.ShareRequest request : shareRequests) {
                                // An entry is kept only if both checks hold. For example, with uid
                                // 7 and device id 12, an entry with from_id 7 and device_id 12
                                // stays, while from_id 7 and device_id 13 is dropped.
                                if (!(request.from_id == UserManager.getInstance().getUid() && request.device_id == device.getXDevice().getDeviceId())) {
                                    resultList.remove(request);
                                }
                            }
                        }
                        // An empty input list gives an empty result, and LOAD_RESULT is still
                        // posted.
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.LOAD_RESULT, resultList));
                    }
                });

        return this;
    }

    @Override
    public void stop() {

    }

    @Override
    public void cancel() {

    }
}
