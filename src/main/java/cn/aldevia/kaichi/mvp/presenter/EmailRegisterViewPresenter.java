/*
 * Registers a new account by email: doRegister builds a mail registration request, sends it on an
 * IO thread and handles the reply on the main thread. A successful reply stores the account and
 * purchasing channel in preferences and tells the view that an activation code was sent. API
 * errors go to the view, and network errors go to the app-wide IOException handler. start and stop
 * do nothing.
 */
package cn.aldevia.kaichi.mvp.presenter;

import android.content.Context;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.api.service.XLinkAuthService;
import cn.aldevia.kaichi.KaichiApplication;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.mvp.view.RegisterView;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.util.PrefUtil;

import java.io.IOException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EmailRegisterViewPresenter extends MvpBaseActivityPresenter<RegisterView> {
    public EmailRegisterViewPresenter(RegisterView view) {
        super(view);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
    }

    public void doRegister(String nickname, final String account, String password, final String purchasingChannel) {
        getView().showStartSendActivativeCodeIndicator();
        // The context is captured now because onNext writes preferences with it after the call
        // returns.
        final Context context = getView().getContext();

        XLinkAuthService.RegisterByMailRequest request = new XLinkAuthService.RegisterByMailRequest();
        request.corp_id = Config.COMPANY_ID;
        request.nickname = nickname;
        request.password = password;
        request.email = account;
        // The source field takes the ANDROID user source value as a string.
        request.source = String.valueOf(XLinkApiService.USER_SOURCE.ANDROID.getValue());
        // The language hint follows the app setting: zh-cn when Chinese is in use, otherwise
        // en-us.
        request.local_lang = KaichiApplication.useChineseLanguage() ? "zh-cn" : "en-us";
        XLinkApiManager.getInstance().getAuthService()
                .requestRegisterByEmailObservable(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XLinkApiSubscriber<XLinkAuthService.RegisterResponse>() {
                    @Override
                    protected void onIOError(IOException errorMsg) {
                        AppUtils.resolveGlobalIOException(getView().getContext(), errorMsg);
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        getView().showRegisterErrorIndicator(error.msg, error.code);
                    }

                    @Override
                    public void onNext(XLinkAuthService.RegisterResponse registerResponse) {
                        // The channel is stored with its sent flag set to false, so it counts as
                        // not yet sent. The account is kept as the user name, along with register
                        // type 0.
                        PrefUtil.setStringValue(context, "PREF_KEY_USER_PURCHASE_CHANNEL", purchasingChannel);
                        PrefUtil.setBooleanValue(context, "PREF_KEY_USER_PURCHASE_CHANNEL_SENT", false);

                        PrefUtil.setStringValue(context, "PREF_KEY_USERNAME", account);
                        PrefUtil.setIntValue(context, "PREF_KEY_REGISTER_TYPE", 0);
                        getView().showSendActivativeCodeIndicator();
                    }
                });
    }
}
