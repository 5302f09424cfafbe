/*
 * When a user is logged in, sends the app's locale, the phone manufacturer and the fixed OS name
 * "android" to the API service under that user's id. The response and any IO or API error are only
 * logged. execute returns null in every case and does nothing when no user is logged in.
 */
package cn.aldevia.kaichi.mvp.usecase;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.manager.UserManager;

import com.legendmohe.rappid.mvp.ObservableMvpBaseUsecase;
import com.legendmohe.rappid.util.LogUtil;

import java.io.IOException;

public class UploadAppInfoUsecase extends ObservableMvpBaseUsecase<Void, Context> {
    private static final String TAG = "UploadAppInfoUsecase";

    public UploadAppInfoUsecase(Context... params) {
        super(params);
    }

    @Override
    public Void execute(Context... params) {
        // The request is keyed by the logged-in user's uid, so it is skipped when there is no
        // login.
        if (UserManager.getInstance().isLogin()) {
            // Only the first Context is read. Calling with none throws an
            // ArrayIndexOutOfBoundsException, but only once a user is logged in.
            Resources resources = params[0].getResources();
            Configuration config = resources.getConfiguration();
            XLinkApiService.UploadAppInfoRequest request = new XLinkApiService.UploadAppInfoRequest();
            // The locale's toString gives forms such as "en_US" for English in the United States.
            request.language = config.locale.toString();
            request.machine_type = Build.MANUFACTURER;
            request.operate_system = "android";
            XLinkApiManager.getInstance().getApiService().uploadAppInfoObservable(UserManager.getInstance().getUid(), request)
                    .subscribe(new XLinkApiSubscriber<Void>() {
                        @Override
                        protected void onIOError(IOException e) {
                            LogUtil.d(TAG, "onIOError() called with: " + "e = [" + e + "]");
                        }

                        @Override
                        public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                            LogUtil.d(TAG, "onApiError() called with: " + "error = [" + error + "]");
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            LogUtil.d(TAG, "onNext() called with: " + "aVoid = [" + aVoid + "]");
                        }
                    });
        }
        return null;
    }
}
