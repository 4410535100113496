/*
 * Runs DecodeSocketClient against a DecodeStubServer started on its default seed. The tests send a
 * known card's UID command and its follow-up, a length-framed photo exchange, and an unknown UID.
 * They also check for null answers when the server closes early and when none is running. Each
 * test that starts a server stops it in finally, so a failed assertion does not leave it listening
 * for the next test.
 */
package cn.obdavio.sdk.wiiauth.util.dkble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Base64;

import cn.obdavio.stub.DecodeStubServer;

/** The decode-server client against the stand-in server (socket.server.example mapped to 127.0.0.1). */
public class DecodeSocketClientTest {
    private static final byte[] UID = {1, 2, 3, 4, 5, 6, 7, 8};
    private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAKCAIAAAAGpYjXAAAAEUlEQVR4nGM4sWUBVsQw3CUAeAiowesV6G8AAAAASUVORK5CYII=";

    /**
     * Builds a command from a lead byte followed by all of rest. For example, with(0x01, UID) is 9
     * bytes, with 0x01 first and the eight UID bytes after it.
     */
    private static byte[] with(int lead, byte[] rest) {
        byte[] out = new byte[rest.length + 1];
        out[0] = (byte) lead;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }

    @Test
    public void knownCardIsDecodedAndItsPhotoFetched() throws Exception {
        DecodeStubServer server = new DecodeStubServer(DecodeStubServer.DEFAULT_SEED).start();
        try {
            DecodeSocketClient client = new DecodeSocketClient();
            byte[] step = client.request(with(0x01, UID));
            assertArrayEquals(new byte[]{3, 0, 0, 0x00, (byte) 0x84, 0x00, 0x00, 0x08}, step);
            byte[] text = client.request(new byte[]{2, 0x11, 0x22, (byte) 0x90, 0x00});
            assertEquals(4, text[0]);
            // Expects 1283 bytes in all. The text is read from offset 3 as UTF-16LE, where four
            // bytes make two characters.
            assertEquals(3 + 256 + 1024, text.length);
            assertEquals("张三", new String(text, 3, 4, "UTF-16LE"));
            client.close();

            DecodeSocketClient imageClient = new DecodeSocketClient();
            byte[] request = with(0xA0, UID);
            // exchange takes the frame as given. Byte 0 holds the request length (9 here), byte 1
            // stays zero, and the request starts at byte 2, so framed is 11 bytes.
            byte[] framed = new byte[request.length + 2];
            framed[0] = (byte) request.length;
            System.arraycopy(request, 0, framed, 2, request.length);
            assertArrayEquals(Base64.getDecoder().decode(PHOTO), imageClient.exchange(framed));
            imageClient.close();

            DecodeSocketClient unknown = new DecodeSocketClient();
            assertArrayEquals(new byte[]{3, 0x6A, (byte) 0x82}, unknown.request(with(0x01, new byte[]{9, 9, 9, 9, 9, 9, 9, 9})));
            unknown.close();
        } finally {
            server.stop();
        }
    }

    @Test(timeout = 20000)
    public void serverClosingBeforeItAnswersGivesNoAnswer() throws Exception {
        DecodeStubServer server = new DecodeStubServer(DecodeStubServer.DEFAULT_SEED).start();
        try {
            // an empty frame ends the stand-in's session: it closes the connection without an answer
            assertNull(new DecodeSocketClient().request(new byte[0]));
            assertNull(new DecodeSocketClient().exchange(new byte[]{0, 0}));
        } finally {
            server.stop();
        }
    }

    /**
     * No server is started here, so the connection cannot be made and request must return null
     * rather than an answer.
     */
    @Test
    public void noServerGivesNoAnswer() {
        DecodeSocketClient client = new DecodeSocketClient();
        assertNull(client.request(with(0x01, UID)));
        client.close();
    }
}
