/*
 * Holds two stateless helpers for the cert-server exchange: encrypt builds the SM2 cipher for the
 * server, and decrypt opens an SM4 challenge with a secret the caller holds. Any failure, from a
 * malformed key to bad hex, is rethrown as IllegalStateException.
 */
package com.selvarel.ec.helper;

import com.garnovia.sdk.api.RetrofitClient;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

/**
 * Secrets exchanged with the cert server: a value for the server is SM2-encrypted (C1C3C2) with the
 * server's public key (RetrofitClient.SERVER_PUBLIC_KEY, set with the server's address); a challenge
 * from the server is SM4-encrypted (ECB, whole blocks) under a key only the caller holds (a PIN or
 * a nonce), the first 16 bytes of that key's SM3 digest. Both travel as hex.
 */
public class CryptoUtils {

    /**
     * The plain text SM2-encrypted for the cert server, as hex.
     */
    public static String encrypt(String plain) {
        try {
            String serverKey = RetrofitClient.SERVER_PUBLIC_KEY;
            // The key is read as hex: the first 64 characters are the x coordinate and the rest y,
            // 32 bytes each. A key shorter than 64 characters makes substring throw.
            ECPublicKeyParameters key = EcKeyUtil.createPublicKeyParameters(serverKey.substring(0, 64), serverKey.substring(64),
                    EcCurveConstants.CURVE, EcCurveConstants.DOMAIN_PARAMS);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(key, new SecureRandom()));
            byte[] data = plain.getBytes(StandardCharsets.UTF_8);
            // Each call uses fresh randomness, so the same text encrypts to different hex each
            // time. The output is C1 (a 65-byte point), then C3 (a 32-byte SM3 hash), then C2 (as
            // long as the input): "1234" gives 4 + 97 = 101 bytes, which is 202 hex characters.
            return ByteUtils.toHexString(engine.processBlock(data, 0, data.length));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The plain text of a hex SM4 cipher (whole blocks) made under the given key; a wrong key gives
     * other text.
     */
    public static String decrypt(String key, String cipher) {
        try {
            byte[] keyDigest = new byte[32];
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            SM3Digest sm3 = new SM3Digest();
            sm3.update(keyBytes, 0, keyBytes.length);
            sm3.doFinal(keyDigest, 0);
            BufferedBlockCipher sm4 = new BufferedBlockCipher(new SM4Engine());
            // SM4 takes a 128-bit key, so only the first 16 of the digest's 32 bytes are used.
            sm4.init(false, new KeyParameter(keyDigest, 0, 16));
            byte[] in = ByteUtils.fromHexString(cipher);
            byte[] out = new byte[sm4.getOutputSize(in.length)];
            int length = sm4.processBytes(in, 0, in.length, out, 0);
            // There is no padding, so a cipher that is not a whole number of 16-byte blocks fails
            // here. The text keeps every decrypted byte: 64 hex characters give 32 bytes.
            length += sm4.doFinal(out, length);
            return new String(out, 0, length, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
