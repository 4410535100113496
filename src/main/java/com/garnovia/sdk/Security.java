/*
 * The static block loads the native library when the class is first used, before getInstance() can
 * hand out the instance that DecryptMsg runs on.
 */
package com.garnovia.sdk;

/**
 * SM2 decryption with the key the signing SDK keeps in its native library (comsignAndroidSDK).
 */
public class Security {
    private static final Security INSTANCE = new Security();

    static {
        System.loadLibrary("comsignAndroidSDK");
    }

    public static Security getInstance() {
        return INSTANCE;
    }

    public native byte[] DecryptMsg(String sm2EncryptMsg);
}
