/*
 * Callbacks for verifying a phone to recover a password: start with the phone, success with a
 * code, or an error.
 */
package cn.aldevia.kaichi.mvp.view;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface FindPasswordPhoneView extends MvpBaseView {
    void showStartVerifying(String phone);
    void showSuccessVerifying(String code);
    void showErrorVerifying(String errorMsg, int errorCode);
}
