/*
 * Encrypts UTF-8 text with a key built from the UTF-8 bytes of the key string, and turns the
 * cipher bytes into upper-case hex through HexUtil.bytes2HexStr.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.security;

import cn.com.talvonia.servyouzhuhai.comon.tools.HexUtil;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the first 8 key bytes; the cipher text is given as hex.
 */
public class DefaultDes {

    public static String encryptHex(String plain, String key) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // DESKeySpec reads only the first 8 bytes, so a longer key is cut and a key shorter
            // than 8 bytes throws into the catch.
            cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            return HexUtil.bytes2HexStr(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including a null argument, is printed and comes back as null, so
            // callers must check the result.
            return null;
        }
    }
}
