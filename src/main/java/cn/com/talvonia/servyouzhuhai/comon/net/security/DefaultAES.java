/*
 * AES encryption and decryption of byte arrays and strings, with the string forms carried as
 * Base64 or as hex text. Every public method ends up in the byte-array encrypt or decrypt, which
 * gets its key from getAESKey. That key is the first key argument when it is non-empty, otherwise
 * the built-in default, and it is derived to 128 bits whenever its byte length is not 16. Failures
 * are printed and returned as null rather than thrown, so callers must check results for null.
 */
package cn.com.talvonia.servyouzhuhai.comon.net.security;

import cn.com.talvonia.servyouzhuhai.comon.tools.HexUtil;

import com.app.baseframework.util.StringUtil;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 默认AES加密解密
 */
public class DefaultAES {

    /**
     * 算法
     */
    private static final String AES = "AES";

    /**
     * 默认密钥
     */
    private static final byte[] DEFAULT_AESKEY = "YOUR_AES_KEY_16B".getBytes();

    /**
     * 加密
     *
     * @param plain 字节
     * @param key   密钥
     * @return 加密后字节
     */
    public byte[] encrypt(byte[] plain, String type, String... key) {
        // Any failure, from key derivation to a padding error in doFinal, is caught below and ends
        // in a null result.
        try {
            byte[] aesKey = getAESKey(type, key);
            SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, AES);
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            return cipher.doFinal(plain);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解密
     *
     * @param cipherBytes 字节
     * @param key         密钥
     * @return 明文字节
     */
    public byte[] decrypt(byte[] cipherBytes, String type, String... key) {
        try {
            byte[] aesKey = getAESKey(type, key);
            SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, AES);
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return cipher.doFinal(cipherBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加密
     *
     * @param plain  明文
     * @param key    密钥（可空，为空后使用默认密钥）
     * @return 密文
     */
    public String encrypt(String plain, String key) {
        // plain must not be null; getBytes uses the platform default charset, and decrypt turns
        // bytes back into text the same way.
        byte[] cipherBytes = encrypt(plain.getBytes(), "", key);
        return Base64.encodeToString(cipherBytes);
    }

    public String encryptHex(String plain, String key){
        try {
            // Encryption runs once here as a null check and again below to produce the bytes that
            // are hex encoded; a null plain throws inside the try and also yields null.
            if(plain.getBytes() == null || (encrypt(plain.getBytes(),"" , key) == null)){
                return null;
            }
            byte[] cipherBytes = encrypt(plain.getBytes(), "", key);
            return HexUtil.bytes2HexStr(cipherBytes);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 解密
     *
     * @param cipher 密文
     * @param key    密钥
     * @return 明文，解密失败时为null
     */
    public String decrypt(String cipher, String key) {
        // The text is Base64 decoded before decryption; a wrong key or damaged text makes decrypt
        // return null, which comes back as null rather than an empty string.
        byte[] plainBytes = decrypt(Base64.decode(cipher), "", key);
        return plainBytes == null ? null : new String(plainBytes);
    }

    public String decryptHex(String cipher, String key){
        try {
            // Hex decoding and decryption are repeated for the check and for the result, and null
            // is returned if either gives null, for example when the key differs from the one
            // given to encryptHex.
            if(HexUtil.hexStr2Bytes(cipher) == null || (decrypt(HexUtil.hexStr2Bytes(cipher),"" , key) == null)){
                return null;
            }
            return new String(decrypt(HexUtil.hexStr2Bytes(cipher),"" , key));
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 获取密钥，非16字节时由其派生128位密钥
     */
    private byte[] getAESKey(String type, String... key) throws NoSuchAlgorithmException {
        byte[] rawKey;
        // Only key[0] is read, and a missing or empty one selects DEFAULT_AESKEY; for example, a
        // 16-character ASCII key gives 16 bytes and is used as is, while an 8-character key gives
        // 8 bytes and goes to the derivation branch.
        rawKey = ((key.length == 0 || StringUtil.isEmpty(key[0])) ? DEFAULT_AESKEY : key[0].getBytes());
        if (rawKey.length != 16) {
            KeyGenerator kgen = KeyGenerator.getInstance(AES);
            // The raw key seeds the SecureRandom that drives a 128-bit KeyGenerator, so the key
            // returned from this branch is always 16 bytes.
            kgen.init(128, new SecureRandom(rawKey));
            SecretKey secretKey = kgen.generateKey();
            rawKey = secretKey.getEncoded();
        }
        return rawKey;
    }


}
