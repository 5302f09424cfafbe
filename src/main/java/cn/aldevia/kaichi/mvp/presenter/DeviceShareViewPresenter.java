/*
 * Lists and manages the pending share requests of one device. Loading starts on each
 * onActivityStart, right after the presenter registers on the UI bus. doCancelShareItem and
 * doIgnoreShareItem send further requests by invite code. All three use cases report back through
 * bus events handled in onDeviceShareViewUsecaseEvent. setDevice must be called before the
 * activity starts, because the load reads mDevice at once.
 */
package cn.aldevia.kaichi.mvp.presenter;

import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.mvp.usecase.CancelShareRequestUsecase;
import cn.aldevia.kaichi.mvp.usecase.IgnoreShareRequestUsecase;
import cn.aldevia.kaichi.mvp.usecase.LoadDeviceShareTargetUsecase;
import cn.aldevia.kaichi.mvp.view.DeviceShareView;
import cn.aldevia.kaichi.util.AppUtils;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.List;

public class DeviceShareViewPresenter extends MvpBaseActivityPresenter<DeviceShareView> {
    private static final String TAG = "DeviceShareViewPresenter";
    private Device mDevice;

    public DeviceShareViewPresenter(DeviceShareView view) {
        super(view);
    }

    @Override
    public void onActivityStart() {
        BusProvider.getUIBusInstance().register(this);

        getView().showStartLoadingShareRequest();
        // Registration comes before the request, so a quick result is not posted while the
        // presenter is still off the bus.
        new LoadDeviceShareTargetUsecase().execute(mDevice);
    }

    @Override
    public void onActivityStop() {
        BusProvider.getUIBusInstance().unregister(this);
    }

    /**
     * One handler serves all three use cases; the flag decides which view call runs, and any other
     * flag is ignored.
     */
    @Subscribe
    public void onDeviceShareViewUsecaseEvent(MvpBaseEvent event) {
        if (event.getFlag() == LoadDeviceShareTargetUsecase.Event.LOAD_RESULT) {
            ((DeviceShareView) getView()).showNewShareTarget
                    ((List<XLinkApiService.ShareRequest>) event.getData());
            getView().showFinishLoadingShareRequest();
        } else if (event.getFlag() == CancelShareRequestUsecase.Event.SHARE_SUCCESS) {
            // For cancel and ignore, the event data is cast to a String and handed to the view as
            // is.
            getView().showFinishCancelingShareRequest((String) event.getData());
        } else if (event.getFlag() == IgnoreShareRequestUsecase.Event.SHARE_SUCCESS) {
            getView().showFinishIgnoringShareRequest((String) event.getData());
        } else if (event.getFlag() == LoadDeviceShareTargetUsecase.Event.LOAD_FAIL
                || event.getFlag() == CancelShareRequestUsecase.Event.SHARE_FAIL
                || event.getFlag() == IgnoreShareRequestUsecase.Event.SHARE_FAIL) {
            // Failures of load, cancel and ignore are handled alike: the error's msg and code go
            // to the view, and the loading indicator is closed.
            XLinkErrorUtil.ErrorWrapper.Error error = (XLinkErrorUtil.ErrorWrapper.Error) event.getData();
            getView().showNewShareTargetError(error.msg, error.code);
            getView().showFinishLoadingShareRequest();
        } else if (event.getFlag() == LoadDeviceShareTargetUsecase.Event.NETWORK_ERROR
                || event.getFlag() == CancelShareRequestUsecase.Event.NETWORK_ERROR
                || event.getFlag() == IgnoreShareRequestUsecase.Event.NETWORK_ERROR) {
            // Network errors go to the app-wide IOException handler with the view's context, and
            // then the indicator is closed.
            AppUtils.resolveGlobalIOException(getView().getContext(), (IOException) event.getData());
            getView().showFinishLoadingShareRequest();
        }
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }

    public void doCancelShareItem(XLinkApiService.ShareRequest item) {
        getView().showStartLoadingShareRequest();
        new CancelShareRequestUsecase().execute(item.invite_code);
    }

    public void doIgnoreShareItem(XLinkApiService.ShareRequest item) {
        getView().showStartLoadingShareRequest();
        new IgnoreShareRequestUsecase().execute(item.invite_code);
    }
}
