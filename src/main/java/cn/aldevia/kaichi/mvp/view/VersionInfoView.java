/*
 * Callbacks for checking the app version: check start, error, no update, an available update with
 * its release note, and the start of the download.
 */
package cn.aldevia.kaichi.mvp.view;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface VersionInfoView extends MvpBaseView {
    void showStartCheckingNewVersion();
    void showCheckLatestVersionError(String errorMsg, int errCode);
    void showNoNewVersion();
    void showDownloadNewVersion(String releaseNote);
    void showStartDownloadingNewVersion();
}
