/*
 * Simulates a BLE card reader by listening to Robolectric's paused system clock, so every clock
 * change calls tick. tick advertises to all registered LE scan callbacks at most every 100 ms, and
 * completes a pending GATT connect once its time has come. connected runs through the device
 * shadow's connection interceptor and puts radio in place of the phone's GATT callback. radio
 * passes connection and discovery events through, and answers each characteristic write with a
 * notification. answer parses and checks incoming frames, while frame builds the replies with the
 * same XOR check byte.
 */
package cn.obdavio.sdk.wiiauth.util.dkble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the BLE ID-card reader (a device), driving Robolectric's Bluetooth shadows, with an
 * ID card on it. It runs on the phone's clock: while the phone scans it advertises as "HZ-1501"
 * every 100 ms (heard during the scanning thread's own waits); 300 ms after the phone connects, its
 * GATT link is up (service fff0: the phone writes on fff2, the reader notifies on fff1). It answers
 * the frames [0xAA, command, length, data, XOR] the phone writes: its version (0x61), a card search
 * (0x62: found, type 2 = ID card, then the card's crypto and chip UIDs) and APDUs for the card (0x6F:
 * GET CHALLENGE gets random bytes and 90 00, any other instruction 6D 00).
 */
public final class FakeCardReader {
    /**
     * Raw advertisement bytes, passed unchanged to every onLeScan call.
     */
    private static final byte[] ADVERT = {0x02, 0x01, 0x06, 0x05, (byte) 0xFF, 0x01, 0x7F, 0x54, 0x50};
    /**
     * The chip UID given to place. It is appended after the random crypto UID in every card-search
     * reply, so that reply's data is 6 plus its length.
     */
    private final byte[] cardUid;
    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notify;
    private final SecureRandom random = new SecureRandom();
    /**
     * gatt and phone stay null until connected runs. tick uses gatt only after connected has set
     * linkAt, and radio is installed in the same call, so neither is read while null.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    /**
     * Starts at 0, so the first tick on a thread other than the main looper's advertises at once.
     */
    private long advertiseAt;
    /**
     * -1 means no connection is pending. connected sets it and tick resets it, so each connection
     * is completed exactly once.
     */
    private long linkAt = -1;

    private FakeCardReader(byte[] cardUid) {
        this.cardUid = cardUid;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("20:17:10:01:15:01");
        shadowOf(device).setName("HZ-1501");
        service = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid("fff2"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(uuid("fff1"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
    }

    /** Puts the reader, with the card of that chip UID on it, beside the phone and powers it on. */
    public static FakeCardReader place(byte[] cardUid) throws Exception {
        final FakeCardReader reader = new FakeCardReader(cardUid);
        // Every GATT connection to this device is routed to connected.
        shadowOf(reader.device).setGattConnectionInterceptor(reader::connected);
        // The clock's listener type and addListener are reached by reflection. The method is made
        // accessible and invoked with a null receiver, because it is static.
        Class<?> listener = Class.forName(ShadowPausedSystemClock.class.getName() + "$Listener", true,
                ShadowPausedSystemClock.class.getClassLoader());
        // The proxy answers Object methods such as equals, hashCode and toString on the reader
        // itself. Every other call, the clock notification, becomes tick, whose null return is the
        // call's result.
        Object onClock = Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class ? method.invoke(reader, args) : reader.tick());
        Method add = ShadowPausedSystemClock.class.getDeclaredMethod("addListener", listener);
        add.setAccessible(true);
        add.invoke(null, onClock);
        return reader;
    }

    private static UUID uuid(String shortId) {
        // Expands a 16-bit id into the Bluetooth base UUID. For example, "fff1" becomes
        // 0000fff1-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Synchronized because tick reads and resets linkAt under the same lock from clock
     * notifications, which may come from another thread.
     */
    private synchronized void connected(BluetoothGatt link) {
        ShadowBluetoothGatt shadow = shadowOf(link);
        gatt = link;
        phone = shadow.getGattCallback();
        // The phone's callback is read before radio replaces it. Reversing these two lines would
        // make radio forward events to itself.
        shadow.setGattCallback(radio);
        shadow.addDiscoverableService(service);
        // The link comes up on the first tick at or after 300 ms of clock time, not during the
        // connect call.
        linkAt = SystemClock.uptimeMillis() + 300;
    }

    private Object tick() {
        long now = SystemClock.uptimeMillis();
        boolean advertise = false;
        boolean link = false;
        synchronized (this) {
            // Clock changes on the main looper never advertise. advertiseAt moves 100 ms past now,
            // so a clock advancing in 10 ms steps advertises on every tenth step.
            if (now >= advertiseAt && Looper.myLooper() != Looper.getMainLooper()) {
                advertiseAt = now + 100;
                advertise = true;
            }
            if (linkAt >= 0 && now >= linkAt) {
                linkAt = -1;
                link = true;
            }
        }
        // Callbacks run outside the lock and over a copy of the scan callback list. That way a
        // callback that stops scanning or connects can change the list, or enter connected,
        // without hitting this reader's lock.
        if (advertise) {
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                scan.onLeScan(device, -40, ADVERT);
            }
        }
        // Runs outside the lock, and only on the one tick that cleared linkAt.
        if (link) gatt.connect();
        return null;
    }

    private final BluetoothGattCallback radio = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt link, int status, int newState) {
            phone.onConnectionStateChange(link, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt link, int status) {
            phone.onServicesDiscovered(link, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt link, BluetoothGattCharacteristic written, int status) {
            // A null answer sends nothing. Otherwise the reply is set on fff1 and delivered to the
            // phone's callback as a change notification.
            byte[] reply = answer(written.getValue());
            if (reply == null) return;
            notify.setValue(reply);
            phone.onCharacteristicChanged(link, notify, reply);
        }
    };

    private byte[] answer(byte[] frame) {
        // Rejects frames shorter than four bytes, frames without the 0xAA lead, and frames shorter
        // than their length byte claims. For example, a length of 5 needs at least 9 bytes.
        if (frame == null || frame.length < 4 || frame[0] != (byte) 0xAA || frame.length < (frame[2] & 0xff) + 4) return null;
        int length = frame[2] & 0xff;
        byte check = 0;
        // XOR over the lead, command, length and data bytes. For example, AA 61 00 needs the check
        // byte AA^61^00 = CB.
        for (int i = 0; i < length + 3; i++) check ^= frame[i];
        if (check != frame[length + 3]) return null;
        byte[] data = Arrays.copyOfRange(frame, 3, 3 + length);
        switch (frame[1]) {
            case 0x61:
                return frame(0x61, "60".getBytes(StandardCharsets.US_ASCII));
            case 0x62: {
                // A fresh random crypto UID is drawn for each search, so two searches of the same
                // card differ in data bytes 2 to 5.
                byte[] cryptoUid = new byte[4];
                random.nextBytes(cryptoUid);
                byte[] found = new byte[6 + cardUid.length];
                found[0] = 1;
                found[1] = 2;
                System.arraycopy(cryptoUid, 0, found, 2, 4);
                System.arraycopy(cardUid, 0, found, 6, cardUid.length);
                return frame(0x62, found);
            }
            case 0x6F: {
                // The data is an APDU: byte 1 is the instruction and byte 4 the expected length.
                // APDUs under 5 bytes get the same 6D 00 as unknown instructions.
                if (data.length < 5 || data[1] != (byte) 0x84) return frame(0x6F, new byte[]{0x6D, 0x00});
                // The reply is the expected number of random bytes plus two status bytes. Length 8
                // gives 10 bytes; length 0 gives only 90 00.
                byte[] challenge = new byte[(data[4] & 0xff) + 2];
                random.nextBytes(challenge);
                challenge[challenge.length - 2] = (byte) 0x90;
                challenge[challenge.length - 1] = 0x00;
                return frame(0x6F, challenge);
            }
            default:
                // Unknown commands get no reply at all.
                return null;
        }
    }

    /**
     * Builds [AA, command, length, data, check], with the data length held in one byte. For
     * example, frame(0x61, "60") gives AA 61 02 36 30 CF.
     */
    private static byte[] frame(int command, byte[] data) {
        byte[] frame = new byte[data.length + 4];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) command;
        frame[2] = (byte) data.length;
        System.arraycopy(data, 0, frame, 3, data.length);
        // The check slot starts at zero in the new array, so XOR-ing each earlier byte into it
        // leaves their combined XOR.
        for (int i = 0; i < data.length + 3; i++) frame[data.length + 3] ^= frame[i];
        return frame;
    }
}
