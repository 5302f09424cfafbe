/*
 * Callbacks for binding an email: start and success carry the address, and failure carries an
 * error code and message.
 */
package cn.aldevia.kaichi.mvp.view;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface BindEmailView extends MvpBaseView {
    void showStartBindingEmail(String email);
    void showSuccessBindingEmail(String email);
    void showErrorBindingEmail(int errorCode, String message);
}
