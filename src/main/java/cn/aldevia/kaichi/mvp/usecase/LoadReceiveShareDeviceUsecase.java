/*
 * Fetches every share request visible to the current account, keeps only those addressed to the
 * logged-in user that are still pending, and posts the filtered list on the UI bus. The request
 * runs on the io scheduler and its result is delivered on the Android main thread, so the bus post
 * happens there. execute returns at once and the outcome arrives only through the
 * PENDING_SHARE_DEVICE_LIST event; the completion and error callbacks post nothing.
 */
package cn.aldevia.kaichi.mvp.usecase;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.mvp.MvpBaseUsecase;
import com.legendmohe.rappid.util.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoadReceiveShareDeviceUsecase implements MvpBaseUsecase<String> {
    private static final String TAG = "LoadReceiveShareDevice";

    public LoadReceiveShareDeviceUsecase() {
    }

    @Override
    public LoadReceiveShareDeviceUsecase execute(String... config) {
        XLinkApiManager.getInstance().getApiService().requestAllShareRequestsObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XLinkApiSubscriber<List<XLinkApiService.ShareRequest>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    protected void onIOError(IOException e) {

                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {

                    }

                    @Override
                    public void onNext(List<XLinkApiService.ShareRequest> shareRequests) {
                        // Filtering works on a copy so that removing entries does not disturb the
                        // loop over the original list; e.g. three requests of which one is pending
                        // for this user leave a one-element list.
                        List<XLinkApiService.ShareRequest> requestList = new ArrayList<>(shareRequests);
                        if (!CommonUtil.isEmpty(shareRequests)){
                            for (XLinkApiService.ShareRequest request : shareRequests) {
                                // A request is kept only when its user id matches the stored uid
                                // and its state equals "pending" ignoring case; every other
                                // request falls to the removal branch.
                                if(request.user_id == UserManager.getInstance().getUid() && request.state.equalsIgnoreCase("pending")){
                                }else{
                                    requestList.remove(request);
                                }
                            }
                        }

                        // Posted even when nothing matched, so subscribers receive an empty list
                        // rather than no event.
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent<>(Event.PENDING_SHARE_DEVICE_LIST, requestList));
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

    public enum Event {
        PENDING_SHARE_DEVICE_LIST
    }
}
