/*
 * Replaces the native methods of CIN_CM_SIGN_Native under Robolectric with in-memory Java code.
 * Keys are held per organisation/individual pair, and each is guarded by the PIN bytes it was
 * created with. SM2 signing and SM3 hashing go through BouncyCastle. Every method that produces
 * output copies it into the caller's out buffer, writes its length to outLen[0] and returns 0;
 * failures return a code instead. The three static maps share the same who key, and IntiKey is the
 * only method that adds a key.
 */
package com.garnovia.sdk;

import com.garnovia.cinlib.CIN_CM_SIGN_Native;

import com.selvarel.ec.helper.EcCurveConstants;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Device-style stand-in for the native signing library libcomsignAndroidSDK.so, which can't be
 * loaded here: keys live in memory per (organization, individual), guarded by the PIN digest they
 * were made with; SM2/SM3 are handed on to BouncyCastle. Return codes follow SdkError. The SDK
 * licence (appId/secret) can't be checked here, so InitSDK always refuses (1000).
 */
@Implements(CIN_CM_SIGN_Native.class)
public class ShadowCinSignNative {
    /**
     * KEYS, PINS and CERT_SERIALS are all keyed by who(...). A PIN is stored together with its
     * key, and a serial is stored only after checkKey has found a key.
     */
    private static final Map<String, AsymmetricCipherKeyPair> KEYS = new HashMap<>();
    private static final Map<String, String> PINS = new HashMap<>();
    private static final Map<String, String> CERT_SERIALS = new HashMap<>();

    /**
     * Replaces the class's static initializer with nothing, so loading CIN_CM_SIGN_Native runs
     * none of its static setup.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int CF_COMSING_InitSDK(byte[] appId, int appIdLen, byte[] secret, int secretLen, byte[] a, int aLen, byte[] b, int bLen) {
        return 1000;
    }

    @Implementation
    protected static int CF_COMSIGN_IntiKey(byte[] org, int orgLen, byte[] id, int idLen, byte[] pin, int pinLen, byte[] out, long[] outLen) {
        // Each call makes a fresh key pair and replaces any earlier key and PIN for the pair. It
        // also drops the pair's certificate serial, so a re-made key needs a new certificate.
        String who = who(org, orgLen, id, idLen);
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(EcCurveConstants.DOMAIN_PARAMS, new SecureRandom()));
        KEYS.put(who, generator.generateKeyPair());
        PINS.put(who, new String(pin, 0, pinLen));
        CERT_SERIALS.remove(who);
        // The output is the hex text of the uncompressed public point, not the raw point bytes.
        return put(Hex.toHexString(((ECPublicKeyParameters) KEYS.get(who).getPublic()).getQ().getEncoded(false)).getBytes(), out, outLen);
    }

    @Implementation
    protected static int CF_COMSIGN_HasKey(byte[] org, int orgLen, byte[] id, int idLen) {
        return KEYS.containsKey(who(org, orgLen, id, idLen)) ? 0 : 50004;
    }

    @Implementation
    protected static int CF_COMSIGN_CheckCertStatus(byte[] org, int orgLen, byte[] id, int idLen) {
        return CERT_SERIALS.containsKey(who(org, orgLen, id, idLen)) ? 0 : 20003;
    }

    @Implementation
    protected static int CF_COMSIGN_ApplyOrgCert(byte[] org, int orgLen, byte[] id, int idLen, byte[] pin, int pinLen,
                                                 byte[] orgName, int orgNameLen, byte[] orgIdNum, int orgIdNumLen,
                                                 byte[] name, int nameLen, byte[] idNum, int idNumLen, byte[] out, long[] outLen) {
        String who = who(org, orgLen, id, idLen);
        // checkKey gives 50004 when there is no key and 50003 for a wrong PIN; either code is
        // passed straight back.
        int check = checkKey(who, pin, pinLen);
        if (check != 0) {
            return check;
        }
        byte[] publicKey = ((ECPublicKeyParameters) KEYS.get(who).getPublic()).getQ().getEncoded(false);
        String subject = new String(orgName, 0, orgNameLen) + "|" + new String(orgIdNum, 0, orgIdNumLen) + "|"
                + new String(name, 0, nameLen) + "|" + new String(idNum, 0, idNumLen);
        // The serial is the first 32 hex characters (16 bytes) of SM3 over the subject string
        // joined with the public key hex. It therefore changes whenever the key or a subject field
        // changes.
        CERT_SERIALS.put(who, Hex.toHexString(sm3((subject + Hex.toHexString(publicKey)).getBytes())).substring(0, 32));
        // The output is Base64 of the four subject fields and the key hex, all separated by |.
        return put(Base64.encode((subject + "|" + Hex.toHexString(publicKey)).getBytes()), out, outLen);
    }

    @Implementation
    protected static int CF_COMSIGN_Sign(byte[] org, int orgLen, byte[] id, int idLen, byte[] pin, int pinLen,
                                         byte[] src, int srcLen, byte[] out, long[] outLen) {
        String who = who(org, orgLen, id, idLen);
        int check = checkKey(who, pin, pinLen);
        if (check != 0) {
            return check;
        }
        try {
            SM2Signer signer = new SM2Signer();
            // A fresh SecureRandom makes every signature different, so callers can check a
            // signature only by verifying it with the public key.
            signer.init(true, new ParametersWithRandom(KEYS.get(who).getPrivate(), new SecureRandom()));
            signer.update(src, 0, srcLen);
            return put(signer.generateSignature(), out, outLen);
        } catch (Exception e) {
            // Any signing failure is reported as 10000 instead of being thrown.
            return 10000;
        }
    }

    @Implementation
    protected static int CF_COMSIGN_GetKeyID(byte[] org, int orgLen, byte[] id, int idLen, byte[] out, long[] outLen) {
        AsymmetricCipherKeyPair key = KEYS.get(who(org, orgLen, id, idLen));
        if (key == null) {
            return 50004;
        }
        // The key ID is the first 40 hex characters (20 bytes) of SM3 over the uncompressed public
        // point; a missing key gives 50004 first.
        return put(Hex.toHexString(sm3(((ECPublicKeyParameters) key.getPublic()).getQ().getEncoded(false))).substring(0, 40).getBytes(), out, outLen);
    }

    @Implementation
    protected static int CF_COMSIGN_certSerialNum(byte[] org, int orgLen, byte[] id, int idLen, byte[] out, long[] outLen) {
        String serial = CERT_SERIALS.get(who(org, orgLen, id, idLen));
        return serial == null ? 20003 : put(serial.getBytes(), out, outLen);
    }

    @Implementation
    protected static int CF_COMSIGN_SM3Digest(byte[] src, int srcLen, byte[] out, long[] outLen) {
        // Only the first srcLen bytes are hashed. The result is 64 hex characters returned as
        // ASCII bytes.
        byte[] data = new byte[srcLen];
        System.arraycopy(src, 0, data, 0, srcLen);
        return put(Hex.toHexString(sm3(data)).getBytes(), out, outLen);
    }

    private static int checkKey(String who, byte[] pin, int pinLen) {
        if (!KEYS.containsKey(who)) {
            return 50004;
        }
        // The PIN is compared as the string built from the first pinLen bytes in the platform
        // charset; a pair that has a key always has a PIN entry.
        return PINS.get(who).equals(new String(pin, 0, pinLen)) ? 0 : 50003;
    }

    private static String who(byte[] org, int orgLen, byte[] id, int idLen) {
        // For example, org "a" and id "b" give the key "a/b".
        return new String(org, 0, orgLen) + "/" + new String(id, 0, idLen);
    }

    private static byte[] sm3(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        // SM3 output is always 32 bytes.
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }

    private static int put(byte[] value, byte[] out, long[] outLen) {
        // out must hold at least value.length bytes, or arraycopy throws; outLen[0] then tells how
        // many bytes are valid.
        System.arraycopy(value, 0, out, 0, value.length);
        outLen[0] = value.length;
        return 0;
    }
}
