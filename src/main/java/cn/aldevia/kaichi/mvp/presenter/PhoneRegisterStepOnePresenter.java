/*
 * Checks a phone verification code with the auth service for the configured company, reporting
 * start, API errors with their code, and success to the view.
 */
package cn.aldevia.kaichi.mvp.presenter;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkAuthService;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.mvp.view.VerifyPhoneVerifyCodeView;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.util.RxUtil;

import java.io.IOException;

public class PhoneRegisterStepOnePresenter extends VerifyCodeViewPresenter<VerifyPhoneVerifyCodeView> {

    public PhoneRegisterStepOnePresenter(VerifyPhoneVerifyCodeView view) {
        super(view);
    }

    /**
     * Sends the company ID, phone and code; IO failures go to the app-wide handler rather than the
     * view.
     */
    public void doCheckVerifyCode(final String phone, final String verifyCode) {
        getView().showStartVerifyingVerifyCode();

        XLinkAuthService.VerifyPhoneVerifyCodeRequest req = new XLinkAuthService.VerifyPhoneVerifyCodeRequest();
        req.corp_id = Config.COMPANY_ID;
        req.phone = phone;
        req.verifycode = verifyCode;
        XLinkApiManager.getInstance().getAuthService()
                .requestVerifyPhoneVerifyCodeObservable(req)
                .compose(RxUtil.<XLinkAuthService.VerifyPhoneVerifyCodeResponse>applySchedulers())
                .subscribe(new XLinkApiSubscriber<XLinkAuthService.VerifyPhoneVerifyCodeResponse>() {
                    @Override
                    protected void onIOError(IOException e) {
                        AppUtils.resolveGlobalIOException(getView().getContext(), e);
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        getView().showErrorVerifyingVerifyCode(error.msg, error.code);
                    }

                    @Override
                    public void onNext(XLinkAuthService.VerifyPhoneVerifyCodeResponse verifyPhoneVerifyCodeResponse) {
                        // Passes on the verify code returned by the server, not the one the user
                        // typed, so the next step uses the server's value.
                        getView().showSuccessVerifyingVerifyCode(phone, verifyPhoneVerifyCodeResponse.verifycode);
                    }
                });
    }
}
