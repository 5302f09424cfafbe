/*
 * Drives a personal-info fragment: it saves the purchase channel as a user property, opens a bind
 * activity for five social platforms and reads its result, and unbinds platforms through
 * UnbindThirdPartyUsecase. Bind outcomes come back when the fragment forwards its activity result
 * to onThirdPartyBindResult. Unbind outcomes arrive as events on the UI bus, so the presenter must
 * stay registered between view creation and destruction to see them. Both paths update the bind
 * flags in UserManager before telling the view. The platform being unbound is kept in one field so
 * the later event knows which flag to clear.
 */
package cn.aldevia.kaichi.mvp.presenter;

import android.content.Intent;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.mvp.usecase.UnbindThirdPartyUsecase;
import cn.aldevia.kaichi.mvp.view.PersonalInfoView;
import cn.aldevia.kaichi.ui.module.personal.BindThirdPartyActivity;
import cn.aldevia.kaichi.util.AppUtils;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.mvp.MvpBaseFragmentPresenter;
import com.legendmohe.rappid.ui.BaseFragment;
import com.legendmohe.rappid.util.PrefUtil;
import com.legendmohe.rappid.util.RxUtil;
import com.squareup.otto.Subscribe;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PersonalInfoPresenter extends MvpBaseFragmentPresenter<PersonalInfoView> {
    /**
     * Request code passed to startActivityForResult; onThirdPartyBindResult ignores any result
     * with a different code, so the fragment can forward all of its activity results here.
     */
    public static final int REQUEST_CODE_BIND_THIRD_PARTY = 1000;
    /**
     * Platform of the latest unbind request, set just before the use case runs and read when its
     * SUCCESS event arrives; each doUnbind call overwrites it.
     */
    private SHARE_MEDIA mPendingShareMedia;

    public PersonalInfoPresenter(PersonalInfoView view) {
        super(view);
    }

    @Override
    public void onFragmentCreateView() {
        super.onFragmentCreateView();
        // Registering here lets onMvpBaseEvent receive the unbind use case's events; the matching
        // unregister in onFragmentDestoryView stops delivery once the view is gone.
        BusProvider.getUIBusInstance().register(this);
    }

    @Override
    public void onFragmentDestoryView() {
        super.onFragmentDestoryView();
        BusProvider.getUIBusInstance().unregister(this);
    }

    /**
     * Shows progress, then sends the channel under the property key "purchase" for the current
     * uid. Only after the server accepts it is the value cached in preferences and success shown,
     * so a failed call leaves the stored channel unchanged. IO failures go to the app-wide
     * handler, and API errors go to the view with the server message.
     */
    public void doSavePurchasingChannel(String purchasingChannel) {
        getView().showStartSavingPurchasingChannel(purchasingChannel);

        Map<String, String> properties = new HashMap<>();
        properties.put("purchase", purchasingChannel);
        XLinkApiManager.getInstance().getApiService()
                .requestSetUserPropertiesObservable(UserManager.getInstance().getUid(), properties)
                .compose(RxUtil.<Void>applySchedulers())
                .subscribe(new XLinkApiSubscriber<Void>() {
                    @Override
                    public void onNext(Void aVoid) {
                        PrefUtil.setStringValue(getView().getContext(),
                                "PREF_KEY_USER_PURCHASE_CHANNEL",
                                purchasingChannel);
                        getView().showSuccessSavingPurchasingChannel(purchasingChannel);
                    }

                    @Override
                    protected void onIOError(IOException e) {
                        AppUtils.resolveGlobalIOException(getView().getContext(), e);
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        getView().showFailSavingPurchasingChannel(purchasingChannel, error.msg);
                    }
                });
    }

    /**
     * Each bind method tells the view that a bind started and opens the bind activity for its
     * platform; the outcome comes later through onThirdPartyBindResult.
     */
    public void doFaceBookBind(BaseFragment fragment) {
        getView().showBindStart(SHARE_MEDIA.FACEBOOK);
        startBindActivity(fragment, SHARE_MEDIA.FACEBOOK);
    }

    public void doTwitterBind(BaseFragment fragment) {
        getView().showBindStart(SHARE_MEDIA.TWITTER);
        startBindActivity(fragment, SHARE_MEDIA.TWITTER);
    }

    public void doWeiboBind(BaseFragment fragment) {
        getView().showBindStart(SHARE_MEDIA.SINA);
        startBindActivity(fragment, SHARE_MEDIA.SINA);
    }

    public void doWeixinBind(BaseFragment fragment) {
        getView().showBindStart(SHARE_MEDIA.WEIXIN);
        startBindActivity(fragment, SHARE_MEDIA.WEIXIN);
    }

    public void doQQBind(BaseFragment fragment) {
        getView().showBindStart(SHARE_MEDIA.QQ);
        startBindActivity(fragment, SHARE_MEDIA.QQ);
    }

    /**
     * The platform is read back from the "EXTRA_DATA" extra, so a missing intent or extra gives an
     * error with no platform and code -1. Result 100 sets that platform's bind flag and reports
     * success, and 102 reports a cancel. Result 101 reports an error with the "EXTRA_ERROR" code,
     * or -1 when that extra is absent. Any other result code makes no view call.
     */
    public void onThirdPartyBindResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_BIND_THIRD_PARTY) {
            if (data == null || !data.hasExtra("EXTRA_DATA")) {
                getView().showThirdPartyBindError(null, -1);
            } else {
                SHARE_MEDIA platform = (SHARE_MEDIA) data.getSerializableExtra("EXTRA_DATA");
                if (resultCode == 100) {
                    // Only the five platforms offered here set a flag; any other value skips the
                    // switch but still reports success.
                    switch (platform) {
                        case FACEBOOK:
                            UserManager.getInstance().setBindFaceBook(true);
                            break;
                        case TWITTER:
                            UserManager.getInstance().setBindTwitter(true);
                            break;
                        case SINA:
                            UserManager.getInstance().setBindWeibo(true);
                            break;
                        case WEIXIN:
                            UserManager.getInstance().setBindWeixin(true);
                            break;
                        case QQ:
                            UserManager.getInstance().setBindQQ(true);
                            break;
                    }
                    getView().showThirdPartyBindSuccess(platform);

                } else if (resultCode == 102) {
                    getView().showThirdPartyBindCancel(platform);

                } else if (resultCode == 101) {
                    if (data.hasExtra("EXTRA_ERROR")) {
                        getView().showThirdPartyBindError(platform, data.getIntExtra("EXTRA_ERROR", -1));
                    } else {
                        getView().showThirdPartyBindError(platform, -1);
                    }
                }
            }
        }
    }
    /**
     * Puts the platform into "EXTRA_DATA" and starts the activity from the fragment, so the result
     * returns to that fragment with REQUEST_CODE_BIND_THIRD_PARTY.
     */
    private void startBindActivity(BaseFragment fragment, SHARE_MEDIA platform) {
        Intent intent = new Intent(fragment.getContext(), BindThirdPartyActivity.class);
        intent.putExtra("EXTRA_DATA", platform);
        fragment.startActivityForResult(intent, REQUEST_CODE_BIND_THIRD_PARTY);
    }

    /**
     * Each unbind method records the platform first, then runs the use case with that platform's
     * source string; onMvpBaseEvent later relies on the recorded value to pick the flag to clear.
     */
    public void doUnbindFaceBook() {
        mPendingShareMedia = SHARE_MEDIA.FACEBOOK;
        new UnbindThirdPartyUsecase().execute(getSourceFromShareMedia(SHARE_MEDIA.FACEBOOK));
    }

    public void doUnbindTwitter() {
        mPendingShareMedia = SHARE_MEDIA.TWITTER;
        new UnbindThirdPartyUsecase().execute(getSourceFromShareMedia(SHARE_MEDIA.TWITTER));
    }

    public void doUnbindWeibo() {
        mPendingShareMedia = SHARE_MEDIA.SINA;
        new UnbindThirdPartyUsecase().execute(getSourceFromShareMedia(SHARE_MEDIA.SINA));
    }

    public void doUnbindWeixin() {
        mPendingShareMedia = SHARE_MEDIA.WEIXIN;
        new UnbindThirdPartyUsecase().execute(getSourceFromShareMedia(SHARE_MEDIA.WEIXIN));
    }

    public void doUnbindQQ() {
        mPendingShareMedia = SHARE_MEDIA.QQ;
        new UnbindThirdPartyUsecase().execute(getSourceFromShareMedia(SHARE_MEDIA.QQ));
    }

    /**
     * Translates a platform into the source string sent by the unbind call: for example, WEIXIN
     * gives "4" and QQ gives "5", while any platform not listed falls back to "2".
     */
    private String getSourceFromShareMedia(SHARE_MEDIA shareMedia) {
        String source = "2";
        if (shareMedia == SHARE_MEDIA.SINA) {
            source = "6";
        } else if (shareMedia == SHARE_MEDIA.WEIXIN) {
            source = "4";
        } else if (shareMedia == SHARE_MEDIA.QQ) {
            source = "5";
        } else if (shareMedia == SHARE_MEDIA.FACEBOOK) {
            source = "7";
        } else if (shareMedia == SHARE_MEDIA.TWITTER) {
            source = "8";
        }
        return source;
    }

    /**
     * Receives every MvpBaseEvent posted on the UI bus while registered and reacts only to the
     * three unbind flags. SUCCESS clears the bind flag of mPendingShareMedia. FAIL carries an API
     * error whose message and code go to the view. NETWORK_ERROR carries an IOException, which
     * goes to the app-wide handler.
     */
    @Subscribe
    public void onMvpBaseEvent(MvpBaseEvent mse) {
        if (mse.getFlag() == UnbindThirdPartyUsecase.Event.SUCCESS) {
            if (mPendingShareMedia == SHARE_MEDIA.SINA) {
                UserManager.getInstance().setBindWeibo(false);
            } else if (mPendingShareMedia == SHARE_MEDIA.WEIXIN) {
                UserManager.getInstance().setBindWeixin(false);
            } else if (mPendingShareMedia == SHARE_MEDIA.QQ) {
                UserManager.getInstance().setBindQQ(false);
            } else if (mPendingShareMedia == SHARE_MEDIA.FACEBOOK) {
                UserManager.getInstance().setBindFaceBook(false);
            } else if (mPendingShareMedia == SHARE_MEDIA.TWITTER) {
                UserManager.getInstance().setBindTwitter(false);
            }
            getView().showUnbindThirdPartySuccess();
        } else if (mse.getFlag() == UnbindThirdPartyUsecase.Event.FAIL) {
            XLinkErrorUtil.ErrorWrapper.Error error = (XLinkErrorUtil.ErrorWrapper.Error) mse.getData();
            getView().showUnbindThirdPartyFail(error.msg, error.code);
        } else if (mse.getFlag() == UnbindThirdPartyUsecase.Event.NETWORK_ERROR) {
            IOException e = (IOException) mse.getData();
            AppUtils.resolveGlobalIOException(getView().getContext(), e);
        }
    }
}
