package cn.lansatec.util.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.lansatec.stub.FaceCloudStubServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The face/OCR cloud calls (form POST and signed JSON POST, callbacks on the main thread) against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    private static FaceCloudStubServer cloud;
    private Object result;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new FaceCloudStubServer(FaceCloudStubServer.DEFAULT_SEED).start();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Test
    public void idOcrReadsKnownCardAndReportsServerErrors() throws Exception {
        HttpManager.cwIDOcr(cloud.baseUrl(), "lansatec-demo", "c2VjcmV0LWZvci1kZW1v", "aGVsbG8=", 0, callback());
        assertEquals("440101199001011234", ((JSONObject) await()).getString("idNum"));

        HttpManager.cwIDOcr(cloud.baseUrl(), "lansatec-demo", "c2VjcmV0LWZvci1kZW1v", "d29ybGQ=", 0, callback());
        assertEquals("错误码:-2001 错误信息:未识别到证件", await());
    }

    @Test
    public void signedLivenessCallPassesOnlyWithTheAppSecret() throws Exception {
        HttpManager.cwFaceSerLivessWithPlblicCloud(cloud.baseUrl(), "lansatec-demo", "c2VjcmV0LWZvci1kZW1v", "live-data", callback());
        assertEquals(1, ((JSONObject) await()).getJSONObject("data").getInt("code"));

        HttpManager.cwFaceSerLivessWithPlblicCloud(cloud.baseUrl(), "lansatec-demo", "wrong-secret", "live-data", callback());
        assertEquals("错误码: 1001, 错误信息: 签名错误", await());
    }

    private HttpManager.DataCallBack callback() {
        result = null;
        return new HttpManager.DataCallBack() {
            @Override
            public void requestSucess(JSONObject json) {
                result = json;
            }

            @Override
            public void requestFailure(String message) {
                result = message;
            }
        };
    }

    private Object await() throws InterruptedException {
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }
}
