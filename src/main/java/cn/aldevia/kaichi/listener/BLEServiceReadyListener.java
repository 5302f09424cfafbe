/*
 * Listener type with Void status and result, used purely as a signal.
 */
package cn.aldevia.kaichi.listener;

public interface BLEServiceReadyListener extends BaseListener<Void, Void> {
}
