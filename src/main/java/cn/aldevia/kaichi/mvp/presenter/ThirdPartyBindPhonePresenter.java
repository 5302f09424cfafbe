/*
 * Binds a phone number to the current account through three chained server requests. First it sets
 * the chosen password, then it binds the phone with the verify code, then it records the purchase
 * channel as a user property. Each step starts only after the previous request emits its empty
 * result. Any failure skips the remaining steps and goes to one of the subscriber's error
 * callbacks. The local user record is updated as each step succeeds. The purchase channel is saved
 * to preferences, and success is shown, only after all three requests finish.
 */
package cn.aldevia.kaichi.mvp.presenter;

import android.text.TextUtils;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.mvp.view.ThirdPartyBindPhoneView;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.util.PrefUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ThirdPartyBindPhonePresenter extends MvpBaseActivityPresenter<ThirdPartyBindPhoneView> {

    public ThirdPartyBindPhonePresenter(ThirdPartyBindPhoneView view) {
        super(view);
    }

    public void doBindPhone(final String phone, final String password, final String verifyCode
            , final String purchasingChannel) {
        // The reset request needs the current password. When none is stored locally, a fixed
        // default is sent in its place.
        String old_pass_word = UserManager.getInstance().getPassword();
        final XLinkApiService.ResetPasswordRequest resetPasswordRequest = new XLinkApiService.ResetPasswordRequest();
        resetPasswordRequest.new_password = password;
        resetPasswordRequest.old_password = old_pass_word;
        if (TextUtils.isEmpty(resetPasswordRequest.old_password)) {
            resetPasswordRequest.old_password = "123456";
        }
        XLinkApiManager.getInstance().getApiService()
                .requestResetPasswordObservable(resetPasswordRequest)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Void, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Void aVoid) {

                        //更新用户密码
                        UserManager.getInstance().setPassword(password);

                        // The new password was stored locally just above, right after the reset
                        // succeeded, so the local copy matches the server even if this bind
                        // request fails. The bind request sends that same new password along with
                        // the phone number and verify code.
                        XLinkApiService.BindPhoneRequest bindPhoneRequest = new XLinkApiService.BindPhoneRequest();
                        bindPhoneRequest.phone = phone;
                        bindPhoneRequest.verifycode = verifyCode;
                        bindPhoneRequest.password = password;

                        // Binds against the stored user id. Its success result triggers the
                        // property step.
                        return XLinkApiManager.getInstance().getApiService()
                                .requestBindPhoneObservable(UserManager.getInstance().getUid(), bindPhoneRequest);
                    }
                }).flatMap(new Func1<Void, Observable<Void>>() {
            // Runs only after the bind succeeded. The phone is stored locally before the property
            // request, so it stays stored even if that request fails.
            @Override
            public Observable<Void> call(Void aVoid) {
                //更新用户的手机号码
                UserManager.getInstance().setPhone(phone);
                //设置用户属性
                Map<String, String> properties = new HashMap<>();
                properties.put("purchase", purchasingChannel);
                return XLinkApiManager.getInstance().getApiService()
                        .requestSetUserPropertiesObservable(UserManager.getInstance().getUid(), properties);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XLinkApiSubscriber<Void>() {
                    @Override
                    protected void onIOError(IOException e) {
                        // Network failures go to the app-wide handler and show no bind error.
                        AppUtils.resolveGlobalIOException(getView().getContext(), e);
                    }

                    @Override
                    public void onUnhandleError(Throwable e) {
                        // Any other failure is shown with the HTTP status code read from the
                        // exception, plus its message.
                        HttpException ex = (HttpException) e;
                        getView().showBindErrorIndicator(ex.code(), e.getMessage());
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        // API errors carry the server's own code and message.
                        getView().showBindErrorIndicator(error.code, error.msg);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // Reached only after all three requests succeed, so the saved channel
                        // matches what the server now holds.
                        PrefUtil.setStringValue(getView().getContext(), "PREF_KEY_USER_PURCHASE_CHANNEL", purchasingChannel);
                        getView().showBindSuccessIndicator(phone);
                    }
                });
    }

}
