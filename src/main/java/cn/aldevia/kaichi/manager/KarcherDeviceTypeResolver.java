/*
 * Turns loaded devices whose device type is 1152 into AirFilterDevice instances by constructing
 * one from the device, unless it already is one. Devices of every other type are returned
 * unchanged.
 */
package cn.aldevia.kaichi.manager;

import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.model.Device;

public class KarcherDeviceTypeResolver implements DeviceManager.DeviceTypeResolver {
    @Override
    public Device resolveDeviceType(Device device) {
        switch (device.getDeviceType()) {
            // air filter device type
            case 1152:
                if (!(device instanceof AirFilterDevice)) {
                    device = new AirFilterDevice(device);
                }
                break;
            default:
                break;
        }
        return device;
    }
}
