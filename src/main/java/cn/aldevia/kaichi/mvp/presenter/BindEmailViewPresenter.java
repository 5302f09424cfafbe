/*
 * Binds an email address to the signed-in user's account, using a verification code and the
 * account password. A successful server reply also records the email in UserManager, so other
 * screens see the new address without a reload.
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

public class BindEmailViewPresenter extends MvpBaseActivityPresenter<BindEmailView> {

    private static final String TAG = BindEmailViewPresenter.class.getSimpleName();

    public BindEmailViewPresenter(BindEmailView view) {
        super(view);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * Shows the start state, sends email, code and password under the current uid, then updates
     * the view from the subscriber callbacks.
     */
    public void doBindEmail(final String email, String verifyCode, String pwd) {
        getView().showStartBindingEmail(email);

        XLinkApiService.BindEmailRequest request = new XLinkApiService.BindEmailRequest();
        request.email = email;
        request.verifycode = verifyCode;
        request.password = pwd;

        XLinkApiManager.getInstance()
                .getApiService()
                .requestBindEmailObservable(UserManager.getInstance().getUid(), request)
                .compose(RxUtil.<Void>applySchedulers())
                .subscribe(new XLinkApiSubscriber<Void>() {
                    @Override
                    protected void onIOError(IOException ex) {
                        // IO failures go to the global handler, and the view receives no binding
                        // error for them.
                        AppUtils.resolveGlobalIOException(getView().getContext(), ex);
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        getView().showErrorBindingEmail(error.code, error.msg);
                    }

                    @Override
                    public void onNext(Void vo) {
                        // The local email is updated before the view is told, so anything the view
                        // triggers on success already reads the new address.
                        UserManager.getInstance().setEmail(email);
                        getView().showSuccessBindingEmail(email);
                    }

                });
    }

}
