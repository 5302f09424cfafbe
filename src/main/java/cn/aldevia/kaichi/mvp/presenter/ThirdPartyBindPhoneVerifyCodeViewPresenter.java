/*
 * Sends the verification code for the third-party phone binding flow. It supplies the request step
 * that VerifyCodeViewPresenter's countdown calls when it starts. The request carries the phone
 * number and the company id. Any failure stops the countdown so the user can ask for the code
 * again.
 */
package cn.aldevia.kaichi.mvp.presenter;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkAuthService;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.mvp.view.VerifyCodeView;
import cn.aldevia.kaichi.util.AppUtils;

import java.io.IOException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ThirdPartyBindPhoneVerifyCodeViewPresenter extends VerifyCodeViewPresenter<VerifyCodeView> {
    public ThirdPartyBindPhoneVerifyCodeViewPresenter(VerifyCodeView view) {
        super(view);
    }

    /**
     * Called from the countdown's onStart, before the first tick. Success only notifies the view
     * and leaves the countdown running.
     */
    @Override
    protected void sendVerifyCode(final String phoneNumber) {

        XLinkAuthService.VerifyCodeRequest request = new XLinkAuthService.VerifyCodeRequest();
        request.phone = phoneNumber;
        request.corp_id = Config.COMPANY_ID;
        XLinkApiManager.getInstance()
                .getAuthService()
                .requestVerifyCodeObservable(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XLinkApiSubscriber<Void>() {
                    @Override
                    protected void onIOError(IOException e) {
                        AppUtils.resolveGlobalIOException(getView().getContext(), e);
                        stopCounting();
                    }

                    // Unclassified failures stop the countdown without telling the view why.
                    @Override
                    public void onUnhandleError(Throwable e) {
                        stopCounting();
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        // Passes the error message first and the code second, the order this view
                        // method takes.
                        getView().showSendVerifyCodeErrorIndicator(error.msg,error.code);
                        stopCounting();
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        getView().onSendVerifyCodeSuccess(phoneNumber);
                    }
                });
    }
}
