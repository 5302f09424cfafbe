/*
 * Asks the server to remove one third-party binding from the signed-in user. execute puts the
 * given source code in an unbind request and sends it for the uid UserManager holds.
 * RxUtil.applySchedulers sets the threads, and the outcome is reported once on the UI bus as
 * SUCCESS, FAIL or NETWORK_ERROR.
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
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.RxUtil;

import java.io.IOException;

/**
 * Unbinds a third-party account (given by its source code) from the signed-in user and posts
 * SUCCESS, FAIL or NETWORK_ERROR; the caller clears its local bind flag.
 */
public class UnbindThirdPartyUsecase implements MvpBaseUsecase<String> {

    private static final String TAG = "UnbindThirdPartyUsecase";

    public UnbindThirdPartyUsecase() {
    }

    @Override
    public UnbindThirdPartyUsecase execute(String... params) {
        // Only the first parameter is read; calling execute with none throws
        // ArrayIndexOutOfBoundsException.
        String source = params[0];
        LogUtil.d(TAG, "execute() called with: source = [" + source + "]");
        XLinkApiService.UnbindThirdPartyRequest request = new XLinkApiService.UnbindThirdPartyRequest();
        request.source = source;
        // The uid is read from UserManager at the moment execute runs.
        XLinkApiManager.getInstance().getApiService()
                .requestUnbindThirdPartyObservable(UserManager.getInstance().getUid(), request)
                .compose(RxUtil.<Void>applySchedulers())
                .subscribe(new XLinkApiSubscriber<Void>() {
                    @Override
                    protected void onIOError(IOException e) {
                        // The IOException is the payload, for the presenter to show a network
                        // message.
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.NETWORK_ERROR, e));
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        // The API's error is the payload, so the presenter can tell the failure
                        // reasons apart.
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.FAIL, error));
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // The response body is Void, so reaching onNext alone means the unbind
                        // succeeded.
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SUCCESS));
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
        SUCCESS, FAIL, NETWORK_ERROR
    }
}
