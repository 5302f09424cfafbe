package cn.aldevia.kaichi.ui.module.personal;

import android.content.Intent;
import android.os.Bundle;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.manager.UserManager;

import com.legendmohe.rappid.ui.BaseActivity;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.RxUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.Map;

import rx.Observable;

/**
 * Binds the platform "EXTRA_DATA" (SHARE_MEDIA) to the signed-in account: the platform's sign-in
 * (as on the login screen), then the server bind. Result 100 bound, 101 failed ("EXTRA_ERROR" the
 * server code, if any), 102 cancelled; "EXTRA_DATA" carries the platform back. No layout: only the
 * loading dialog shows.
 */
public class BindThirdPartyActivity extends BaseActivity {
    private static final String TAG = "BindThirdPartyActivity";
    public static final int RESULT_BIND_SUCCESS = 100;
    public static final int RESULT_BIND_ERROR = 101;
    public static final int RESULT_BIND_CANCEL = 102;

    private SHARE_MEDIA mPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlatform = (SHARE_MEDIA) getIntent().getSerializableExtra("EXTRA_DATA");
        showLoadingDialog();
        UMShareAPI.get(this).getPlatformInfo(this, mPlatform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                requestBind(data);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                LogUtil.e(TAG, "auth error " + platform + " " + t);
                finishWithResult(RESULT_BIND_ERROR, null);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                finishWithResult(RESULT_BIND_CANCEL, null);
            }
        });
    }

    private void requestBind(Map<String, String> data) {
        XLinkApiService.BindThirdPartyRequest request = new XLinkApiService.BindThirdPartyRequest();
        request.source = sourceOf(mPlatform);
        // key names as read on the login screen (LoginViewPresenter.getPlatformIfo)
        if (mPlatform == SHARE_MEDIA.TWITTER) {
            request.access_token = data.get("access_token");
            request.open_id = data.get("usid");
        } else {
            request.access_token = data.get("accessToken");
            request.open_id = data.get(mPlatform == SHARE_MEDIA.WEIXIN ? "openid" : "uid");
        }
        XLinkApiService apiService = XLinkApiManager.getInstance().getApiService();
        int uid = UserManager.getInstance().getUid();
        // Facebook and Twitter accounts are bound through the foreign endpoint
        Observable<Void> bindObservable = mPlatform == SHARE_MEDIA.FACEBOOK || mPlatform == SHARE_MEDIA.TWITTER
                ? apiService.requestBindThirdPartyForeignObservable(uid, request)
                : apiService.requestBindThirdPartyObservable(uid, request);
        bindObservable.compose(RxUtil.<Void>applySchedulers())
                .subscribe(new XLinkApiSubscriber<Void>() {
                    @Override
                    public void onNext(Void aVoid) {
                        finishWithResult(RESULT_BIND_SUCCESS, null);
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        finishWithResult(RESULT_BIND_ERROR, error.code);
                    }

                    @Override
                    protected void onIOError(IOException e) {
                        finishWithResult(RESULT_BIND_ERROR, null);
                    }
                });
    }

    /**
     * Same source ids as PersonalInfoPresenter uses to unbind.
     */
    private static String sourceOf(SHARE_MEDIA platform) {
        switch (platform) {
            case SINA:
                return "6";
            case WEIXIN:
                return "4";
            case QQ:
                return "5";
            case FACEBOOK:
                return "7";
            case TWITTER:
                return "8";
            default:
                return "2";
        }
    }

    private void finishWithResult(int resultCode, Integer errorCode) {
        dismissLoadingDialog();
        Intent data = new Intent();
        data.putExtra("EXTRA_DATA", mPlatform);
        if (errorCode != null) {
            data.putExtra("EXTRA_ERROR", errorCode.intValue());
        }
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
