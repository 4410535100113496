package com.garnovia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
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
    private Object[] result;

    @Test
    public void digestKeyAndSignOnlyWithThePinDigest() throws Exception {
        CFComSignSdkManager.init(RuntimeEnvironment.getApplication(), "garnovia-demo-app", "secret", "", "");
        CFComSignSdkManager sdk = CFComSignSdkManager.getInstance();
        sdk.CF_COMSIGN_SM3Digest("abc", this::done);
        await();
        assertEquals(0, result[0]);
        String pinDigest = (String) result[1];
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", pinDigest);

        sdk.CF_COMSIGN_InitKey("91440101MA5XXXXX0X", "440101199001011234", pinDigest, this::done);
        await();
        assertEquals(0, result[0]);
        ECPublicKeyParameters publicKey = new ECPublicKeyParameters(
                EcCurveConstants.CURVE.decodePoint(Hex.decode((String) result[1])), EcCurveConstants.DOMAIN_PARAMS);

        sdk.CF_COMSIGN_Sign("91440101MA5XXXXX0X", "440101199001011234", "0000", "invoice", (code, body, msg) -> result = new Object[]{code, body});
        await();
        assertEquals(50003, result[0]);
        sdk.CF_COMSIGN_Sign("91440101MA5XXXXX0X", "440101199001011234", pinDigest, "invoice", (code, body, msg) -> result = new Object[]{code, body});
        await();
        assertEquals(0, result[0]);
        SM2Signer verifier = new SM2Signer();
        verifier.init(false, publicKey);
        verifier.update("invoice".getBytes(), 0, 7);
        assertTrue(verifier.verifySignature((byte[]) result[1]));
    }

    private void done(int code, String msg) {
        result = new Object[]{code, msg};
    }

    private void await() throws InterruptedException {
        result = null;
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result);
    }
}
