/*
 * Checks the server for a newer app version and downloads its package through the system
 * DownloadManager. checkLatestVersion asks for the latest version of this app, compares it with
 * the built-in current version string and tells the view whether an update exists. It also keeps
 * the response, because startDownloadNewVersion needs its package URL and version. The id of the
 * enqueued download is kept so stopDownloadNewVersion can cancel it.
 */
package cn.aldevia.kaichi.mvp.presenter;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkAuthService;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.mvp.view.VersionInfoView;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.util.RxUtil;

import java.io.IOException;

public class VersionInfoViewPresenter extends MvpBaseActivityPresenter<VersionInfoView> {
    /**
     * Holds the last version response. It is null until a check succeeds, and
     * startDownloadNewVersion does nothing while it is null.
     */
    private XLinkAuthService.AppVersionResponse mAppVersionResponse;
    /**
     * -1 means this presenter has no download enqueued.
     */
    private long mDownloadRef = -1L;

    public VersionInfoViewPresenter(VersionInfoView view) {
        super(view);
    }

    public void checkLatestVersion() {
        getView().showStartCheckingNewVersion();

        String appId = "YOUR_XLINK_APP_ID";
        XLinkApiManager.getInstance()
                .getAuthService()
                .requestAppVersionObservable(appId, Config.COMPANY_ID)
                .compose(RxUtil.<XLinkAuthService.AppVersionResponse>applySchedulers())
                .subscribe(new XLinkApiSubscriber<XLinkAuthService.AppVersionResponse>() {
                    @Override
                    protected void onIOError(IOException e) {
                        AppUtils.resolveGlobalIOException(getView().getContext(), e);
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        // This not-found error is shown as no update rather than as a failure.
                        if (error.code == 4041020) { //4041020 没有找到相应的版本信息
                            getView().showNoNewVersion();
                        } else {
                            getView().showCheckLatestVersionError(error.msg, error.code);
                        }
                    }

                    @Override
                    public void onNext(XLinkAuthService.AppVersionResponse appVersionResponse) {
                        mAppVersionResponse = appVersionResponse;
                        // An empty version counts as no update. For example, compare server
                        // version Full.1.0.1.5 with Full.1.0.0.28454. Full and the next two
                        // numbers match, then 0 < 1 gives a negative result, so the download offer
                        // is shown.
                        if (!TextUtils.isEmpty(appVersionResponse.version)
                                && compareAppVersion("Full.1.0.0.28454", appVersionResponse.version) < 0) {
                            getView().showDownloadNewVersion(appVersionResponse.version);
                        } else {
                            getView().showNoNewVersion();
                        }
                    }
                });
    }

    /**
     * Returns a negative value when newVersion is newer, zero when the two are equal, and a
     * positive value when it is older. A part is compared as a number only when both sides are all
     * digits; otherwise it is compared as text, ignoring case. If all shared parts match, the
     * version with more parts is newer. For example, Full.1.0.0.28454.1 beats Full.1.0.0.28454
     * because 5 - 6 = -1.
     */
    private int compareAppVersion(String oldVersion, String newVersion) {
        // part by part, numbers as numbers: build 100000 is newer than 28454
        String[] olds = oldVersion.split("\\."), news = newVersion.split("\\.");
        for (int i = 0; i < Math.min(olds.length, news.length); i++) {
            int result = olds[i].matches("\\d+") && news[i].matches("\\d+")
                    ? Long.compare(Long.parseLong(olds[i]), Long.parseLong(news[i])) : olds[i].compareToIgnoreCase(news[i]);
            if (result != 0) {
                return result;
            }
        }
        return olds.length - news.length;
    }

    public void startDownloadNewVersion() {
        if (mAppVersionResponse == null
                || TextUtils.isEmpty(mAppVersionResponse.url)) {
            return;
        }
        // The view is told before the system download manager takes over.
        getView().showStartDownloadingNewVersion();
        DownloadManager.Request request;
        DownloadManager downloadManager = (DownloadManager) getView().getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(mAppVersionResponse.url);
        request = new DownloadManager.Request(downloadUri);
        request.allowScanningByMediaScanner();
        // The notification is shown during the download and kept after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saved in the app's own external-files Downloads folder, named with a fixed prefix, the
        // server version and .apk.
        request.setDestinationInExternalFilesDir(getView().getContext(), Environment.DIRECTORY_DOWNLOADS,
                "kaercher_" + mAppVersionResponse.version + ".apk");
        // The id returned by enqueue is the only handle for cancelling the download later.
        mDownloadRef = downloadManager.enqueue(request);
    }

    public void stopDownloadNewVersion() {
        if (mDownloadRef != -1L) {
            DownloadManager downloadManager = (DownloadManager) getView().getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            // remove cancels the download and deletes any partly downloaded file. Resetting the id
            // makes a second call a no-op.
            downloadManager.remove(mDownloadRef);
            mDownloadRef = -1L;
        }
    }

}
