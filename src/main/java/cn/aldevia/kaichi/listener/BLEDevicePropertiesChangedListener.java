/*
 * Listener type whose BaseListener callback carries no data, both arguments being Void.
 */
package cn.aldevia.kaichi.listener;

public interface BLEDevicePropertiesChangedListener extends BaseListener<Void, Void> {
}
