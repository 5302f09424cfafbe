/*
 * Listener type whose callback gets a String status and a Boolean result.
 */
package cn.aldevia.kaichi.listener;

public interface BLEDeviceConnectListener extends BaseListener<String, Boolean> {
}
