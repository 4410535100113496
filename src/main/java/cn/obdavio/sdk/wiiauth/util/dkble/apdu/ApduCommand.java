package cn.obdavio.sdk.wiiauth.util.dkble.apdu;

/**
 * One APDU the reader sends the card.
 */
public class ApduCommand {
    public final byte[] bytes;

    public ApduCommand(int... values) {
        bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
    }
}
