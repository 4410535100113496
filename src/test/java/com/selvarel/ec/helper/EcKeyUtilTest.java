/*
 * Checks EcKeyUtil's key conversions on the curve in EcCurveConstants, each test on its own. A
 * freshly generated private key goes through DER encoding, PEM wrapping, unwrapping and decoding
 * and must keep its private scalar. A public key built from the generator's hex coordinates must
 * equal the generator, and its DER bytes must survive a PEM round trip. Building a public key from
 * BigInteger coordinates must give back the same point, both for the generator and for a multiple
 * whose x is short.
 */
package com.selvarel.ec.helper;

import static org.junit.Assert.*;

import java.security.SecureRandom;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.Test;

public class EcKeyUtilTest {
    static { java.security.Security.addProvider(new BouncyCastleProvider()); }

    @Test
    public void privateKeyPemRoundTripKeepsTheKey() throws Exception {
        AsymmetricCipherKeyPair pair = EcKeyUtil.generateKeyPair(EcCurveConstants.DOMAIN_PARAMS, new SecureRandom());
        ECPrivateKeyParameters priv = (ECPrivateKeyParameters) pair.getPrivate();
        ECPublicKeyParameters pub = (ECPublicKeyParameters) pair.getPublic();
        String pem = EcKeyUtil.toPemPrivateKey(EcKeyUtil.encodePrivateKey(priv, pub));
        assertTrue(pem.startsWith("-----BEGIN"));
        // Only the private scalar D is compared, so the decoded object's other fields are not
        // checked here.
        assertEquals(priv.getD(), EcKeyUtil.decodePrivateKey(EcKeyUtil.fromPemPrivateKey(pem)).getD());
    }

    @Test
    public void publicKeyFromHexCoordinatesEncodesAndSurvivesPem() throws Exception {
        ECPublicKeyParameters pub = EcKeyUtil.createPublicKeyParameters(
                EcCurveConstants.GENERATOR_X.toString(16), EcCurveConstants.GENERATOR_Y.toString(16),
                EcCurveConstants.CURVE, EcCurveConstants.DOMAIN_PARAMS);
        assertEquals(EcCurveConstants.GENERATOR, pub.getQ());
        byte[] der = EcKeyUtil.encodePublicKey(pub);
        // Only the DER bytes are compared after unwrapping; the PEM text itself is checked nowhere
        // in this test.
        assertArrayEquals(der, EcKeyUtil.fromPemPublicKey(EcKeyUtil.toPemPublicKey(der)));
    }

    @Test
    public void publicKeyFromCoordinateNumbersOfAnySize() {
        // the generator's y has its top bit set; a multiple whose x begins with a zero byte
        ECPoint point = EcCurveConstants.GENERATOR;
        // Adds G until x has at most 248 bits; normalize() is needed because getAffineXCoord on
        // the next pass requires an affine point.
        while (point.getAffineXCoord().toBigInteger().bitLength() > 248) {
            point = point.add(EcCurveConstants.GENERATOR).normalize();
        }
        // BigInteger.toByteArray adds a sign byte when the top bit is set and drops leading zero
        // bytes, so these two points test both lengths.
        for (ECPoint q : new ECPoint[]{EcCurveConstants.GENERATOR, point}) {
            assertEquals(q, EcKeyUtil.createPublicKeyParameters(q.getAffineXCoord().toBigInteger(),
                    q.getAffineYCoord().toBigInteger(), EcCurveConstants.CURVE, EcCurveConstants.DOMAIN_PARAMS).getQ());
        }
    }
}
