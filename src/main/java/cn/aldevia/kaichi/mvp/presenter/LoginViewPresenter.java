/*
 * Drives the login screen: it restores the last saved account name, starts password login through
 * LoginUsecase, opens a registration screen, and runs social sign-in and sign-out through the
 * Umeng UMShareAPI. Both kinds of login finish asynchronously. The use cases post MvpBaseEvent
 * results on the UI bus, which this presenter joins in onActivityCreate and leaves in
 * onActivityDestory, and the two @Subscribe handlers turn those results into view calls or a jump
 * to MainActivity. Social sign-in first fetches the platform's user info, maps its keys into one
 * parameter set and hands it to ThirdPartyLoginUsecase. The mShareAPI field is assigned only on
 * resume, so the logout and activity-result methods rely on onActivityResume having run first.
 */
package cn.aldevia.kaichi.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.KaichiApplication;
import cn.aldevia.kaichi.mvp.usecase.LoginUsecase;
import cn.aldevia.kaichi.mvp.usecase.ThirdPartyLoginUsecase;
import cn.aldevia.kaichi.mvp.view.LoginView;
import cn.aldevia.kaichi.ui.module.MainActivity;
import cn.aldevia.kaichi.ui.module.login.EmailRegisterActivity;
import cn.aldevia.kaichi.ui.module.login.PhoneRegisterStepOneActivity;
import cn.aldevia.kaichi.util.AppUtils;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.PrefUtil;
import com.squareup.otto.Subscribe;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.Map;

public class LoginViewPresenter
        extends MvpBaseActivityPresenter<LoginView> {
    private static final String TAG = "LoginViewPresenter";

    /**
     * Set by prepareThirdPartyLogin on every resume and null before the first one, so
     * doFaceBookLogout, the other logout methods and onThirdPartyLoginResult must not be called
     * before onActivityResume.
     */
    private UMShareAPI mShareAPI;

    public LoginViewPresenter(LoginView view) {
        super(view);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void onActivityCreate() {
        // Pairs with the unregister in onActivityDestory, so the @Subscribe handlers below receive
        // use-case results for the whole activity lifetime, including while it is paused.
        BusProvider.getUIBusInstance().register(this);
    }

    @Override
    public void onActivityDestory() {
        BusProvider.getUIBusInstance().unregister(this);

    }

    @Override
    public void onActivityResume() {
        // Rebuilds the share config with isNeedAuthOnGetUserInfo(true) on every resume and stores
        // the API instance in the field used by the logout methods.
        prepareThirdPartyLogin();

        // load login info
        if (!getView().shouldDoAutoLogin()) {
            String account = PrefUtil.getStringValue(getView().getContext(), "PREF_KEY_USERNAME", "");
            if (!TextUtils.isEmpty(account)) {
                getView().loadPreviousAccount(account);
            }
        }
    }

    private void prepareThirdPartyLogin() {
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        mShareAPI = UMShareAPI.get(getView().getContext());
        mShareAPI.setShareConfig(config);
    }

    public void savePreviousAccount(String account) {
        // Null and empty both store an empty string, which onActivityResume then treats as no
        // saved account.
        if (TextUtils.isEmpty(account)) {
            account = "";
        }
        PrefUtil.setStringValue(getView().getContext(), "PREF_KEY_USERNAME", account);
    }

    public void doLogin(String account, String pwd) {
        // Nothing is returned; the outcome arrives later as LoginUsecase events handled by
        // onLoginEvent.
        new LoginUsecase(getView().getContext())
                .execute(account, pwd);
    }

    public void doRegister(LoginView.RegisterType type) {
        Intent registerInent = null;
        switch (type) {
            case PHONE_NUMBER:
                registerInent = new Intent(getView().getContext(), PhoneRegisterStepOneActivity.class);
                break;
            case EMAIL:
                registerInent = new Intent(getView().getContext(), EmailRegisterActivity.class);
                break;
        }
        getView().getContext().startActivity(registerInent);
    }
    /**
     * Each do*Login method only picks a SHARE_MEDIA constant; the shared flow lives in
     * getPlatformIfo, which needs an Activity to host the platform's auth UI.
     */
    public void doWeiboLogin(Activity activity) {
        getPlatformIfo(activity, SHARE_MEDIA.SINA);
    }
    public void doWeixinLogin(Activity activity) {
      getPlatformIfo(activity, SHARE_MEDIA.WEIXIN);
    }
    public void doQQLogin(Activity activity) {
       getPlatformIfo(activity, SHARE_MEDIA.QQ);

    }
    public void doFaceBookLogin(Activity activity) {
        getPlatformIfo(activity, SHARE_MEDIA.FACEBOOK);

    }
    public void doTwitterLogin(Activity activity) {
        getPlatformIfo(activity, SHARE_MEDIA.TWITTER);

    }

    /**
     * Unlike the other logouts, a successful FACEBOOK deauthorization immediately starts a fresh
     * FACEBOOK sign-in through getPlatformIfo, while errors and cancels do nothing.
     */
    public void doFaceBookLogout(final Activity activity) {
        mShareAPI.deleteOauth(activity, SHARE_MEDIA.FACEBOOK, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                getPlatformIfo(activity, SHARE_MEDIA.FACEBOOK);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }

    /**
     * The SINA, WEIXIN and QQ logouts share umdelAuthListener, which shows a toast and reports the
     * outcome to the view.
     */
    public void doWeiboLogout(Activity activity) {
        mShareAPI.deleteOauth(activity, SHARE_MEDIA.SINA, umdelAuthListener);

    }
    public void doWeixinLogout(Activity activity) {
        mShareAPI.deleteOauth(activity, SHARE_MEDIA.WEIXIN, umdelAuthListener);
    }
    public void doQQLogout(Activity activity) {
        mShareAPI.deleteOauth(activity, SHARE_MEDIA.QQ, umdelAuthListener);

    }



    /**
     * Asks the platform SDK for the signed-in user's info and, on success, turns the returned map
     * into ThirdPartyLoginUsecase parameters; the server login result then comes back through
     * onThirdPartyLoginEvent.
     */
    private void getPlatformIfo(final Activity activity, SHARE_MEDIA plat) {
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI mShareAPI  = UMShareAPI.get(activity);
        mShareAPI.getPlatformInfo(activity, plat, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                getView().showLoginStart();
                Log.v("authdebug", data.keySet().toString());
                String iconurl = "";
                String name = "";
                // "accessToken" is the default token key; the TWITTER branch overwrites it from
                // "access_token".
                String access_token = data.get("accessToken");
                String refreshToken = "";
                String token_secret = "";
                String user_id = "";
                // WeChat reports its id as "openid", the other platforms as "uid"
                String openid = data.get(platform == SHARE_MEDIA.WEIXIN ? "openid" : "uid");
                // Each platform reports name and avatar under its own keys: QQ and SINA use
                // screen_name, while WEIXIN and FACEBOOK use name. Any field a branch does not set
                // stays empty, so the default branch sends only access_token and openid.
                switch (platform) {
                    case WEIXIN:
                    case WEIXIN_CIRCLE:
                        refreshToken = data.get("refreshToken");
                        iconurl = data.get("iconurl");
                        name = data.get("name");
                        break;
                    case QQ:
                    case QZONE:
                        iconurl = data.get("iconurl");
                        name = data.get("screen_name");
                        break;
                    case SINA:
                        iconurl = data.get("iconurl");
                        name = data.get("screen_name");
                        refreshToken = data.get("refreshToken");
                        break;
                    case FACEBOOK:
                        refreshToken = data.get("refreshToken");
                        iconurl = data.get("iconurl");
                        name = data.get("name");
                        break;
                    case TWITTER:
                        token_secret = data.get("access_token_secret");
                        access_token = data.get("access_token");
                        user_id = data.get("usid");
                        iconurl = data.get("iconurl");
                        name = data.get("username");
                        break;
                    default:
                    break;
                }
                LogUtil.d("=======", name + "-" + iconurl);
                // The avatar URL is stored on UserManager before the server login runs, so it is
                // kept even if that login later fails.
                UserManager.getInstance().setAvatarUrl(iconurl);
                // Keys and values are paired by position, so both arrays must keep the same length
                // and order; name is sent twice, under "screen_name" and under "name".
                new ThirdPartyLoginUsecase(getView().getContext())
                        .execute(AppUtils.createParams(
                                new String[]{"KEY_PLATFORM", "KEY_ACCESS_TOKEN", "KEY_REFRESH_TOKEN", "KEY_OPEN_ID", "iconurl", "screen_name", "KEY_TOKEN_SECRET", "KEY_USER_ID", "name"},
                                new Object[]{platform, access_token, refreshToken, openid, iconurl, name, token_secret, user_id, name}));
            }


            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // Only errors reach the view. A cancel leaves the screen unchanged, and because
                // showLoginStart runs only on success, no loading state is left to undo.
                getView().showThirdPartyLoginError(platform);
                LogUtil.d("=======================>",t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });
    }
        public void onThirdPartyLoginResult(int requestCode, int resultCode, Intent data) {
            // Forwards the result to the SDK so the pending auth callback can fire; it uses the
            // field, so onActivityResume must have run.
            mShareAPI.onActivityResult(requestCode, resultCode, data);
        }

    /**
     * Two-step listener: after authorization succeeds, it takes the id from "uid" for SINA or
     * "openid" otherwise, then fetches user info and passes token, id, avatar and name to
     * ThirdPartyLoginUsecase.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(final SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.d(TAG, "==========:" + data.keySet());
            getView().showLoginStart();
            String OPENID="openid";
            if(SHARE_MEDIA.SINA.equals(platform)){
                OPENID="uid";
            }
            final String openid = data.get(OPENID);
            // The activity comes from KaichiApplication because this field-held listener has no
            // activity passed to it.
            final Activity activity = KaichiApplication.getCurrentActivity();

            UMShareAPI.get(activity).getPlatformInfo(activity, platform, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    getView().showLoginStart();
                    String avatar="";
                    String name ="";
                    String access_token ="";
                    String refresh_token ="";
                    access_token = map.get("accessToken");
                    // WEIXIN here reads headimgurl and nickname, whereas getPlatformIfo reads
                    // iconurl and name for the same platform.
                    switch(share_media){
                        case WEIXIN:
                        case WEIXIN_CIRCLE:
                            refresh_token=map.get("refreshToken");
                            avatar = map.get("headimgurl");
                            name= map.get("nickname");
                            break;
                        case QQ:
                        case QZONE:
                        avatar = map.get("iconurl");
                        name = map.get("screen_name");
                            break;
                        case SINA:
                            avatar = map.get("iconurl");
                            name = map.get("screen_name");
                            refresh_token=map.get("refreshToken");
                            break;
                        case FACEBOOK:
                            refresh_token=map.get("refreshToken");
                            avatar = map.get("iconurl");
                            name = map.get("name");
                            break;
                        default:
                            break;
                    }
                    // Only six keys, with no token secret or user id; a TWITTER result falls to
                    // the default branch and goes out with an empty avatar and name.
                    new ThirdPartyLoginUsecase(getView().getContext())
                            .execute(AppUtils.createParams(
                                    new String[]{"KEY_PLATFORM", "KEY_ACCESS_TOKEN","KEY_REFRESH_TOKEN", "KEY_OPEN_ID","iconurl","screen_name"},
                                    new Object[]{share_media, access_token,refresh_token, openid,avatar,name}));
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    getView().showThirdPartyLoginError(share_media);
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    // Here a cancel is reported to the view as an error, unlike in getPlatformIfo.
                    getView().showThirdPartyLoginError(share_media);
                }
            });
        }

        private void getPlatformInfo(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            getView().showThirdPartyLoginError(platform);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };




    /**
     * Every outcome shows a short toast; complete and error also tell the view which platform was
     * affected, while cancel only shows the toast.
     */
    private UMAuthListener umdelAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Toast.makeText(getView().getContext(), "delete Authorize succeed", Toast.LENGTH_SHORT).show();
            getView().showThirdPartyLogoutSuccess(platform);

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getView().getContext(), "delete Authorize fail", Toast.LENGTH_SHORT).show();
            getView().showThirdPartyLogoutError(platform);

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getView().getContext(), "delete Authorize cancel", Toast.LENGTH_SHORT).show();


        }
    };

    @Subscribe
    public void onThirdPartyLoginEvent(MvpBaseEvent<?> event) {
        // Both handlers accept any MvpBaseEvent<?>, so each one sees events from either use case
        // and acts only on the flags it compares against; unmatched flags are ignored.
        if (event.getFlag() == ThirdPartyLoginUsecase.Event.SUCCESS) {
            Intent nextIntent = new Intent(getView().getContext(), MainActivity.class);
            getView().getContext().startActivity(nextIntent);
            getView().showLoginSuccess();
        } else if (event.getFlag() == ThirdPartyLoginUsecase.Event.FAIL) {
            // getData infers its type from the assignment target, so a FAIL event must carry an
            // ErrorWrapper.Error and a NETWORK_ERROR event an IOException, or a ClassCastException
            // is thrown here.
            XLinkErrorUtil.ErrorWrapper.Error error = event.getData();
            getView().showLoginFaild(error.msg, error.code);
        } else if (event.getFlag() == ThirdPartyLoginUsecase.Event.NETWORK_ERROR) {
            IOException data = event.getData();
            AppUtils.resolveGlobalIOException(getView().getContext(), data);
        }
    }


    @Subscribe
    public void onLoginEvent(MvpBaseEvent<?> event) {
        // There is no START branch for social login; that flow shows its loading state from the
        // SDK callback instead.
        if (event.getFlag() == LoginUsecase.Event.START) {
            getView().showLoginStart();
        } else if (event.getFlag() == LoginUsecase.Event.FAIL) {
            XLinkErrorUtil.ErrorWrapper.Error error = event.getData();
            getView().showLoginFaild(error.msg, error.code);
        } else if (event.getFlag() == LoginUsecase.Event.NETWORK_ERROR) {
            IOException data = event.getData();
            AppUtils.resolveGlobalIOException(getView().getContext(), data);
        } else if (event.getFlag() == LoginUsecase.Event.SUCCESS) {
            Intent nextIntent = new Intent(getView().getContext(), MainActivity.class);
            getView().getContext().startActivity(nextIntent);
            getView().showLoginSuccess();
        }
    }

    public class UpdateAvatarEvent {

    }
}
