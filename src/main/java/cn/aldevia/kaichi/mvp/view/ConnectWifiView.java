/*
 * Callbacks that show the phone's current Wi-Fi SSID or ask the user to connect to Wi-Fi.
 */
package cn.aldevia.kaichi.mvp.view;

import com.legendmohe.rappid.mvp.MvpBaseView;

public interface ConnectWifiView extends MvpBaseView {
    void showCurrentSSID(String ssid);
    void showShouldConnectWifi();
}
