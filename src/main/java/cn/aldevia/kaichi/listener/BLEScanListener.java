/*
 * Listener type whose callback gets a BluetoothDevice and a byte array.
 */
package cn.aldevia.kaichi.listener;

import android.bluetooth.BluetoothDevice;

public interface BLEScanListener extends BaseListener<BluetoothDevice, byte[]>{
}
