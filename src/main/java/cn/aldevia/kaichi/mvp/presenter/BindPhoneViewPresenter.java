/*
 * Binds a phone number to the signed-in account with a verification code and password. A
 * successful reply also stores the number in UserManager.
 */
package cn.aldevia.kaichi.mvp.presenter;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.mvp.view.BindPhoneView;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.util.RxUtil;

import java.io.IOException;

public class BindPhoneViewPresenter extends MvpBaseActivityPresenter<BindPhoneView> {

    private static final String TAG = BindPhoneViewPresenter.class.getSimpleName();

    public BindPhoneViewPresenter(BindPhoneView view) {
        super(view);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * The start indicator is shown from the subscriber's onStart, so it appears when the
     * subscription begins, before any reply arrives.
     */
    public void doBind(final String phone, String verifyCode, String pwd) {

        XLinkApiService.BindPhoneRequest request = new XLinkApiService.BindPhoneRequest();
        request.phone = phone;
        request.verifycode = verifyCode;
        request.password = pwd;

        XLinkApiManager.getInstance()
                .getApiService()
                .requestBindPhoneObservable(UserManager.getInstance().getUid(), request)
                .compose(RxUtil.<Void>applySchedulers())
                .subscribe(new XLinkApiSubscriber<Void>() {

                    @Override
                    public void onStart() {
                        getView().showStartBindIndicator(phone);
                    }

                    @Override
                    protected void onIOError(IOException ex) {
                        // IO failures use the app-wide handler and do not show the bind error
                        // indicator.
                        AppUtils.resolveGlobalIOException(getView().getContext(), ex);
                    }

                    @Override
                    public void onUnhandleError(Throwable e) {
                        // Other unexpected errors reach the view with the exception message and
                        // code -1, which marks them apart from server error codes.
                        getView().showBindErrorIndicator(phone, e.getMessage(), -1);
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        getView().showBindErrorIndicator(phone, error.msg, error.code);
                    }

                    @Override
                    public void onNext(Void vo) {
                        // The phone is saved locally before the success indicator, so later reads
                        // of UserManager see the bound number.
                        UserManager.getInstance().setPhone(phone);
                        getView().showBindSuccessIndicator(phone);
                    }

                });
    }

}
