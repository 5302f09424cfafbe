/*
 * Asks the server to send a verification code to an email address for the current user's account.
 * It shows a start state on the view first, then reports either success or the server's error code
 * and message.
 */
package cn.aldevia.kaichi.mvp.presenter;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.mvp.view.BindEmailView;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.util.RxUtil;

import java.io.IOException;

public class BindEmailVerifyCodePresenter extends MvpBaseActivityPresenter<BindEmailView> {

    private static final String TAG = BindEmailViewPresenter.class.getSimpleName();

    public BindEmailVerifyCodePresenter(BindEmailView view) {
        super(view);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * Calls showStartBindingEmail before the request is made. The request is keyed by
     * UserManager's current uid, so a user must be signed in.
     */
    public void doSendVerifyCode(final String email) {
        getView().showStartBindingEmail(email);

        XLinkApiService.BindEmailVerifyCodeRequest request = new XLinkApiService.BindEmailVerifyCodeRequest();
        request.email = email;

        XLinkApiManager.getInstance()
                .getApiService()
                .requestBindEmailSendVerifyCodeObservable(UserManager.getInstance().getUid(), request)
                .compose(RxUtil.<Void>applySchedulers())
                .subscribe(new XLinkApiSubscriber<Void>() {
                    @Override
                    protected void onIOError(IOException ex) {
                        // Network failures go to the app-wide IO handler instead of the view's
                        // error display.
                        AppUtils.resolveGlobalIOException(getView().getContext(), ex);
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        // Server-side rejections reach the view with the code and message from the
                        // error wrapper.
                        getView().showErrorBindingEmail(error.code, error.msg);
                    }

                    @Override
                    public void onNext(Void vo) {
                        // Nothing is stored locally here; only the view is told the code was sent.
                        getView().showSuccessBindingEmail(email);
                    }

                });
    }

}
