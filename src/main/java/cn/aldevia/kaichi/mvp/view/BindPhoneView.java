/*
 * Callbacks reporting progress of binding a phone number: start, success, or error with a message
 * and code, each carrying the number.
 */
package cn.aldevia.kaichi.mvp.view;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface BindPhoneView extends MvpBaseView {
    void showStartBindIndicator(String Phone);
    void showBindErrorIndicator(String Phone, String message, int errorCode);
    void showBindSuccessIndicator(String Phone);
}
