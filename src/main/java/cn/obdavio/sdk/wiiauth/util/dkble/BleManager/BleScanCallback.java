/*
 * Receives each device the scanner reports; subclasses override onDeviceFound, which otherwise
 * ignores it.
 */
package cn.obdavio.sdk.wiiauth.util.dkble.BleManager;

import android.bluetooth.BluetoothDevice;

public abstract class BleScanCallback {
    /**
     * 扫描结果的回调。
     */
    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }
}
