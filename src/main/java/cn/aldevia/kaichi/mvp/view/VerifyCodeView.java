/*
 * Callbacks for sending a verification code to a phone number, with begin, success and error, plus
 * a resend countdown that is shown per second or reset.
 */
package cn.aldevia.kaichi.mvp.view;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface VerifyCodeView extends MvpBaseView {
    void onSendVerifyCodeBegin(String phoneNumber);
    void onSendVerifyCodeSuccess(String phoneNumber);
    void showSendVerifyCodeErrorIndicator(String errorMsg, int errCode);

    void showVerifyCodeCountDownIndicator(int second);
    void resetVerifyCodeCountdown(int seconds);
}
