/*
 * Shows the current Wi-Fi network name and starts the next device-setup step with the SSID and
 * password the user entered. Both values travel as Intent extras under the WIFI_SSID and
 * WIFI_PASSWORD keys, which the next activity reads.
 */
package cn.aldevia.kaichi.mvp.presenter;

import android.content.Intent;

import cn.aldevia.kaichi.mvp.view.ConnectWifiView;
import cn.aldevia.kaichi.ui.module.device.NewDeviceGuideStepThreeActivity;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;

public class ConnectWifiViewPresenter extends MvpBaseActivityPresenter<ConnectWifiView> {

    private static final String TAG = ConnectWifiViewPresenter.class.getSimpleName();

    public static final String WIFI_SSID = "WIFI_SSID";
    public static final String WIFI_PASSWORD = "WIFI_PASSWORD";

    public ConnectWifiViewPresenter(ConnectWifiView view) {
        super(view);
    }

    @Override
    public void onActivityResume() {
        String ssid = AppUtils.getCurrentWifiSSID(getView().getContext());
        // Strips one quote at each end, so "\"Home\"" becomes "Home"; a name without quotes passes
        // unchanged.
        if (ssid.startsWith("\"")) {
            ssid = ssid.substring(1, ssid.length());
        }
        if (ssid.endsWith("\"")) {
            ssid = ssid.substring(0, ssid.length() - 1);
        }
        getView().showCurrentSSID(ssid);
    }

    public void doConnect(String ssid, String password) {

        // The setup step starts only while the device is on Wi-Fi; otherwise the view is asked to
        // prompt for a Wi-Fi connection.
        if (AppUtils.isConnectedWifi(getView().getContext())) {
            Intent intent = new Intent(getView().getContext(), NewDeviceGuideStepThreeActivity.class);
            intent.putExtra(WIFI_SSID, ssid);
            intent.putExtra(WIFI_PASSWORD, password);
            getView().getContext().startActivity(intent);
        } else {
            getView().showShouldConnectWifi();
        }
    }

}
