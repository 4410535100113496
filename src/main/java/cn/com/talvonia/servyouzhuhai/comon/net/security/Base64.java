/*
 * Thin static wrappers over java.util.Base64, where text is always encoded from its UTF-8 bytes.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.security;

import java.nio.charset.StandardCharsets;

/**
 * The app's Base64 codec (standard alphabet, padded, no line breaks).
 */
public class Base64 {

    public static String encodeToString(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static String encode(String text) {
        return encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decode(String text) {
        // The MIME decoder skips line breaks and other characters outside the alphabet instead of
        // throwing, so wrapped input decodes too.
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
