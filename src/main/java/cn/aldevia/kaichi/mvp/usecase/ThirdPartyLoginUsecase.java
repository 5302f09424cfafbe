/*
 * Signs a user in through a third-party platform. execute reads the platform, tokens, open id and
 * profile fields from the map the share SDK returned and sends them to the auth service. In the
 * flatMap step it stores the returned session and the platform tokens in the UserManager
 * singleton, starts the token refresh service and requests the user's info. On the main thread
 * that info fills in the rest of UserManager, and the local agent is started and logged in.
 * Exactly one event is then posted on the UI bus: SUCCESS, FAIL for an API error or NETWORK_ERROR
 * for an IO error.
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
import com.legendmohe.rappid.util.LogUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.xlink.wifi.sdk.XlinkAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Signs in with a third-party platform profile (from the share SDK): exchanges the platform's
 * open id and token for a platform session, stores it in UserManager like LoginUsecase does,
 * starts the local agent and posts SUCCESS, FAIL or NETWORK_ERROR.
 */
public class ThirdPartyLoginUsecase implements MvpBaseUsecase<Map<String, Object>> {

    private static final String TAG = "ThirdPartyLoginUsecase";
    /**
     * Holds the application context weakly; it is read only in the flatMap step to start the
     * refresh service.
     */
    private final WeakReference<Context> mContext;

    public ThirdPartyLoginUsecase(Context context) {
        mContext = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    public ThirdPartyLoginUsecase execute(Map<String, Object>... config) {
        // Only the first map is read; calling execute with no argument throws
        // ArrayIndexOutOfBoundsException.
        Map<String, Object> params = config[0];
        SHARE_MEDIA platform = (SHARE_MEDIA) params.get("KEY_PLATFORM");
        final String source = getSourceFromShareMedia(platform);
        final String accessToken = (String) params.get("KEY_ACCESS_TOKEN");
        final String refreshToken = (String) params.get("KEY_REFRESH_TOKEN");
        // When KEY_OPEN_ID is empty or absent, KEY_USER_ID is used instead; if both are missing,
        // uniqueId ends up null.
        String openId = (String) params.get("KEY_OPEN_ID");
        if (TextUtils.isEmpty(openId)) {
            openId = (String) params.get("KEY_USER_ID");
        }
        // Copied into a final local so the anonymous Func1 below can capture it.
        final String uniqueId = openId;
        // Profile fields under the share SDK's own key names; they set nickname and avatar until
        // non-empty values from the user info replace them.
        final String avatar = (String) params.get("iconurl");
        final String name = (String) params.get("screen_name");
        LogUtil.d(TAG, "execute() called with: platform = [" + platform + "], openId = [" + uniqueId + "]");

        XLinkAuthService.ThirdPartyLoginRequest request = new XLinkAuthService.ThirdPartyLoginRequest();
        request.corp_id = Config.COMPANY_ID;
        request.source = source;
        request.open_id = uniqueId;
        request.access_token = accessToken;
        request.name = name;

        // subscribeOn subscribes to the auth request on the io scheduler; the observeOn below
        // moves only the subscriber callbacks to the main thread.
        XLinkApiManager.getInstance().getAuthService().requestThirdPatryAuthObservable(request)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<XLinkAuthService.AuthorizeUserResponse, Observable<XLinkApiService.UserInfo>>() {
                    @Override
                    public Observable<XLinkApiService.UserInfo> call(XLinkAuthService.AuthorizeUserResponse response) {
                        // The parseInt below cannot fail, because getSourceFromShareMedia only
                        // returns digit strings such as "4" or "2".
                        UserManager userManager = UserManager.getInstance();
                        // The login type is the platform's source code, which the token
                        // interceptor sends back as source when it signs in again.
                        userManager.getUser().setLoginType(Integer.parseInt(source));
                        userManager.getUser().setCorpId(Config.COMPANY_ID);
                        userManager.getUser().setOpenId(uniqueId);
                        userManager.updateUserInstance();

                        // The platform's own tokens are kept next to the session that the service
                        // returned.
                        userManager.setThirdPartyAccessToken(accessToken);
                        userManager.setThirdPartyRefreshToken(refreshToken);
                        userManager.setAccessToken(response.access_token);
                        // The response's user_id is stored as both the app id and the uid.
                        userManager.setAppId(response.user_id);
                        userManager.setUid(response.user_id);
                        userManager.setAuthKey(response.authorize);
                        userManager.setRefreshToken(response.refresh_token);
                        userManager.setNickname(name);
                        userManager.setAvatarUrl(avatar);

                        // Started after the session tokens above are set, and given the same
                        // UserManager instance.
                        RefreshTokenService.startService(mContext.get().getApplicationContext(), userManager);

                        // The uid stored just above keys the user info request, and its result is
                        // what onNext receives.
                        return XLinkApiManager.getInstance().getApiService().requestUserInfoObservable(userManager.getUid());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XLinkApiSubscriber<XLinkApiService.UserInfo>() {
                    @Override
                    protected void onIOError(IOException e) {
                        // The IOException goes out as the payload so the presenter can react to
                        // it.
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.NETWORK_ERROR, e));
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        // An error the API reports for either chained request ends the chain here
                        // as FAIL, with the error as payload.
                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.FAIL, error));
                    }

                    @Override
                    public void onNext(XLinkApiService.UserInfo userInfo) {
                        // Runs on the main thread because of observeOn.
                        UserManager userManager = UserManager.getInstance();
                        userManager.setEmail(userInfo.email);
                        userManager.setPhone(userInfo.phone);
                        // The platform's name and avatar set earlier stay unless the account has
                        // its own non-empty values.
                        if (!TextUtils.isEmpty(userInfo.nickname)) {
                            userManager.setNickname(userInfo.nickname);
                        }
                        if (!TextUtils.isEmpty(userInfo.avatar)) {
                            userManager.setAvatarUrl(userInfo.avatar);
                        }
                        userManager.setTags(userInfo.tags);
                        userManager.setIsSetPwd(userInfo.passwd_inited);
                        // Each bind flag is true when the account has a non-empty open id for that
                        // platform.
                        userManager.setBindQQ(!TextUtils.isEmpty(userInfo.qq_open_id));
                        userManager.setBindWeibo(!TextUtils.isEmpty(userInfo.wb_open_id));
                        userManager.setBindWeixin(!TextUtils.isEmpty(userInfo.wx_open_id));
                        userManager.setBindFaceBook(!TextUtils.isEmpty(userInfo.fb_open_id));
                        userManager.setBindTwitter(!TextUtils.isEmpty(userInfo.tt_open_id));

                        // The agent logs in with the uid and auth key from the auth response
                        // before SUCCESS is posted; its return code is only logged.
                        XlinkAgent.getInstance().start();
                        int ret = XlinkAgent.getInstance().login(userManager.getUid(), userManager.getAuthKey());
                        LogUtil.d(TAG, "third party login, start ret:" + ret);

                        BusProvider.getUIBusInstance().post(new MvpBaseEvent(Event.SUCCESS));
                    }
                });
        return this;
    }

    /**
     * Source codes of the platforms, the same as the user login types: WEIXIN 4, QQ 5, SINA 6,
     * FACEBOOK 7, TWITTER 8.
     */
    private static String getSourceFromShareMedia(SHARE_MEDIA platform) {
        // A missing platform maps to "2", the same code as any platform not listed below.
        if (platform == null) {
            return "2";
        }
        // Moments and Qzone share the codes of WEIXIN and QQ, so WEIXIN_CIRCLE gives "4" and QZONE
        // gives "5".
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "4";
            case QQ:
            case QZONE:
                return "5";
            case SINA:
                return "6";
            case FACEBOOK:
                return "7";
            case TWITTER:
                return "8";
            default:
                return "2";
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void cancel() {

    }

    /**
     * Posted on the UI bus; FAIL carries the API error and NETWORK_ERROR carries the IOException.
     */
    public enum Event {
        SUCCESS, FAIL, NETWORK_ERROR
    }
}
