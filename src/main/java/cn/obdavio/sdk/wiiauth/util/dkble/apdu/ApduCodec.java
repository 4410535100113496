package cn.obdavio.sdk.wiiauth.util.dkble.apdu;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import cn.obdavio.sdk.wiiauth.util.dkble.reader.BleSession;
import cn.obdavio.sdk.wiiauth.util.dkble.exception.BleException;
import cn.obdavio.sdk.wiiauth.util.dkble.exception.BleProtocolException;

/**
 * Relays between the decode server and the card: the server's APDU steps ([3, 0, 0, apdu]) go to
 * the card, the card's answers go back as [2, answer]; a server status ([3, sw1, sw2]) ends it.
 */
public class ApduCodec {
    private final BleSession session;

    public ApduCodec(BleSession session) {
        this.session = session;
    }

    /** The start frame: [1, card UID]. */
    public byte[] buildRequest() throws BleProtocolException {
        byte[] uid = session.uid;
        if (uid == null || uid.length == 0) throw new BleProtocolException("no card");
        byte[] request = new byte[uid.length + 1];
        request[0] = 0x01;
        System.arraycopy(uid, 0, request, 1, uid.length);
        return request;
    }

    public byte[] process(byte[] response) throws BleProtocolException {
        if (response.length == 3) return new byte[]{response[1], response[2]};
        try {
            byte[] answer = session.transceive(Arrays.copyOfRange(response, 3, response.length));
            byte[] out = new byte[answer.length + 1];
            out[0] = 0x02;
            System.arraycopy(answer, 0, out, 1, answer.length);
            return out;
        } catch (BleException e) {
            throw new BleProtocolException(e.getMessage());
        }
    }

    /** The AES key of an encrypted card text: MD5 of the card UID. */
    public byte[] cipherKey() {
        try {
            return MessageDigest.getInstance("MD5").digest(session.uid);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
