/*
 * Sends a phone-binding verification code through the VerifyCodeViewPresenter base class's
 * sendVerifyCode hook. Every failure path calls stopCounting, so the resend countdown started by
 * the base class is stopped when no code was sent.
 */
package cn.aldevia.kaichi.mvp.presenter;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.mvp.view.VerifyCodeView;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.util.RxUtil;

import java.io.IOException;

public class BindPhoneVerifyCodePresenter extends VerifyCodeViewPresenter<VerifyCodeView> {

    public BindPhoneVerifyCodePresenter(VerifyCodeView view) {
        super(view);
    }

    @Override
    protected void sendVerifyCode(final String phone) {
        XLinkApiService.BindPhoneVerifyCodeRequest request = new XLinkApiService.BindPhoneVerifyCodeRequest();
        request.phone = phone;

        XLinkApiManager.getInstance()
                .getApiService()
                .requestBindPhoneSendVerifyCodeObservable(UserManager.getInstance().getUid(), request)
                .compose(RxUtil.<Void>applySchedulers())
                .subscribe(new XLinkApiSubscriber<Void>() {
                    @Override
                    protected void onIOError(IOException ex) {
                        AppUtils.resolveGlobalIOException(getView().getContext(), ex);
                        // Stops the countdown after the global IO handling, so the user can
                        // request another code at once.
                        stopCounting();
                    }

                    @Override
                    public void onUnhandleError(Throwable e) {
                        stopCounting();
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        getView().showSendVerifyCodeErrorIndicator(error.msg, error.code);
                        stopCounting();
                    }

                    @Override
                    public void onNext(Void vo) {
                        // On success the countdown keeps running and the view is told which number
                        // received the code.
                        getView().onSendVerifyCodeSuccess(phone);
                    }

                });
    }
}
