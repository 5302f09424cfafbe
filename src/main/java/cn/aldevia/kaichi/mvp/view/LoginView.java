/*
 * Contract for the login screen. It covers account login start, success and failure, third-party
 * login and logout results per SHARE_MEDIA platform, whether to log in automatically, and
 * prefilling the previous account.
 */
package cn.aldevia.kaichi.mvp.view;

import com.legendmohe.rappid.mvp.MvpBaseView;
import com.umeng.socialize.bean.SHARE_MEDIA;

public interface LoginView extends MvpBaseView {
    void showLoginStart();

    void showLoginSuccess();

    void showLoginFaild(String reason, int errorCode);

    boolean shouldDoAutoLogin();

    void loadPreviousAccount(String account);

    void showThirdPartyLoginSuccess(SHARE_MEDIA platform);

    void showThirdPartyLoginError(SHARE_MEDIA platform);

    void showThirdPartyLogoutSuccess(SHARE_MEDIA platform);

    void showThirdPartyLogoutError(SHARE_MEDIA platform);

    /**
     * The two kinds of account identifier, phone number and email.
     */
    enum RegisterType {
        PHONE_NUMBER,
        EMAIL
    }
}
