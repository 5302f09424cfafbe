/*
 * Asks the auth service to send a password reset link to an email address for the configured
 * company, and reports start, success or failure to the view. Only doSendResetPasswordLink does
 * any work; start and stop are empty.
 */
package cn.aldevia.kaichi.mvp.presenter;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkAuthService;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.mvp.view.FindPasswordEmailView;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.util.RxUtil;

import java.io.IOException;

public class FindPasswordEmailViewPresenter extends MvpBaseActivityPresenter<FindPasswordEmailView> {
    private static final String TAG = "FindPasswordEmailViewPresenter";

    public FindPasswordEmailViewPresenter(FindPasswordEmailView view) {
        super(view);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * The request carries only corp_id and email. Success passes the same email back to the view.
     * API errors go to showErrorSendingEmail, and I/O errors go to the app-wide handler.
     */
    public void doSendResetPasswordLink(final String email) {
        XLinkAuthService.ForgotPasswordVerifyCodeRequest request = new XLinkAuthService.ForgotPasswordVerifyCodeRequest();
        request.corp_id = Config.COMPANY_ID;
        request.email = email;
        XLinkApiManager.getInstance().getAuthService()
                .requestForgotPasswordVerifyCodeObservable(request)
                .compose(RxUtil.<Void>applySchedulers())
                .subscribe(new XLinkApiSubscriber<Void>() {
                    // onStart runs when subscribe is called, before any response arrives, so the
                    // start indicator shows for the whole request.
                    @Override
                    public void onStart() {
                        getView().showStartSendingEmail(email);
                    }

                    @Override
                    protected void onIOError(IOException e) {
                        AppUtils.resolveGlobalIOException(getView().getContext(), e);
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        getView().showErrorSendingEmail(error.msg, error.code);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        getView().showSuccessSendingEmail(email);
                    }
                });
    }
}
