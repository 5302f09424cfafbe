/*
 * Resets a password using a phone number, the verification code sent to it and a new password, for
 * the configured company. The single method shows a start indicator, sends one auth request and
 * reports success, an API error or an I/O error to the view. start and stop are empty.
 */
package cn.aldevia.kaichi.mvp.presenter;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkAuthService;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.mvp.view.FindPasswordPhoneView;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.util.RxUtil;

import java.io.IOException;

public class FindPasswordPhoneViewPresenter extends MvpBaseActivityPresenter<FindPasswordPhoneView> {
    private static final String TAG = "FindPasswordPhoneViewPresenter";

    public FindPasswordPhoneViewPresenter(FindPasswordPhoneView view) {
        super(view);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * The start indicator is shown before the request is even built. The code and new password are
     * sent exactly as given, with no local checks. Success hands the phone back to
     * showSuccessVerifying. API errors go to showErrorVerifying, and I/O errors go to the app-wide
     * handler.
     */
    public void doResetPassword(final String phone, String code, String newPwd) {
        getView().showStartVerifying(phone);
        XLinkAuthService.ResetPasswordByVerifyCodeRequest request = new XLinkAuthService.ResetPasswordByVerifyCodeRequest();
        request.corp_id = Config.COMPANY_ID;
        request.phone = phone;
        request.verifycode = code;
        request.new_password = newPwd;
        XLinkApiManager.getInstance().getAuthService().requestResetPasswordByVerifyCodeObservable(request)
                .compose(RxUtil.<Void>applySchedulers())
                .subscribe(new XLinkApiSubscriber<Void>() {
                    @Override
                    protected void onIOError(IOException e) {
                        AppUtils.resolveGlobalIOException(getView().getContext(), e);
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        getView().showErrorVerifying(error.msg, error.code);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        getView().showSuccessVerifying(phone);
                    }
                });
    }
}
