/*
 * Callbacks for saving user info: start, success, or error with a message.
 */
package cn.aldevia.kaichi.mvp.view;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface PersonalInfoSettingsView extends MvpBaseView {
    void showStartSavingUserInfo();
    void showSuccessSavingUserInfo();
    void showErrorSavingUserInfo(String errMsg);
}
