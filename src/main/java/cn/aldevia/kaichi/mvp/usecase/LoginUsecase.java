/*
 * Logs a user in by chaining server calls off one authorization request: authorize with account
 * and password, fetch the user info, fetch the user properties, then upload a locally saved
 * purchase channel if it has not been sent yet. Each step writes what it receives into the
 * UserManager singleton before the next starts, so later steps read the uid stored by the first.
 * Network work runs on the io scheduler and the subscriber runs on the main thread, where success
 * starts and logs into the local agent and posts SUCCESS, while failures post FAIL or
 * NETWORK_ERROR.
 */
package cn.aldevia.kaichi.mvp.usecase;

import android.content.Context;
import android.text.TextUtils;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.api.service.XLinkAuthService;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.common.service.RefreshTokenService;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.mvp.MvpBaseUsecase;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.PrefUtil;

import io.xlink.wifi.sdk.XlinkAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoginUsecase implements MvpBaseUsecase<String> {

    private static final String TAG = "LoginUsecase";
    /**
     * Held weakly and set to the application context, so this use case does not keep an activity
     * alive while requests are pending.
     */
    private final WeakReference<Context> mContext;

    public LoginUsecase(Context context) {
        mContext = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    public LoginUsecase execute(String... config) {
        // config must hold at least two entries, the account at index 0 and the password at index
        // 1; fewer throws ArrayIndexOutOfBoundsException.
        final String account = config[0];
        final String pwd = config[1];
        LogUtil.d(TAG, "doLogin() called with: account = [" + account + "]");

        XLinkAuthService.AuthorizeUserRequest authorizeUserRequest = new XLinkAuthService.AuthorizeUserRequest();
        authorizeUserRequest.corp_id = Config.COMPANY_ID;
        authorizeUserRequest.password = pwd;
        if (CommonUtil.validateEmail(account)) {
            authorizeUserRequest.email = account.toLowerCase();
        } else {
            authorizeUserRequest.phone = account.toLowerCase();
        }

        XLinkApiManager.getInstance().getAuthService().requestAuthorizeUserObservable(authorizeUserRequest)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<XLinkAuthService.AuthorizeUserResponse, Observable<XLinkApiService.UserInfo>>() {
                    @Override
                    public Observable<XLinkApiService.UserInfo> call(XLinkAuthService.AuthorizeUserResponse authorizeUserResponse) {
                        Context context = mContext.get();

                        // Records login type and company and refreshes the stored user instance;
                        // the account and password are then saved as given, not lowercased.
                        UserManager.getInstance().getUser().setLoginType(2);
                        UserManager.getInstance().getUser().setCorpId(Config.COMPANY_ID);
                        UserManager.getInstance().updateUserInstance();

                        UserManager.getInstance().setAccount(account);
                        UserManager.getInstance().setPassword(pwd);

                        // The server's user_id is stored as both app id and uid; the uid is what
                        // every later request in this chain and the agent login use.
                        UserManager.getInstance().setAccessToken(authorizeUserResponse.access_token);
                        UserManager.getInstance().setAppId(authorizeUserResponse.user_id);
                        UserManager.getInstance().setUid(authorizeUserResponse.user_id);
                        UserManager.getInstance().setAuthKey(authorizeUserResponse.authorize);
                        UserManager.getInstance().setRefreshToken(authorizeUserResponse.refresh_token);

                        // The token refresh service is started only after the access and refresh
                        // tokens are stored, since it is handed the UserManager that holds them.
                        RefreshTokenService.startService(mContext.get().getApplicationContext(), UserManager.getInstance());

                        // Returning the user info request makes the next flatMap wait for it; its
                        // result fills the profile fields below.
                        return XLinkApiManager.getInstance().getApiService().requestUserInfoObservable(UserManager.getInstance().getUid());
                    }
                })
                .flatMap(new Func1<XLinkApiService.UserInfo, Observable<XLinkApiService.UserProperty>>() {
                    @Override
                    public Observable<XLinkApiService.UserProperty> call(XLinkApiService.UserInfo userInfo) {
                        UserManager.getInstance().setEmail(userInfo.email);
                        UserManager.getInstance().setPhone(userInfo.phone);
                        UserManager.getInstance().setNickname(userInfo.nickname);
                        UserManager.getInstance().setTags(userInfo.tags);
                        UserManager.getInstance().setAvatarUrl(userInfo.avatar);

                        UserManager.getInstance().setIsSetPwd(userInfo.passwd_inited);
                        // Each third-party binding flag is true only when the matching open id is
                        // non-empty, so a null or "" id counts as not bound.
                        UserManager.getInstance().setBindQQ(!TextUtils.isEmpty(userInfo.qq_open_id));
                        UserManager.getInstance().setBindWeibo(!TextUtils.isEmpty(userInfo.wb_open_id));
                        UserManager.getInstance().setBindWeixin(!TextUtils.isEmpty(userInfo.wx_open_id));
                        UserManager.getInstance().setBindFaceBook(!TextUtils.isEmpty(userInfo.fb_open_id));
                        UserManager.getInstance().setBindTwitter(!TextUtils.isEmpty(userInfo.tt_open_id));

                        return XLinkApiManager.getInstance().getApiService().requestGetUserPropertiesObservable2(UserManager.getInstance().getUid());
                    }
                })
                .flatMap(new Func1<XLinkApiService.UserProperty, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(XLinkApiService.UserProperty userProperty) {
                        // Stores sex, birth and purchase channel in preferences before the channel
                        // check below, so a channel just received from the server is what gets
                        // read back.
                        processProp(userProperty);

                        // 发送之前没发送的推广渠道信息
                        Context context = mContext.get();
                        String purchasingChannel = PrefUtil.getStringValue(context, "PREF_KEY_USER_PURCHASE_CHANNEL", null);
                        // The sent flag defaults to true, so a channel is uploaded only when a
                        // false flag was explicitly stored and a non-empty channel exists.
                        Boolean isSent = PrefUtil.getBooleanValue(context, "PREF_KEY_USER_PURCHASE_CHANNEL_SENT", true);
                        if (!isSent
                                && !TextUtils.isEmpty(purchasingChannel)) {
                            Map<String, String> storeOrderMap = new HashMap<>();
                            storeOrderMap.put("purchase", purchasingChannel);
                            return XLinkApiManager.getInstance().getApiService().requestSetUserPropertiesObservable(UserManager.getInstance().getUid(), storeOrderMap);
                        } else {
                            // Emitting a null item keeps the chain going so onNext still runs when
                            // there is nothing to upload.
                            return Observable.just(null);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XLinkApiSubscriber<Void>() {
                    @Override
                    public void onStart() {
                        // START is posted when the subscription begins, before any request
                        // completes.
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.START));
                    }

                    @Override
                    protected void onIOError(IOException e) {
                        LogUtil.d("haoge", e.getMessage());
                        // Network failures from any step end here, since a failure inside a
                        // flatMap stops the remaining requests.
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.NETWORK_ERROR, e));
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        // Server-side errors from any step, including a rejected password, are
                        // posted as FAIL with the error.
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.FAIL, error));
                    }

                    @Override
                    public void onNext(Void result) {
                        Context context = mContext.get();
                        // The channel is marked sent only after the whole chain, upload included,
                        // has succeeded; if the upload failed the flag stays false and the upload
                        // is tried again on the next login.
                        Boolean isSent = PrefUtil.getBooleanValue(context, "PREF_KEY_USER_PURCHASE_CHANNEL_SENT", true);
                        if (!isSent) {
                            PrefUtil.setBooleanValue(context, "PREF_KEY_USER_PURCHASE_CHANNEL_SENT", true);
                        }
                        
                        // The agent is started before logging in with the stored uid and auth key;
                        // the returned code is only logged, and SUCCESS is posted whatever its
                        // value.
                        XlinkAgent.getInstance().start();
                        int ret = XlinkAgent.getInstance().login(UserManager.getInstance().getUid(), UserManager.getInstance().getAuthKey());

                        LogUtil.d(TAG, "doLogin, start ret:" + ret);

                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SUCCESS));
                    }
                });
        return this;
    }

    private void processProp(XLinkApiService.UserProperty userProperty) {
        // Copies the server-side profile properties into preferences; a property that is null
        // leaves its stored preference untouched.
        Context context = mContext.get();

        if (userProperty.sex != null) {
            // Any value other than "male" ignoring case is stored as 1, so "female" and unknown
            // strings both become 1.
            PrefUtil.setIntValue(context, "PREF_KEY_USER_SEX", userProperty.sex.equalsIgnoreCase("male") ? 0 : 1);
        }
        if (userProperty.birth != null) {
            String birth = userProperty.birth;
            // Birth is expected as "year|month". Without a separator the first four characters are
            // taken as the year, e.g. "199005" becomes 1990 and 5; a value shorter than four
            // characters is taken whole as the year.
            String[] bornInfo = birth.split("\\|");
            if(bornInfo.length == 1) {
                bornInfo = new String[2];
                int yearEnd = Math.min(4, birth.length());
                bornInfo[0] = birth.substring(0, yearEnd);
                bornInfo[1] = birth.substring(yearEnd);
            }
            int bornYear;
            try {
                // An unparsable year falls back to the current calendar year, e.g. "abcd|3" stores
                // this year with month 3.
                bornYear = Integer.valueOf(bornInfo[0]);
            } catch (NumberFormatException e) {
                Calendar calendar = Calendar.getInstance();
                bornYear = calendar.get(Calendar.YEAR);
            }

            // A missing or unparsable month stays 0; e.g. "1990|" splits to a single part, takes
            // "1990" as the year, and the empty remainder leaves month 0.
            int bornMonth = 0;
            try {
                bornMonth = Integer.valueOf(bornInfo[1]);
            } catch (NumberFormatException e) {
            }
            PrefUtil.setIntValue(context, "PREF_KEY_USER_BORN_YEAR", bornYear);
            PrefUtil.setIntValue(context, "PREF_KEY_USER_BORN_MONTH", bornMonth);
        }
        if (userProperty.purchase != null) {
            String purchaseChannel = userProperty.purchase;
            PrefUtil.setStringValue(context, "PREF_KEY_USER_PURCHASE_CHANNEL", purchaseChannel);
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void cancel() {

    }

    /**
     * Events posted on the UI bus: START on subscribe, then FAIL, NETWORK_ERROR or SUCCESS
     * depending on the outcome.
     */
    public enum Event {
        START, FAIL, SUCCESS, NETWORK_ERROR
    }
}
