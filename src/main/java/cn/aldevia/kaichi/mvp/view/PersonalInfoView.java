/*
 * Callbacks for the personal info screen. They cover binding a third-party account per SHARE_MEDIA
 * platform with start, success, cancel or error, unbinding success or failure, and saving the
 * purchasing channel, where each outcome carries the channel text.
 */
package cn.aldevia.kaichi.mvp.view;

import com.legendmohe.rappid.mvp.MvpBaseView;
import com.umeng.socialize.bean.SHARE_MEDIA;

public interface PersonalInfoView extends MvpBaseView {
    void showBindStart(SHARE_MEDIA platform);

    void showThirdPartyBindSuccess(SHARE_MEDIA platform);

    void showThirdPartyBindCancel(SHARE_MEDIA platform);

    void showThirdPartyBindError(SHARE_MEDIA platform, int errorCode);

    void showUnbindThirdPartySuccess();

    void showUnbindThirdPartyFail(String error, int errorCode);

    void showStartSavingPurchasingChannel(String channelInfo);

    void showFailSavingPurchasingChannel(String channelInfo, String errorMsg);

    void showSuccessSavingPurchasingChannel(String channelInfo);
}
