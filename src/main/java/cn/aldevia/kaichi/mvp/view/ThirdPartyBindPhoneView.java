/*
 * Callbacks for binding a phone to a third-party account: an error with code and message, or
 * success.
 */
package cn.aldevia.kaichi.mvp.view;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface ThirdPartyBindPhoneView extends MvpBaseView {
    void showBindErrorIndicator(int errorCode, String message);
    void showBindSuccessIndicator(String phone);
}
