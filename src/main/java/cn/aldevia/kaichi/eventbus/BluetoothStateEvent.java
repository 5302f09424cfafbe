package cn.aldevia.kaichi.eventbus;

/**
 * Posted when the Bluetooth adapter changes state; the state is a BluetoothAdapter.STATE_* value.
 */
public class BluetoothStateEvent {
    private int mBluetoothState;

    /**
     * The raw int is stored, so values outside the STATE_* set pass through unchanged.
     */
    public BluetoothStateEvent(int bluetoothState) {
        mBluetoothState = bluetoothState;
    }

    public int getBluetoothState() {
        return mBluetoothState;
    }
}
