package cn.obdavio.sdk.wiiauth.util.dkble.BleManager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.UUID;

import cn.obdavio.sdk.wiiauth.util.dkble.reader.CardReader;
import cn.obdavio.sdk.wiiauth.util.dkble.exception.BleException;

/**
 * The GATT link to the card reader: state 0 idle, 1 connecting, 2 ready; frames are written to the
 * reader's write characteristic and come back as notifications.
 */
public class BleManager {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public volatile int state;
    public BluetoothAdapter adapter;
    public BluetoothGatt gatt;
    public Context context;
    public CardReader.GattCallback connectCallback;
    private BluetoothGattCharacteristic writeCharacteristic;

    public BleManager(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                state = 1;
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                state = 0;
                writeCharacteristic = null;
                if (connectCallback != null) connectCallback.onDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                g.disconnect();
                return;
            }
            writeCharacteristic = service.getCharacteristic(WRITE);
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
            if (notify != null) {
                g.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(CCC);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    g.writeDescriptor(descriptor);
                }
            }
            state = 2;
            if (connectCallback != null) connectCallback.onConnected();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (connectCallback != null) connectCallback.onFrame(characteristic.getValue());
        }
    };

    public boolean write(byte[] frame) {
        if (gatt == null || writeCharacteristic == null) return false;
        writeCharacteristic.setValue(frame);
        return gatt.writeCharacteristic(writeCharacteristic);
    }

    public void close() throws BleException {
        state = 0;
        if (gatt == null) return;
        try {
            gatt.disconnect();
            gatt.close();
        } catch (SecurityException e) {
            throw new BleException(e.getMessage());
        } finally {
            gatt = null;
            writeCharacteristic = null;
        }
    }
}
