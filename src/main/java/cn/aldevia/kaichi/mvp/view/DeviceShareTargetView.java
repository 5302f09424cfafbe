/*
 * Callbacks for sharing a device with a target user: start, success, or failure with an error
 * message.
 */
package cn.aldevia.kaichi.mvp.view;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface DeviceShareTargetView extends MvpBaseView {
    void showStartSharing();
    void showSuccessSharing();
    void showErrorSharing(String errorMsg);
}
