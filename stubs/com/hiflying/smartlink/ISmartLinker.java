package com.hiflying.smartlink;

import android.content.Context;

/**
 * Stand-in for the SmartLink SDK's Wi-Fi set-up contract: sends the network name and password to
 * a purifier waiting for set-up and reports the ones that joined.
 */
public interface ISmartLinker {
    void setTimeoutPeriod(int timeoutMillis);

    void setOnSmartLinkListener(OnSmartLinkListener listener);

    void start(Context context, String password, String ssid) throws Exception;

    void stop();
}
