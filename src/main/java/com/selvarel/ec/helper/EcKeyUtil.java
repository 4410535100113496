/*
 * Converts between Bouncy Castle lightweight EC key parameters and their encoded forms. Keys are
 * generated, or built from a scalar or from x and y coordinates. encodePrivateKey and
 * encodePublicKey wrap them in Bouncy Castle JCA key objects to get their PKCS#8 and X.509
 * SubjectPublicKeyInfo encodings, and the PEM helpers wrap those bytes in text. In the other
 * direction, fromPemPrivateKey yields bytes that decodePrivateKey turns back into parameters. That
 * step needs the Bouncy Castle provider to be registered already, which BcProviderInstaller's
 * static block does once that class is initialised.
 */
package com.selvarel.ec.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;

public class EcKeyUtil {

    private static final String EC_ALGORITHM = "EC";

    private static final String PUBLIC_KEY_PEM_TYPE = "PUBLIC KEY";

    private static final String PRIVATE_KEY_PEM_TYPE = "EC PRIVATE KEY";

    public static int getFieldByteLength(ECKeyParameters param) {
        return getFieldByteLength(param.getParameters());
    }

    public static int getFieldByteLength(ECDomainParameters parameters) {
        // Rounds the field size in bits up to whole bytes: 256 bits give (256+7)/8 = 32, and 521
        // bits give 66.
        return (parameters.getCurve().getFieldSize() + 7) / 8;
    }

    /**
     * Generate a new EC key with the given curve specification.
     *
     * @param ecSpec EC curve specification
     */
    public static AsymmetricCipherKeyPair generateKeyPair(
            ECDomainParameters ecSpec,
            SecureRandom random) {
        // random supplies the private scalar, and the public point is derived from it on the curve
        // in ecSpec.
        ECKeyGenerationParameters keyGenParam =
                new ECKeyGenerationParameters(ecSpec, random);

        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(keyGenParam);
        return generator.generateKeyPair();
    }

    /**
     * Create a new ECPrivateKeyParameters given the proper parameters.
     */
    public static ECPrivateKeyParameters createPrivateKeyParameters(
            BigInteger d,
            ECDomainParameters parameters) {
        return new ECPrivateKeyParameters(d, parameters);
    }

    /**
     * Create a new ECPublicKeyParameters given the corresponding parameters.
     */
    public static ECPublicKeyParameters createPublicKeyParameters(
            BigInteger x, BigInteger y,
            ECCurve curve,
            ECDomainParameters parameters) {
        // Each coordinate is written as an unsigned big-endian array padded to the field length,
        // so a 32-byte field yields 32 bytes per coordinate even when x has leading zero bytes.
        return createPublicKeyParameters(BigIntegers.asUnsignedByteArray(getFieldByteLength(parameters), x),
                BigIntegers.asUnsignedByteArray(getFieldByteLength(parameters), y), curve, parameters);
    }

    public static ECPublicKeyParameters createPublicKeyParameters(
            String x, String y,
            ECCurve curve,
            ECDomainParameters parameters) {
        // The hex strings are not padded here, so each must already spell out the full coordinate
        // length.
        return createPublicKeyParameters(ByteUtils.fromHexString(x), ByteUtils.fromHexString(y), curve, parameters);
    }

    public static ECPublicKeyParameters createPublicKeyParameters(
            byte[] x, byte[] y,
            ECCurve curve,
            ECDomainParameters parameters) {
        // Builds the uncompressed point encoding 04 || x || y, which is 65 bytes for a 32-byte
        // field. The point is decoded with curve while the key keeps parameters, so the two should
        // describe the same curve.
        byte[] encoded = new byte[1 + x.length + y.length];
        encoded[0] = 0x04;  // indicates uncompressed form
        System.arraycopy(x, 0, encoded, 1, x.length);
        System.arraycopy(y, 0, encoded, 1 + x.length, y.length);
        ECPoint point = curve.decodePoint(encoded);
        return new ECPublicKeyParameters(point, parameters);
    }

//-----------------------------------------------------------
// serialization support ---

    /**
     * Serialize a {@link ECPrivateKeyParameters private key} into a
     * platform-agnostic data structure.
     */
    public static byte[] encodePrivateKey(ECPrivateKeyParameters privateKey, ECPublicKeyParameters publicKey) {
        ECDomainParameters params = privateKey.getParameters();
        // The lightweight domain, cofactor included, is copied into a JCA parameter spec for the
        // Bouncy Castle key classes.
        ECParameterSpec spec = new ECParameterSpec(
                params.getCurve(), params.getG(), params.getN(), params.getH());
        // The public key is optional; when it is null the encoded private key carries no public
        // point.
        BCECPublicKey publicKeyJC = null;
        if (publicKey != null) {
            publicKeyJC = new BCECPublicKey(EC_ALGORITHM, publicKey, spec, BouncyCastleProvider.CONFIGURATION);
        }
        // getEncoded gives the PKCS#8 PrivateKeyInfo form, which decodePrivateKey reads back.
        return new BCECPrivateKey(EC_ALGORITHM, privateKey, publicKeyJC, spec, BouncyCastleProvider.CONFIGURATION).getEncoded();
    }

    /**
     * Converts a platform-agnostic {@link ECPrivateKeyParameters
     * private key} to a PEM encoding.
     */
    public static String toPemPrivateKey(byte[] privateKeyBlob) throws IOException {
        return encodePem(PRIVATE_KEY_PEM_TYPE, privateKeyBlob);
    }

    /**
     * Converts a PEM-encoded private key to a platform agnostic data
     * structure.
     */
    public static byte[] fromPemPrivateKey(String pemEncoded) throws IOException {
        return decodePem(pemEncoded);
    }

    /**
     * Serialize a {@link ECPrivateKeyParameters private key} into the
     * EC private key structure carried inside its {@link PrivateKeyInfo}.
     */
    public static byte[] encodePkcs8PrivateKey(ECPrivateKeyParameters privateKey, ECPublicKeyParameters publicKey) throws IOException {
        // Parses the PKCS#8 bytes again and returns only the inner private key structure, without
        // the surrounding algorithm identifier.
        return PrivateKeyInfo.getInstance(encodePrivateKey(privateKey, publicKey))
                .parsePrivateKey()
                .toASN1Primitive()
                .getEncoded();
    }

    /**
     * Serialized an {@link ECPublicKeyParameters public key} into a
     * platform-agnostic data structure.
     */
    public static byte[] encodePublicKey(ECPublicKeyParameters publicKey) {
        ECDomainParameters params = publicKey.getParameters();
        ECParameterSpec spec = new ECParameterSpec(
                params.getCurve(), params.getG(), params.getN(), params.getH());
        // getEncoded gives the X.509 SubjectPublicKeyInfo form of the point and its curve.
        return new BCECPublicKey(EC_ALGORITHM, publicKey, spec, BouncyCastleProvider.CONFIGURATION).getEncoded();
    }

    /**
     * Converts a platform-agnostic {@link ECPublicKeyParameters
     * public key} to a PEM encoding.
     */
    public static String toPemPublicKey(byte[] publicKeyBlob) throws IOException {
        return encodePem(PUBLIC_KEY_PEM_TYPE, publicKeyBlob);
    }

    /**
     * Converts a PEM-encoded public key to a platform-agnostic
     * data structure.
     */
    public static byte[] fromPemPublicKey(String pemEncoded) throws IOException {
        return decodePem(pemEncoded);
    }

    /**
     * Converts a PKCS #8 {@link PrivateKeyInfo} into an
     * ECPrivateKeyParameters object.
     */
    public static ECPrivateKeyParameters decodePrivateKey(byte[] privateKeyInfoBlob) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyInfoBlob);
        // Requests the Bouncy Castle provider by name, which throws NoSuchProviderException unless
        // it has been registered; the cast holds because that provider returns its own key class.
        KeyFactory keyFact = KeyFactory.getInstance(EC_ALGORITHM, BouncyCastleProvider.PROVIDER_NAME);
        BCECPrivateKey key = (BCECPrivateKey) keyFact.generatePrivate(keySpec);
        ECParameterSpec spec = key.getParameters();
        // The JCA spec is turned back into lightweight domain parameters, cofactor included, to
        // pair with the scalar d.
        ECDomainParameters params = new ECDomainParameters(
                spec.getCurve(), spec.getG(), spec.getN(), spec.getH());
        return new ECPrivateKeyParameters(key.getD(), params);
    }

// encode/decode pem -------------------------------

    private static String encodePem(String type, byte[] data) throws IOException {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        // The writer must be closed before the bytes are read; try-with-resources does this,
        // flushing the buffered PEM text into bytesOut.
        try (PemWriter pemWriter = new PemWriter(new OutputStreamWriter(bytesOut))) {
            PemObject pemObject = new PemObject(type, data);
            pemWriter.writeObject(pemObject);
        }
        return new String(bytesOut.toByteArray());
    }

    private static byte[] decodePem(String pem) throws IOException {
        try (PemReader pemReader = new PemReader(new InputStreamReader(new ByteArrayInputStream(pem.getBytes())))) {
            // Only the first PEM block is read and its type line is not checked, so
            // fromPemPublicKey and fromPemPrivateKey behave the same way.
            return pemReader.readPemObject().getContent();
        }
    }

}
