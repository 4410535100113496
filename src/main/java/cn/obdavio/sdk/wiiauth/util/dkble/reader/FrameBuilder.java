package cn.obdavio.sdk.wiiauth.util.dkble.reader;

/**
 * A frame to the card reader: 0xAA, command, data length, data, XOR of all the bytes before.
 */
public final class FrameBuilder {
    public static final byte HEAD = (byte) 0xAA;

    private FrameBuilder() {
    }

    public static byte[] build(byte command, byte[] data, int len) {
        byte[] frame = new byte[len + 4];
        frame[0] = HEAD;
        frame[1] = command;
        frame[2] = (byte) len;
        System.arraycopy(data, 0, frame, 3, len);
        byte check = 0;
        for (int i = 0; i < len + 3; i++) check ^= frame[i];
        frame[len + 3] = check;
        return frame;
    }
}
