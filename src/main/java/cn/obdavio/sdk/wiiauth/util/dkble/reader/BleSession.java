package cn.obdavio.sdk.wiiauth.util.dkble.reader;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import cn.obdavio.sdk.wiiauth.util.dkble.BleManager.BleManager;
import cn.obdavio.sdk.wiiauth.util.dkble.exception.BleException;

/**
 * One reading session with the card reader: version query and APDU exchange, 3 s per answer.
 */
public class BleSession extends CardReader {
    private static final long TIMEOUT_MS = 3000;

    public BleSession(BleManager manager) {
        super(manager);
    }

    /** The reader's firmware version, as its decimal text. */
    public String readVersion() throws BleException {
        return new String(ask(CMD_VERSION, new byte[0]), StandardCharsets.US_ASCII).trim();
    }

    /** Sends an APDU to the card through the reader and returns the card's answer. */
    public byte[] transceive(byte[] apdu) throws BleException {
        return ask(CMD_APDU, apdu);
    }

    public void stopReading() {
        replies.clear();
        uid = null;
    }

    private byte[] ask(byte command, byte[] data) throws BleException {
        replies.clear();
        if (manager.state != 2 || !manager.write(FrameBuilder.build(command, data, data.length))) {
            throw new BleException("reader not connected");
        }
        try {
            byte[] reply = replies.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (reply == null) throw new BleException("reader timeout");
            return reply;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new BleException("interrupted");
        }
    }
}
