/*
 * Listener type whose callback gets a CapDevice status and a Boolean result.
 */
package cn.aldevia.kaichi.listener;

import cn.aldevia.kaichi.model.CapDevice;

public interface BLEDeviceStatusChangeListener extends BaseListener<CapDevice, Boolean> {
}
