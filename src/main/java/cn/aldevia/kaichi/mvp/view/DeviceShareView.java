/*
 * Callbacks for a device's share requests: the loaded list or its error, the start and finish of
 * loading, and the completion of cancelling or ignoring one request, named by its request id.
 */
package cn.aldevia.kaichi.mvp.view;

import cn.aldevia.api.service.XLinkApiService;

import com.legendmohe.rappid.mvp.MvpBaseView;

import java.util.List;

public interface DeviceShareView extends MvpBaseView {
    void showNewShareTarget(List<XLinkApiService.ShareRequest> shareRequests);
    void showNewShareTargetError(String errorMsg, int errorCode);

    void showStartLoadingShareRequest();
    void showFinishLoadingShareRequest();
    void showFinishCancelingShareRequest(String requestId);
    void showFinishIgnoringShareRequest(String requestId);
}
