/*
 * Callbacks for registration: error with a message and code, success, and the start and completion
 * of sending an activation code.
 */
package cn.aldevia.kaichi.mvp.view;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface RegisterView extends MvpBaseView {


    void showRegisterErrorIndicator(String errorMsg, int errCode);
    void showRegisterSuccessIndicator();

    void showSendActivativeCodeIndicator();

    void showStartSendActivativeCodeIndicator();
}
