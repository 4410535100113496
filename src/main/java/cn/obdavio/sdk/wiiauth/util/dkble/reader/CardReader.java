package cn.obdavio.sdk.wiiauth.util.dkble.reader;

import java.util.concurrent.LinkedBlockingQueue;

import cn.obdavio.sdk.wiiauth.util.dkble.BleManager.BleManager;
import cn.obdavio.sdk.wiiauth.util.dkble.apdu.ApduCommand;

/**
 * The card reader on the other end of the BLE link: reads its frames and keeps the card found.
 */
public class CardReader {
    public static final byte CMD_VERSION = 0x61;
    public static final byte CMD_FIND_CARD = 0x62;
    public static final byte CMD_APDU = 0x6F;

    public final BleManager manager;
    public ReaderCallback callback;
    /** Which command starts a read: 1 = select the ID card application. */
    public int commandType = 1;
    public final ApduCommand selectCmd = new ApduCommand(0x00, 0xA4, 0x00, 0x00, 0x02, 0x60, 0x02);
    public final ApduCommand readCmd = new ApduCommand(0x80, 0xB0, 0x00, 0x00, 0x20);
    public final ApduCommand authCmd = new ApduCommand(0x80, 0x82, 0x00, 0x00, 0x08);
    public final ApduCommand infoCmd = new ApduCommand(0x80, 0xB0, 0x01, 0x00, 0x00);
    public final ApduCommand photoCmd = new ApduCommand(0x80, 0xB0, 0x02, 0x00, 0x00);
    public final ApduCommand keyCmd = new ApduCommand(0x80, 0xCA, 0x00, 0x00, 0x10);
    public final ApduCommand imageCmd = new ApduCommand(0x80, 0xB0, 0x03, 0x00, 0x00);
    public volatile byte[] uid;
    protected final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();

    public CardReader(BleManager manager) {
        this.manager = manager;
    }

    /** A frame from the reader: [0xAA, cmd, len, data, xor]; a bad frame is dropped. */
    void onFrame(byte[] frame) {
        if (frame == null || frame.length < 4 || frame[0] != FrameBuilder.HEAD) return;
        int len = frame[2] & 0xff;
        if (frame.length < len + 4) return;
        byte check = 0;
        for (int i = 0; i < len + 3; i++) check ^= frame[i];
        if (check != frame[len + 3]) return;
        byte[] data = new byte[len];
        System.arraycopy(frame, 3, data, 0, len);
        if (frame[1] == CMD_FIND_CARD) {
            boolean ok = len >= 2 && data[0] == 1;
            byte[] cryptoUid = new byte[0];
            byte[] cardUid = new byte[0];
            if (ok && len >= 14) {
                cryptoUid = java.util.Arrays.copyOfRange(data, 2, 6);
                cardUid = java.util.Arrays.copyOfRange(data, 6, 14);
                uid = cardUid;
            }
            if (callback != null) callback.onCardType(ok, len >= 2 ? data[1] : 0, cryptoUid, cardUid);
        } else {
            replies.offer(data);
        }
    }

    /** Carries the GATT events of one connection to the reader. */
    public static class GattCallback {
        private final CardReader reader;

        public GattCallback(CardReader reader) {
            this.reader = reader;
        }

        public void onConnected() {
            if (reader.callback != null) reader.callback.onConnectionChanged(true);
        }

        public void onDisconnected() {
            if (reader.callback != null) reader.callback.onDisconnected(true);
        }

        public void onFrame(byte[] frame) {
            reader.onFrame(frame);
        }
    }
}
