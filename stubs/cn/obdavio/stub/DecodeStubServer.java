// Stand-in for the identity SDK's cloud decode server (socket.server.example:8081, reached by
// cn.obdavio.sdk.wiiauth.util.dkble.DecodeSocketClient), which can't be had here. A socket server on
// 127.0.0.1:8081 answering from the request and the seed decode-seed.json beside this file (ID cards by
// their chip UID). Framing as the client speaks it:
//   request():  2-byte little-endian length + payload, answered the same way.
//     [0x01, uid(8)]            start: a known card gets the APDU step [0x03,0x00,0x00, 0x00,0x84,0x00,0x00,0x08]
//                               (get challenge); an unknown one [0x03,0x6A,0x82] (file not found).
//     [0x02, reply.., sw1, sw2] the card's answer: after a challenge and with 90 00, the card text as
//                               [0x04,0x00,0x00] + 256 bytes UCS-2LE (GB fields) + 1024 bytes image block
//                               (for a card with a "textKey": [0x03,0x00,0x00] + those 1280 bytes encrypted
//                               with AES/ECB/PKCS5Padding under that hex key); else [0x03, sw1, sw2].
//   exchange(): the same length-prefixed [0xA0, uid(8)]; answered with a 4-byte big-endian length, 3 header
//               bytes and the card's photo (empty for an unknown card).
package cn.obdavio.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.util.encoders.Hex;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DecodeStubServer {
    public static final File DEFAULT_SEED = new File("stubs/cn/obdavio/stub/decode-seed.json");
    public static final int PORT = 8081;

    private final Map<String, JsonObject> cards = new HashMap<>();
    private ServerSocket server;

    public DecodeStubServer(File seed) throws IOException {
        JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement card : data.getAsJsonArray("cards")) {
            cards.put(card.getAsJsonObject().get("uid").getAsString().toUpperCase(), card.getAsJsonObject());
        }
    }

    private Thread accept;

    public DecodeStubServer start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    if (server.isClosed()) { socket.close(); return; }
                    new Thread(() -> serve(socket), "decode-stub-conn").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "decode-stub");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    /** Returns once the port is really closed: the socket's close completes when the accept thread leaves. */
    public void stop() throws IOException {
        if (server == null) return;
        server.close();
        try {
            accept.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String challengedUid = null;
            while (true) {
                int lo = in.read();
                if (lo < 0) return;
                int len = lo | (in.readUnsignedByte() << 8);
                byte[] payload = new byte[len];
                in.readFully(payload);
                if (len == 0) return;
                switch (payload[0] & 0xff) {
                    case 0x01: {
                        String uid = hex(payload, 1, len - 1);
                        if (cards.containsKey(uid)) {
                            challengedUid = uid;
                            frame(out, new byte[]{3, 0, 0, 0x00, (byte) 0x84, 0x00, 0x00, 0x08});
                        } else {
                            frame(out, new byte[]{3, 0x6A, (byte) 0x82});
                        }
                        break;
                    }
                    case 0x02: {
                        boolean ok = len >= 3 && payload[len - 2] == (byte) 0x90 && payload[len - 1] == 0x00;
                        if (challengedUid != null && ok) {
                            frame(out, cardText(cards.get(challengedUid)));
                        } else {
                            frame(out, new byte[]{3, len >= 3 ? payload[len - 2] : 0x6F, len >= 3 ? payload[len - 1] : 0x00});
                        }
                        break;
                    }
                    case 0xA0: {
                        JsonObject card = cards.get(hex(payload, 1, len - 1));
                        byte[] photo = card == null ? new byte[0] : Base64.getDecoder().decode(card.get("photo").getAsString());
                        int size = 3 + photo.length;
                        out.write(new byte[]{(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size, 0, 0, 0});
                        out.write(photo);
                        out.flush();
                        break;
                    }
                    default:
                        frame(out, new byte[]{3, 0x6D, 0x00});
                        break;
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void frame(OutputStream out, byte[] data) throws IOException {
        out.write(new byte[]{(byte) data.length, (byte) (data.length >> 8)});
        out.write(data);
        out.flush();
    }

    /** [4,0,0] + the GB 256-byte UCS-2LE text block + a 1024-byte image block; encrypted behind [3,0,0] under a textKey. */
    private static byte[] cardText(JsonObject card) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        text.write(new byte[]{4, 0, 0});
        String[][] fields = {{"name", "15"}, {"sex", "1"}, {"nation", "2"}, {"birth", "8"}, {"address", "35"},
                {"idNum", "18"}, {"issuer", "15"}, {"start", "8"}, {"end", "8"}, {"", "18"}};
        for (String[] field : fields) {
            int chars = Integer.parseInt(field[1]);
            String value = field[0].isEmpty() ? "" : card.get(field[0]).getAsString();
            StringBuilder padded = new StringBuilder(value);
            while (padded.length() < chars) padded.append(' ');
            text.write(padded.substring(0, chars).getBytes(StandardCharsets.UTF_16LE));
        }
        text.write(new byte[1024]);
        if (!card.has("textKey")) return text.toByteArray();
        byte[] keyBytes = Hex.decode(card.get("textKey").getAsString());
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] plain = text.toByteArray();
            ByteArrayOutputStream sealed = new ByteArrayOutputStream();
            sealed.write(new byte[]{3, 0, 0});
            sealed.write(cipher.doFinal(plain, 3, plain.length - 3));
            return sealed.toByteArray();
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String hex(byte[] bytes, int from, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + count && i < bytes.length; i++) sb.append(String.format("%02X", bytes[i]));
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        new DecodeStubServer(args.length > 0 ? new File(args[0]) : DEFAULT_SEED).start();
        Thread.currentThread().join();
    }
}
