/*
 * Passes the hex text to decryptHex on a new DefaultAES instance on every call.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools;

import cn.com.talvonia.servyouzhuhai.comon.net.security.DefaultAES;

/**
 * Decrypts the login service's hex AES replies (DefaultAES with its default key).
 */
public class EncryptUtil {

    public static String decryptHexLogin(String cipher) {
        return new DefaultAES().decryptHex(cipher, "");
    }
}
