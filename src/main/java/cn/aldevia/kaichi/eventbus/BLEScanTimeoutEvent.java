package cn.aldevia.kaichi.eventbus;

/**
 * Posted when a timed BLE scan ends.
 */
public class BLEScanTimeoutEvent {
}
