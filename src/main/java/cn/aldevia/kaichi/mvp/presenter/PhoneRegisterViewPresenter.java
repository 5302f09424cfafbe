/*
 * Registers a user by phone and then signs them in, all in one chain. The steps are: register;
 * save the account name and a register type of 1 in preferences; authorize with the same phone and
 * password; store the returned tokens and IDs in UserManager; and finally set the purchase channel
 * property. Each call waits for the previous one to succeed, so an error at any stage stops the
 * chain and reaches the single subscriber. Work runs on an IO thread, and the subscriber's view
 * calls run on the main thread.
 */
package cn.aldevia.kaichi.mvp.presenter;

import android.content.Context;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.api.service.XLinkAuthService;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.mvp.view.RegisterView;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.util.PrefUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhoneRegisterViewPresenter extends MvpBaseActivityPresenter<RegisterView> {

    public PhoneRegisterViewPresenter(RegisterView view) {
        super(view);
    }

    /**
     * start and stop are empty because this presenter keeps no subscriptions or bus registrations
     * between calls.
     */
    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    public void doRegisterPhone(final String nickname, final String phoneNumber,
                                final String password, String verifyCode,
                                final String purchasingChannel) {
        // The context is captured up front so the IO-thread step can write preferences without
        // going back to the view.
        final Context context = getView().getContext();

        XLinkAuthService.RegisterByPhoneRequest req = new XLinkAuthService.RegisterByPhoneRequest();
        req.corp_id = Config.COMPANY_ID;
        req.nickname = nickname;
        req.password = password;
        req.phone = phoneNumber;
        // The source field is the ANDROID value of USER_SOURCE, sent as a decimal string.
        req.source = String.valueOf(XLinkApiService.USER_SOURCE.ANDROID.getValue());
        req.verifycode = verifyCode;
        XLinkApiManager.getInstance().getAuthService()
                .requestRegisterByPhoneObservable(req)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<XLinkAuthService.RegisterResponse, Observable<XLinkAuthService.AuthorizeUserResponse>>() {
                    @Override
                    public Observable<XLinkAuthService.AuthorizeUserResponse> call(XLinkAuthService.RegisterResponse registerResponse) {
                        // 成功注册后登陆
                        PrefUtil.setStringValue(context,
                                "PREF_KEY_USERNAME",
                                phoneNumber);
                        PrefUtil.setIntValue(context,
                                "PREF_KEY_REGISTER_TYPE",
                                1);

                        XLinkAuthService.AuthorizeUserRequest req = new XLinkAuthService.AuthorizeUserRequest();
                        req.corp_id = Config.COMPANY_ID;
                        req.password = password;
                        req.phone = phoneNumber;

                        // Authorizing right after registering lets the user skip a separate login;
                        // it uses the password given here, not a stored one.
                        return XLinkApiManager.getInstance().getAuthService().requestAuthorizeUserObservable(req);
                    }
                })
                .flatMap(new Func1<XLinkAuthService.AuthorizeUserResponse, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(XLinkAuthService.AuthorizeUserResponse response) {
                        // 成功拿到token进行后续操作
                        UserManager.getInstance().getUser().setLoginType(2);
                        // Login type and company are set on the user object before
                        // updateUserInstance; then account, password, tokens and IDs are set one
                        // by one, with the same user_id serving as both app ID and uid.
                        UserManager.getInstance().getUser().setCorpId(Config.COMPANY_ID);
                        UserManager.getInstance().updateUserInstance();

                        UserManager.getInstance().setAccount(phoneNumber);
                        UserManager.getInstance().setPassword(password);
                        UserManager.getInstance().setAccessToken(response.access_token);
                        UserManager.getInstance().setAppId(response.user_id);
                        UserManager.getInstance().setUid(response.user_id);
                        UserManager.getInstance().setAuthKey(response.authorize);
                        UserManager.getInstance().setRefreshToken(response.refresh_token);

                        Map<String, String> properties = new HashMap<>();
                        properties.put("purchase", purchasingChannel);
                        // The purchase property is set for the user_id from the response, so it
                        // does not depend on a previously stored uid.
                        return XLinkApiManager.getInstance().getApiService()
                                .requestSetUserPropertiesObservable(response.user_id, properties);
                    }
                        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XLinkApiSubscriber<Void>() {
                    @Override
                    protected void onIOError(IOException e) {
                        AppUtils.resolveGlobalIOException(getView().getContext(), e);
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        getView().showRegisterErrorIndicator(error.msg, error.code);
                    }

                    @Override
                    public void onNext(Void curr) {
                        // Success is shown only after all three server calls have succeeded.
                        getView().showRegisterSuccessIndicator();
                    }
                });
    }
}
