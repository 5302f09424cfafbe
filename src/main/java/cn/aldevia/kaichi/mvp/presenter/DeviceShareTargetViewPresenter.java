/*
 * Drives the screen for sharing one device with another account. The caller sets the device, and
 * doShareDevice starts a NewShareDeviceUsecase; the result comes back as an event on the UI bus,
 * which onShareDeviceEvent turns into a view call. The presenter only hears those results while it
 * is registered, between onActivityStart and onActivityStop.
 */
package cn.aldevia.kaichi.mvp.presenter;

import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.mvp.usecase.NewShareDeviceUsecase;
import cn.aldevia.kaichi.mvp.view.DeviceShareTargetView;
import cn.aldevia.kaichi.util.AppUtils;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.squareup.otto.Subscribe;

import java.io.IOException;

public class DeviceShareTargetViewPresenter extends MvpBaseActivityPresenter<DeviceShareTargetView> {
    private static final String TAG = "DeviceShareTargetPresenter";
    private Device mDevice;

    public DeviceShareTargetViewPresenter(DeviceShareTargetView view) {
        super(view);
    }

    @Override
    public void onActivityStart() {
        BusProvider.getUIBusInstance().register(this);
    }

    @Override
    public void onActivityStop() {
        BusProvider.getUIBusInstance().unregister(this);
    }

    /**
     * setDevice must have been called first, because the device id is read from mDevice's XDevice
     * and passed as a string together with the target account.
     */
    public void doShareDevice(String account) {
        getView().showStartSharing();
        new NewShareDeviceUsecase().execute(String.valueOf(mDevice.getXDevice().getDeviceId()), account);
    }

    /**
     * Every MvpBaseEvent on the bus reaches here, so the flag picks the case; flags from other use
     * cases fall through and are ignored.
     */
    @Subscribe
    public void onShareDeviceEvent(MvpBaseEvent event) {
        if (event.getFlag() == NewShareDeviceUsecase.Event.SHARE_SUCCESS) {
            getView().showSuccessSharing();
        } else if (event.getFlag() == NewShareDeviceUsecase.Event.SHARE_FAIL) {
            XLinkErrorUtil.ErrorWrapper.Error error = (XLinkErrorUtil.ErrorWrapper.Error) event.getData();
            getView().showErrorSharing(error.toString());
        } else if (event.getFlag() == NewShareDeviceUsecase.Event.NETWORK_ERROR) {
            AppUtils.resolveGlobalIOException(getView().getContext(), (IOException) event.getData());
        }
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }
}
