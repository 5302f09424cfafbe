/*
 * Callbacks for a password change request: when it starts, when it succeeds, and when it fails
 * with a message and code.
 */
package cn.aldevia.kaichi.mvp.view;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface ChangePasswordView extends MvpBaseView {
    void onStartChangePassowrd();
    void onSuccessChangePassword();
    void onErrorChangePassword(String message, int errorCode);
}
