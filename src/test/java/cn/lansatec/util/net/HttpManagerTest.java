/*
 * Calls HttpManager's OCR, watermark and liveness requests against a FaceCloudStubServer started
 * once for the class, and checks the JSON or error text each returns. callback() clears the shared
 * result and returns a DataCallBack that stores either the JSONObject or the failure message in
 * it. await() then polls that field while idling the main looper, so delivery on the main thread
 * can happen. Every request must be awaited before the next callback() call, because all tests
 * share the one result field.
 */
package cn.lansatec.util.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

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
    private static final String APP = "lansatec-demo";
    private static final String SECRET = "c2FzerJ1XCBmai2oJP3q";
    private static final String JPEG = "/9j/4AAQSkZJRg==";
    /**
     * Started once in startCloud and stopped in stopCloud; every request goes to its baseUrl().
     */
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
    public void cardOcrReadsKnownCardsAndReportsServerErrors() throws Exception {
        // The same secret with a different image yields failure code -2001, and a wrong secret
        // yields -1001; both arrive as formatted text through requestFailure.
        HttpManager.cwIDOcr(cloud.baseUrl(), APP, SECRET, "aGVsbG8=", 0, callback());
        assertEquals("440101199001011234", ((JSONObject) await()).getString("idNum"));
        HttpManager.cwIDOcr(cloud.baseUrl(), APP, SECRET, "d29ybGQ=", 0, callback());
        assertEquals("错误码:-2001 错误信息:未识别到证件", await());
        HttpManager.cwIDOcr(cloud.baseUrl(), APP, "wrong-secret", "aGVsbG8=", 0, callback());
        assertEquals("错误码:-1001 错误信息:app_id或app_secret错误", await());

        HttpManager.cwBankOcr(cloud.baseUrl(), APP, SECRET, "Y2FyZA==", callback());
        assertEquals("6222020200112233445", ((JSONObject) await()).getString("cardNum"));
        HttpManager.cwBankOcrWithPublicCloud(cloud.baseUrl(), APP, SECRET, "aGVsbG8=", callback());
        assertEquals("错误码:-2001 错误信息:未识别到证件", await());
    }

    @Test
    public void watermarkIsFoundOnlyWhereTheImageCarriesIt() throws Exception {
        // The image bytes are built from text that contains the first marker, so the server finds
        // that marker and reports the second one as absent.
        String image = Base64.encodeToString("JFIF....TAX-2026....".getBytes("UTF-8"), Base64.NO_WRAP);
        HttpManager.cwCheckWatermark(cloud.baseUrl(), APP, SECRET, image, "TAX-2026", callback());
        assertTrue(((JSONObject) await()).getBoolean("detected"));
        HttpManager.cwCheckWatermark(cloud.baseUrl(), APP, SECRET, image, "TAX-2027", callback());
        assertFalse(((JSONObject) await()).getBoolean("detected"));
    }

    @Test
    public void livenessPassesOnlyForAPicture() throws Exception {
        // The JPEG header constant passes with live = 1, while the plain "live-data" string fails
        // with code -3001.
        HttpManager.cwFaceSerLivess(cloud.baseUrl(), APP, SECRET, JPEG, callback());
        assertEquals(1, ((JSONObject) await()).getInt("live"));
        HttpManager.cwFaceSerLivessWithFaceGo(cloud.baseUrl(), APP, SECRET, "live-data", callback());
        assertEquals("错误码:-3001 错误信息:活体检测未通过", await());
    }

    @Test
    public void signedCallsPassOnlyWithTheAppSecret() throws Exception {
        HttpManager.cwFaceSerLivessWithPlblicCloud(cloud.baseUrl(), APP, SECRET, JPEG, callback());
        // Signed calls nest their answer under "data", and a wrong secret gives a signature
        // failure, code 1001, in a differently spaced message format.
        assertEquals(1, ((JSONObject) await()).getJSONObject("data").getInt("code"));
        HttpManager.cwFaceSerLivessWithPlblicCloud(cloud.baseUrl(), APP, "wrong-secret", JPEG, callback());
        assertEquals("错误码: 1001, 错误信息: 签名错误", await());

        // With the last argument set to 1, the card data also carries faceImg, equal to the image
        // that was sent.
        HttpManager.cwIDOcrWithPlblicCloud(cloud.baseUrl(), APP, SECRET, "aGVsbG8=", 1, callback());
        JSONObject card = ((JSONObject) await()).getJSONObject("data");
        assertEquals("440101199001011234", card.getString("idNum"));
        assertEquals("aGVsbG8=", card.getString("faceImg"));
    }

    private HttpManager.DataCallBack callback() {
        // Cleared here so that await() waits for this request's answer rather than returning the
        // previous one.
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
        // Up to 200 rounds of 25 ms, about 5 s in total; if no callback arrives it returns null,
        // which makes the following assertion fail.
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }
}
