/*
 * Contract for the device list screen. It covers loading the list and its errors, pending share
 * requests with accept and deny results, connection and state changes per device, removing and
 * renaming with start and end calls, and switching between edit and normal states.
 */
package cn.aldevia.kaichi.mvp.view;

import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.kaichi.model.Device;

import com.legendmohe.rappid.mvp.MvpBaseView;

import java.util.List;

public interface DeviceListView extends MvpBaseView {
    void showConnectingDevice(Device device);

    void setCapDeviceState(Device device);

    void showStartLoadingDeviceList();

    void showDeviceListResult(List<Device> deviceList);

    void showDeviceListResultError(XLinkErrorUtil.ErrorWrapper.Error error);

    void showPendingShareDeviceList(List<XLinkApiService.ShareRequest> shareRequest);

    void showAcceptShareResult(boolean success);

    void showDenyShareResult(boolean success);

    void showDeviceStateChanged(Device device);

    void showStartRemoving(Device device);

    /**
     * The end of a removal reports an error object rather than a boolean, while the end of a
     * rename reports only a success flag.
     */
    void showEndRemoving(Device device, XLinkErrorUtil.ErrorWrapper.Error error);

    void showStartRenaming(Device device);

    void showEndRenaming(Device device, boolean success);

    void showStartLoadingShareDevice();

    void setViewsInEditState();

    void setViewsInNormalState();
}
