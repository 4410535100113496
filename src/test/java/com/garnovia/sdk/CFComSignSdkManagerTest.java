/*
 * Exercises CFComSignSdkManager with the native library class replaced by ShadowCinSignNative.
 * Each SDK call reports a code and a payload to a callback, which the test stores in result and
 * waits for by idling the main looper. The first test derives a PIN digest, makes a key with it,
 * and checks that only that digest can sign. The second test walks through key creation, the
 * organisation certificate flow and the manager's own parameter check.
 */
package com.garnovia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import com.selvarel.ec.helper.EcCurveConstants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The signing SDK's JNI path (manager, task on the executor, result on the main thread) on a stand-in device library. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCinSignNative.class, instrumentedPackages = "com.garnovia.cinlib")
public class CFComSignSdkManagerTest {
    /**
     * Holds the last callback's code and payload; await clears it first, then polls until a
     * callback sets it again.
     */
    private Object[] result;

    @Test
    public void digestKeyAndSignOnlyWithThePinDigest() throws Exception {
        // init runs before getInstance is used.
        CFComSignSdkManager.init(RuntimeEnvironment.getApplication(), "garnovia-demo-app", "secret", "", "");
        CFComSignSdkManager sdk = CFComSignSdkManager.getInstance();
        sdk.CF_COMSIGN_SM3Digest("abc", this::done);
        await();
        assertEquals(0, result[0]);
        String pinDigest = (String) result[1];
        // The digest comes back as lowercase hex, 64 characters for SM3's 32 bytes.
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", pinDigest);

        sdk.CF_COMSIGN_InitKey("91440101MA5XXXXX0X", "440101199001011234", pinDigest, this::done);
        await();
        assertEquals(0, result[0]);
        // InitKey returns the uncompressed public point as hex. Decoding it on the same curve lets
        // the test verify the later signature on its own.
        ECPublicKeyParameters publicKey = new ECPublicKeyParameters(
                EcCurveConstants.CURVE.decodePoint(Hex.decode((String) result[1])), EcCurveConstants.DOMAIN_PARAMS);

        sdk.CF_COMSIGN_Sign("91440101MA5XXXXX0X", "440101199001011234", "0000", "invoice", (code, body, msg) -> result = new Object[]{code, body});
        await();
        // 50003 is returned when the PIN differs from the one the key was made with.
        assertEquals(50003, result[0]);
        sdk.CF_COMSIGN_Sign("91440101MA5XXXXX0X", "440101199001011234", pinDigest, "invoice", (code, body, msg) -> result = new Object[]{code, body});
        await();
        assertEquals(0, result[0]);
        SM2Signer verifier = new SM2Signer();
        verifier.init(false, publicKey);
        verifier.update("invoice".getBytes(), 0, 7);
        // Here result[1] holds the raw signature bytes, because this Sign lambda stores the body
        // rather than the message.
        assertTrue(verifier.verifySignature((byte[]) result[1]));
    }

    @Test
    public void orgCertIsAppliedForTheKeyOnlyWithItsPinDigest() throws Exception {
        CFComSignSdkManager sdk = CFComSignSdkManager.getInstance();
        String org = "10114404000000000009";
        String person = "JUU1JUJDJUEwJUU0JUI4JTg5";
        sdk.CF_COMSIGN_HasKey(org, person, this::done);
        await();
        // 50004 means there is no key yet for this organisation/person pair.
        assertEquals(50004, result[0]);
        sdk.CF_COMSIGN_InitKey(org, person, "digest", this::done);
        await();
        sdk.CF_COMSIGN_HasKey(org, person, this::done);
        await();
        assertEquals(0, result[0]);
        sdk.CF_COMSIGN_CheckCertStatus(org, person, this::done);
        await();
        // A key alone gives no certificate: CheckCertStatus reports 20003 until ApplyOrgCert
        // succeeds.
        assertEquals(20003, result[0]);

        sdk.CF_COMSIGN_ApplyOrgCert(org, person, "other", "示例公司", "91440400MA4UTEST1X", "张三", "440101199001011234", this::done);
        await();
        assertEquals(50003, result[0]);
        sdk.CF_COMSIGN_ApplyOrgCert(org, person, "digest", "示例公司", "91440400MA4UTEST1X", "张三", "440101199001011234", this::done);
        await();
        assertEquals(0, result[0]);
        // The certificate is Base64 of the subject fields joined by |, followed by the public key
        // hex.
        assertTrue(new String(Base64.decode((String) result[1]), "UTF-8").startsWith("示例公司|"));
        sdk.CF_COMSIGN_CheckCertStatus(org, person, this::done);
        await();
        assertEquals(0, result[0]);
        sdk.CF_COMSIGN_GetKeyID(org, person, this::done);
        await();
        // The key ID is 40 hex characters and the certificate serial is 32.
        assertEquals(40, ((String) result[1]).length());
        sdk.CF_COMSIGN_certSerialNum(org, person, this::done);
        await();
        assertEquals(32, ((String) result[1]).length());

        // a missing parameter is refused before the library is called
        sdk.CF_COMSIGN_InitKey("", person, "digest", this::done);
        await();
        // The manager answers -1 and prefixes the parameter name to the null-parameter message.
        assertArrayEquals(new Object[]{-1, "organizationId" + SdkError.PARAMETER_NULL_ERROR.getMsg()}, result);
    }

    private void done(int code, String msg) {
        result = new Object[]{code, msg};
    }

    /**
     * Polls up to 200 times at 10 ms (about two seconds), idling the main looper each round so
     * that posted callbacks run. The assertion fails if none arrived.
     */
    private void await() throws InterruptedException {
        result = null;
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result);
    }
}
