/*
 * Routes each parsed device response to a handler that subclasses implement. resolve casts the
 * command to KaercherCmd, looks up the app's Device for the sending XDevice, and either reports a
 * response from an unknown device or switches on the command type to one of six per-type handlers.
 */
package cn.aldevia.kaichi.protocol;

import cn.aldevia.common.protocol.Cmd;
import cn.aldevia.common.protocol.ResponseResolver;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.Device;

import io.xlink.wifi.sdk.XDevice;

import static cn.aldevia.kaichi.protocol.CmdConstant.CmdType.*;

public abstract class BaseResponseResolver implements ResponseResolver {

    private static final String TAG = "BaseResponseResolver";

    @Override
    public void resolve(XDevice XDevice, Cmd cmd) {
        // The cast throws ClassCastException for any other Cmd implementation, so only KaercherCmd
        // instances may be passed in.
        KaercherCmd kaercherCmd = (KaercherCmd) cmd;
        // The type comes from the low seven bits of the cmd field's high byte, with the direction
        // bit already removed.
        byte cmdId = kaercherCmd.getCmdType();

        Device device = DeviceManager.getInstance().getDevice(XDevice);
        if (device == null) {
            handleMissingDeviceResponse(cmd);
        } else {
            switch (cmdId) {
                case D_CMD_TYPE_REQUEST_ATTR:
                    this.handleRequestAttrResponse(device, cmd);
                    break;
                case D_CMD_TYPE_REPORT_STATE:
                    this.handleReportStateResponse(device, cmd);
                    break;
                case D_CMD_TYPE_CONTROL:
                    this.handleControlResponse(device, cmd);
                    break;
                case D_CMD_TYPE_SYNC_TIME:
                    this.handleSyncTimeResponse(device, cmd);
                    break;
                case D_CMD_TYPE_GET_TIMER:
                    this.handleGetTimerResponse(device, cmd);
                    break;
                case D_CMD_TYPE_CREATE_TIMER:
                    this.handleCreateTimerResponse(device, cmd);
                    break;
                // Device-initiated sync-time requests, update and delete timer types, and any
                // unknown type land here and produce no callback.
                default:
                    break;
            }
        }
    }

    protected abstract void handleMissingDeviceResponse(Cmd cmd);

    protected abstract void handleRequestAttrResponse(Device device, Cmd cmd);

    protected abstract void handleReportStateResponse(Device device, Cmd cmd);

    protected abstract void handleControlResponse(Device device, Cmd cmd);

    protected abstract void handleSyncTimeResponse(Device device, Cmd cmd);

    protected abstract void handleGetTimerResponse(Device device, Cmd cmd);

    protected abstract void handleCreateTimerResponse(Device device, Cmd cmd);
}
