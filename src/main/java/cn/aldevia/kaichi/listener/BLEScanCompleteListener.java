/*
 * Listener type with Void status and result, so it only signals an event.
 */
package cn.aldevia.kaichi.listener;

public interface BLEScanCompleteListener extends BaseListener<Void, Void> {
}
