/*
 * Callbacks for sending a password recovery email: start and success carry the address, and errors
 * carry a message and code.
 */
package cn.aldevia.kaichi.mvp.view;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface FindPasswordEmailView extends MvpBaseView {
    void showErrorSendingEmail(String message, int errorCode);
    void showStartSendingEmail(String email);
    void showSuccessSendingEmail(String email);
}
