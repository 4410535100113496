/*
 * Wraps the adapter's LE scan: the constructor checks for BLE support and turns Bluetooth on,
 * setScanEnabled starts or stops the scan, and every result is appended to the shared foundDevices
 * list before being passed to the caller's BleScanCallback. StopScanTask also reads and changes
 * the scanning flag and uses the package-private adapter and leScanCallback fields.
 */
package cn.obdavio.sdk.wiiauth.util.dkble.BleManager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class BleScanner {
	/**
	 * Static, so results from every BleScanner instance collect in one list, and a device reported
	 * several times is added each time.
	 */
	public static List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
	
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public boolean scanning;
    BleScanCallback callback = null;
    /**
     * This is one final instance because stopLeScan must receive the same object that startLeScan
     * was given.
     */
    final BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,byte[] scanRecord) {
                	foundDevices.add(device);
                	BleScanner.this.callback.onDeviceFound(device, rssi, scanRecord);
                }
            };
    /**
     * new Handler() binds to the constructing thread's Looper, so the constructor must run on a
     * thread that has one.
     */
    private final Handler handler = new Handler();
    private final Context context;
    
    public BleScanner(Context context, BleScanCallback callback) {
        this.context = context;
        this.callback = callback;
        if (!this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this.context, "此手机不支持BLE", Toast.LENGTH_SHORT).show();
            return;
        }
        if(adapter != null && !adapter.isEnabled())  adapter.enable();
    }


    /**
     * Starts or stops the LE scan.
     *
     * @param enabled true to start scanning, false to stop
     */
    @SuppressWarnings("deprecation")
    public final void setScanEnabled(boolean enabled) {
        if (enabled) {
        	scanning = true;
            adapter.startLeScan(leScanCallback);
        } else {
                scanning = false;
                adapter.stopLeScan(leScanCallback);
        }
    }


}
