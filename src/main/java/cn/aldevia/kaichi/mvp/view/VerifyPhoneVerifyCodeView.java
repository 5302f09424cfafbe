/*
 * Adds checking the entered code to VerifyCodeView. Success returns both the phone number and the
 * verified code.
 */
package cn.aldevia.kaichi.mvp.view;

public interface VerifyPhoneVerifyCodeView extends VerifyCodeView {
    void showStartVerifyingVerifyCode();
    void showSuccessVerifyingVerifyCode(String phoneNumber, String code);
    void showErrorVerifyingVerifyCode(String message, int errorCode);
}
