/*
 * Converts in both directions: each byte becomes two upper-case hex characters, and each pair of
 * characters becomes one byte.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools;

/**
 * Bytes to upper-case hex text and back.
 */
public class HexUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String bytes2HexStr(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask clears the bits that the shift copies from the sign: byte 0xA5 (-91) gives
            // indexes 10 and 5, which is "A5".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Null for null, odd-length or non-hex text.
     */
    public static byte[] hexStr2Bytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts both cases, so "a5" and "A5" give the same byte, and any
            // other character gives -1.
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            // The cast keeps the low 8 bits, so 165 becomes -91.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
