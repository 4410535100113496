package cn.obdavio.sdk.wiiauth.util.dkble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.obdavio.sdk.wiiauth.util.dkble.BleManager.BleManager;
import cn.obdavio.sdk.wiiauth.util.dkble.BleManager.BleScanCallback;
import cn.obdavio.sdk.wiiauth.util.dkble.BleManager.BleScanner;
import cn.obdavio.sdk.wiiauth.util.dkble.reader.BleSession;
import cn.obdavio.sdk.wiiauth.util.dkble.reader.ReaderCallback;

/**
 * Holds the card reader's BLE link, session and scanner for the bound screen; the screen sets the
 * reader and scan callbacks it wants told.
 */
public class BleNfcDeviceService extends Service {
    public BleSession session;
    public BleScanner connector;
    public ReaderCallback readerCallback;
    public BleScanCallback scanCallback;

    public class LocalBinder extends Binder {
        public final BleNfcDeviceService service = BleNfcDeviceService.this;
    }

    private final LocalBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        session = new BleSession(new BleManager(this));
        session.callback = new ReaderCallback() {
            @Override
            public void onConnectionChanged(boolean connected) {
                if (readerCallback != null) readerCallback.onConnectionChanged(connected);
            }

            @Override
            public void onDisconnected(boolean existing) {
                if (readerCallback != null) readerCallback.onDisconnected(existing);
            }

            @Override
            public void onCardType(boolean success, int cardType, byte[] cryptoUid, byte[] uid) {
                if (readerCallback != null) readerCallback.onCardType(success, cardType, cryptoUid, uid);
            }
        };
        connector = new BleScanner(this, new BleScanCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (scanCallback != null) scanCallback.onDeviceFound(device, rssi, scanRecord);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
