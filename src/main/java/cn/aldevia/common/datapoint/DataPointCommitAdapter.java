/*
 * Gives DataPointCommitListener a default error path that routes each listed error code to the
 * handler named for it, so a subclass only has to implement the success callback.
 */
package cn.aldevia.common.datapoint;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.bean.DataPoint;

import java.util.Collection;

public abstract class DataPointCommitAdapter implements DataPointCommitListener {

    /**
     * A subclass that overrides this method bypasses all of the routing below.
     */
    @Override
    public void onCommitDataPointError(XDevice xDevice, int code, int seq) {
        // Codes not listed fall out of the switch with no call. For example, the -11 that
        // DataPointManager reports for a device with no observer goes to onInvaildPoint, while a
        // code such as 2 reaches no handler.
        switch (code) {
            case -100:
                onTimeOut(xDevice, seq);
                break;
            case -11:
                onInvaildPoint(xDevice, seq);
                break;
            case -6:
                onNoDevice(xDevice, seq);
                break;
            case -3:
                onErrorDevice(xDevice, seq);
                break;
            case -2:
                onNoHandShake(xDevice, seq);
                break;
            case 10:
                onServerCodeServerDeviceOffline(xDevice, seq);
                break;
            case 5:
                onServerCodeServerUnauthorized(xDevice, seq);
                break;
            case 4:
                onServerCodeServerError(xDevice, seq);
                break;
            case 3:
                onServerCodeUnavailableId(xDevice, seq);
                break;
            case 1:
                onServerCodeInvaildParam(xDevice, seq);
                break;
        }
    }

    private void onTimeOut(XDevice xDevice, int seq) {

    }

    private void onInvaildPoint(XDevice xDevice, int seq) {

    }

    private void onNoDevice(XDevice xDevice, int seq) {

    }

    private void onErrorDevice(XDevice xDevice, int seq) {

    }

    private void onNoHandShake(XDevice xDevice, int seq) {

    }

    private void onServerCodeServerDeviceOffline(XDevice xDevice, int seq) {

    }

    private void onServerCodeServerUnauthorized(XDevice xDevice, int seq) {

    }

    private void onServerCodeServerError(XDevice xDevice, int seq) {

    }

    private void onServerCodeUnavailableId(XDevice xDevice, int seq) {

    }

    private void onServerCodeInvaildParam(XDevice xDevice, int seq) {

    }

    /**
     * Re-declared abstract so that the adapter stays abstract and every concrete subclass must
     * supply the success handling.
     */
    @Override
    public abstract void onCommitDataPointSuccess(XDevice xDevice, Collection<DataPoint> dataPoints, int seq);
}
