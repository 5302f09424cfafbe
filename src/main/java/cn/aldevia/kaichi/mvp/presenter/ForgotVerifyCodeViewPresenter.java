/*
 * Handles the phone verification code for a forgotten password. sendVerifyCode overrides the hook
 * of the base VerifyCodeViewPresenter to request a code for the number. doCheckVerifyCode checks
 * the code the user typed and passes the code returned by the service on to the view. When sending
 * fails, the base class's stopCounting is called.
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

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgotVerifyCodeViewPresenter extends VerifyCodeViewPresenter<VerifyPhoneVerifyCodeView> {
    public ForgotVerifyCodeViewPresenter(VerifyPhoneVerifyCodeView view) {
        super(view);
    }

    /**
     * The schedulers are set here explicitly: the request runs on the io scheduler and the
     * callbacks run on the Android main thread, so all view calls happen on the UI thread. Every
     * failure path calls stopCounting, but success does not.
     */
    @Override
    protected void sendVerifyCode(final String phoneNumber) {
        XLinkAuthService.ForgotPasswordVerifyCodeRequest request = new XLinkAuthService.ForgotPasswordVerifyCodeRequest();
        request.phone = phoneNumber;
        request.corp_id = Config.COMPANY_ID;
        XLinkApiManager.getInstance().getAuthService()
                .requestForgotPasswordVerifyCodeObservable(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XLinkApiSubscriber<Void>() {
                    @Override
                    protected void onIOError(IOException e) {
                        AppUtils.resolveGlobalIOException(getView().getContext(), e);
                        stopCounting();
                    }

                    // Catches errors that are neither I/O nor API errors. It only calls
                    // stopCounting and shows no message.
                    @Override
                    public void onUnhandleError(Throwable exp) {
                        stopCounting();
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        getView().showSendVerifyCodeErrorIndicator(error.msg, error.code);
                        stopCounting();
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        getView().onSendVerifyCodeSuccess(phoneNumber);
                    }
                });
    }

    /**
     * The start indicator is shown before the request. On success, the view receives the phone
     * together with the verifycode from the response, not the code passed in. Failures do not call
     * stopCounting here.
     */
    public void doCheckVerifyCode(final String phone, String code) {
        getView().showStartVerifyingVerifyCode();

        XLinkAuthService.VerifyPhoneVerifyCodeRequest request =
                new XLinkAuthService.VerifyPhoneVerifyCodeRequest();
        request.corp_id = Config.COMPANY_ID;
        request.phone = phone;
        request.verifycode = code;
        XLinkApiManager.getInstance().getAuthService().requestVerifyPhoneVerifyCodeObservable(request)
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
                        getView().showSuccessVerifyingVerifyCode(phone, verifyPhoneVerifyCodeResponse.verifycode);
                    }
                });
    }
}
