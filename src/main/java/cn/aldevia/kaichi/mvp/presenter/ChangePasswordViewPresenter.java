/*
 * Changes the account password by sending the old and new passwords. On success the new password
 * is also saved in UserManager, so stored credentials stay in step with the server.
 */
package cn.aldevia.kaichi.mvp.presenter;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.mvp.view.ChangePasswordView;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.util.RxUtil;

import java.io.IOException;

public class ChangePasswordViewPresenter extends MvpBaseActivityPresenter<ChangePasswordView> {

    private static final String TAG = "ChangePassword";

    public ChangePasswordViewPresenter(ChangePasswordView view) {
        super(view);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * The old and new passwords are both sent as given; the server checks them and reports
     * failures through onApiError.
     */
    public void doChangePassword(final String curPwd, final String newPwd) {

        XLinkApiService.ResetPasswordRequest request = new XLinkApiService.ResetPasswordRequest();
        request.new_password = newPwd;
        request.old_password = curPwd;

        XLinkApiManager.getInstance()
                .getApiService()
                .requestResetPasswordObservable(request)
                .compose(RxUtil.<Void>applySchedulers())
                .subscribe(new XLinkApiSubscriber<Void>() {

                    @Override
                    public void onStart() {
                        // Runs when the subscription begins, so the view can show progress before
                        // the request completes.
                        getView().onStartChangePassowrd();
                    }

                    @Override
                    protected void onIOError(IOException ex) {
                        AppUtils.resolveGlobalIOException(getView().getContext(), ex);
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        getView().onErrorChangePassword(error.msg, error.code);
                    }

                    @Override
                    public void onNext(Void vo) {
                        getView().onSuccessChangePassword();
                        // Saved after the view is notified and only on success; a failed change
                        // leaves the stored password as it was.
                        UserManager.getInstance().setPassword(newPwd);
                    }

                });
    }

}
