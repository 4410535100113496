package com.garnovia.sdk.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.garnovia.sdk.CFComSignSdkManager;
import com.garnovia.sdk.executor.ResponseListener;
import com.garnovia.stub.CertApiStubServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The SDK's HTTP cert API (CertApi2 blocking calls, CertService and CertApi callbacks) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CertServerApiTest {
    private static final String ID_NUM = "440101199001011234";

    @BeforeClass
    public static void pointSdkAtStandIn() throws Exception {
        if (!RetrofitClient.BASE_URL.startsWith("http://127.0.0.1")) {
            RetrofitClient.BASE_URL = new CertApiStubServer(CertApiStubServer.DEFAULT_SEED).start().baseUrl();
            CFComSignSdkManager.getInstance().setAppId("garnovia-demo-app");
        }
    }

    @Test
    public void registeredUserGetsCertOnlyWithTheRightPin() throws Exception {
        CertApi2 api = CertApi2.getInstance();
        assertEquals(0, api.register("u-issue", "张三", ID_NUM, "1", "135790", "SM2").getCode());

        assertEquals(20004, api.authenticate("u-issue", "000000", "SM2").getCode());
        ApiResponse issued = api.authenticate("u-issue", "135790", "SM2");
        assertEquals(0, issued.getCode());
        assertEquals(32, new JSONObject(issued.getContent()).getString("certSn").length());

        assertEquals(30005, api.register("u-other", "王五", ID_NUM, "1", "135790", "SM2").getCode());
    }

    @Test
    public void queryCertReportsIssuedCertToListener() throws Exception {
        CertApi2.getInstance().register("u-query", "李四", "440101198502023456", "1", "2468", "SM2");
        String certSn = new JSONObject(CertApi2.getInstance().authenticate("u-query", "2468", "SM2").getContent()).getString("certSn");

        assertEquals(certSn, new JSONObject(query("u-query", "440101198502023456").getContent()).getString("certSn"));
        ApiResponse none = query("u-nobody", ID_NUM);
        assertEquals(20003, none.getCode());
        assertEquals("用户未申请证书", none.getMessage());
    }

    @Test
    public void staticQueryCertSendsUserIdWithInstallIdentity() throws Exception {
        final Object[][] result = new Object[1][];
        CertApi.queryCert(RuntimeEnvironment.getApplication(), "u-static", ID_NUM, (code, msg) -> result[0] = new Object[]{code, msg});
        awaitMain(result);
        assertArrayEquals(new Object[]{20003, "用户未申请证书"}, result[0]);

        String serverUserId = "u-static-" + CacheDiskUtils.getInstance().getString("garnovia-identity");
        CertApi2.getInstance().register(serverUserId, "张三", ID_NUM, "1", "1357", "SM2");
        CertApi2.getInstance().authenticate(serverUserId, "1357", "SM2");
        result[0] = null;
        CertApi.queryCert(RuntimeEnvironment.getApplication(), "u-static", ID_NUM, (code, msg) -> result[0] = new Object[]{code, msg});
        awaitMain(result);
        assertEquals(0, result[0][0]);
        assertTrue(((String) result[0][1]).contains("certSn"));
    }

    private static void awaitMain(Object[][] result) throws InterruptedException {
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ApiResponse query(String userId, String idNum) throws Exception {
        final AtomicReference<ApiResponse> result = new AtomicReference<>();
        CertService.getInstance().queryCert(userId, idNum, new ResponseListener() {
            @Override
            public void onResponse(ApiResponse resp) {
                result.set(resp);
            }
        });
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }
}
