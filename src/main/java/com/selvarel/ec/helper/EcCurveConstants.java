/*
 * Holds the domain parameters of one fixed prime-field curve y^2 = x^3 + ax + b as hex
 * BigIntegers, and assembles them into Bouncy Castle curve, base point and ECDomainParameters
 * objects.
 */
package com.selvarel.ec.helper;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

public class EcCurveConstants {

    public static final BigInteger CURVE_P = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF",
            16);

    /**
     * A equals P minus 3; the two values differ only in their last hex digit.
     */
    public static final BigInteger CURVE_A = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC",
            16);

    public static final BigInteger CURVE_B = new BigInteger("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93",
            16);

    public static final BigInteger GENERATOR_X = new BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7",
            16);

    public static final BigInteger GENERATOR_Y = new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0",
            16);

    public static final BigInteger CURVE_ORDER_N = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123",
            16);

    public static final BigInteger CURVE_ORDER_N_ALT = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123",
            16);

    /**
     * Static fields initialise in textual order, so CURVE must stay below its inputs and above
     * GENERATOR, which is created from it.
     */
    public static final ECCurve CURVE = new ECCurve.Fp(CURVE_P, CURVE_A, CURVE_B);

    public static final ECPoint GENERATOR = CURVE.createPoint(GENERATOR_X, GENERATOR_Y);

    /**
     * The cofactor is 1, so the order N counts every point of the curve group.
     */
    public static final ECDomainParameters DOMAIN_PARAMS = new ECDomainParameters(
            CURVE,
            GENERATOR,
            CURVE_ORDER_N,
            BigInteger.ONE);
}
