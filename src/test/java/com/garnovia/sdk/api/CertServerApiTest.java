/*
 * Runs the SDK's HTTP certificate clients against a CertApiStubServer on the local machine.
 * CertApi2 calls block and return an ApiResponse directly. CertService and the static CertApi
 * answer through listeners on the main thread, which the helpers wait for by idling the main
 * looper. The tests cover individual, organisation and delegated-grant certificates, where each
 * PIN change or reset is checked by which PIN signing accepts next; a last test covers the retry
 * interceptor. Every test uses its own user ids.
 */
package com.garnovia.sdk.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.garnovia.sdk.CFComSignSdkManager;
import com.garnovia.sdk.GarnoviaSdkResultListener;
import com.garnovia.sdk.executor.ResponseListener;
import com.garnovia.sdk.net.Interceptors;
import com.garnovia.stub.CertApiStubServer;
import com.selvarel.ec.helper.CryptoUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The SDK's HTTP cert API (CertApi2 blocking calls, CertService and CertApi callbacks) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CertServerApiTest {
    private static final String ID_NUM = "440101199001011234";
    private static final String ID_NUM_2 = "440101198502023456";
    private static final String ORG_NAME = "珠海示例科技有限公司";
    private static final String ORG_NUM = "91440400MA4UTEST1X";

    @BeforeClass
    public static void pointSdkAtStandIn() throws Exception {
        if (!RetrofitClient.BASE_URL.startsWith("http://127.0.0.1")) {
            CertApiStubServer server = new CertApiStubServer(CertApiStubServer.DEFAULT_SEED).start();
            RetrofitClient.BASE_URL = server.baseUrl();
            // Address and public key are both replaced, so the client talks to the local server
            // with that server's key.
            RetrofitClient.SERVER_PUBLIC_KEY = server.publicKey();
            // The app id is set directly on the manager, without calling init.
            CFComSignSdkManager.getInstance().setAppId("garnovia-demo-app");
        }
    }

    @Test
    public void registeredUserGetsCertAndSignsOnlyWithTheRightPin() throws Exception {
        CertApi2 api = CertApi2.getInstance();
        // checkIdentity returns the recorded name for a matching id number, and 30005 for an id
        // number the server does not know.
        assertEquals("张三", json(api.checkIdentity("u-issue", ID_NUM)).getString("name"));
        assertEquals(30005, api.checkIdentity("u-issue", "440101200001010000").getCode());
        assertEquals(0, api.register("u-issue", "张三", ID_NUM, "1", "135790", "SM2").getCode());

        // In these tests 20004 is the answer for a wrong PIN. A successful authenticate returns a
        // certificate serial of 32 characters.
        assertEquals(20004, api.authenticate("u-issue", "000000", "SM2").getCode());
        assertEquals(32, json(api.authenticate("u-issue", "135790", "SM2")).getString("certSn").length());
        assertEquals(0, api.changePin("u-issue", "135790", "246801", "SM2").getCode());
        // After changePin the old PIN is refused and the new one signs, giving a 128-character
        // signature.
        assertEquals(20004, api.signData("u-issue", ID_NUM, "b1", "135790", "invoice", "1", "SM2", null).getCode());
        assertEquals(128, json(api.signData("u-issue", ID_NUM, "b1", "246801", "invoice", "1", "SM2", "s")).getString("signature").length());
        // bindPin sets a new PIN without the old one, and the next signature uses it.
        assertEquals(0, api.bindPin("u-issue", "111111", "SM2").getCode());
        assertEquals(0, api.signData("u-issue", ID_NUM, "b2", "111111", "invoice", "1", "SM2", null).getCode());

        // Registering another user with an id number that is already taken gives 30005.
        assertEquals(30005, api.register("u-other", "王五", ID_NUM, "1", "135790", "SM2").getCode());
    }

    @Test
    public void legalPersonGetsTheOrganisationCertAndSignsForIt() throws Exception {
        CertApi2 api = CertApi2.getInstance();
        api.registerLegal("u-org", "张三", ID_NUM, ORG_NAME, "8642", "SM2");
        JSONObject cert = json(api.queryOrgCert("u-org", ORG_NUM, "8642", "SM2"));
        assertEquals(ORG_NUM, cert.getString("orgNum"));
        // Signing for an organisation number that has no certificate for this user gives 20003.
        assertEquals(20003, api.signOrgData("u-org", "91440400OTHER0000X", "b1", "8642", "invoice", "1", "SM2", null).getCode());

        assertEquals(0, api.changeOrgPin("u-org", ORG_NUM, "8642", "9753", "SM2").getCode());
        assertEquals(20004, api.signOrgData("u-org", ORG_NUM, "b1", "8642", "invoice", "1", "SM2", null).getCode());
        assertEquals(0, api.signOrgData("u-org", ORG_NUM, "b1", "9753", "invoice", "1", "SM2", null).getCode());
        // resetOrgPin, like bindPin, needs no old PIN.
        assertEquals(0, api.resetOrgPin("u-org", ORG_NUM, "1111", "SM2").getCode());
        assertEquals(0, api.signOrgData("u-org", ORG_NUM, "b2", "1111", "invoice", "1", "SM2", null).getCode());

        api.registerLegal("u-org2", "李四", ID_NUM_2, "别的公司", "8642", "SM2");
        // A different legal person cannot fetch this organisation's certificate and gets 30005.
        assertEquals(30005, api.queryOrgCert("u-org2", ORG_NUM, "8642", "SM2").getCode());
    }

    @Test
    public void granteeTakesUpTheGrantOnce() throws Exception {
        CertApi2 api = CertApi2.getInstance();
        api.register("u-grantor", "张三", ID_NUM, "1", "4321", "SM2");
        assertEquals(20004, api.grantPermission("u-grantor", "u-grantee", "0000", "SM2").getCode());
        // grantPermission returns grantCode, c1 and r, and registerAcceptor sends them back.
        // Repeating the same acceptance gives 20004, so a grant can be taken up only once.
        JSONObject grant = json(api.grantPermission("u-grantor", "u-grantee", "4321", "SM2"));

        ApiResponse accepted = api.registerAcceptor("u-grantee", "李四", ID_NUM_2, grant.getString("grantCode"),
                grant.getString("c1"), "5555", grant.getString("r"), "SM2");
        assertEquals("u-grantor", new JSONObject(accepted.getContent()).getString("grantor"));
        assertEquals(20004, api.registerAcceptor("u-grantee", "李四", ID_NUM_2, grant.getString("grantCode"),
                grant.getString("c1"), "5555", grant.getString("r"), "SM2").getCode());
    }

    @Test
    public void certServiceSignsAndGrantsWithTheChallengeAnswered() throws Exception {
        CertApi2.getInstance().registerLegal("u-svc", "张三", ID_NUM, ORG_NAME, "2468", "SM2");
        CertApi2.getInstance().queryOrgCert("u-svc", ORG_NUM, "2468", "SM2");
        String certSn = json(CertApi2.getInstance().authenticate("u-svc", "2468", "SM2")).getString("certSn");
        CertService service = CertService.getInstance();
        // CertService.queryCert returns the same serial that CertApi2.authenticate reported; an
        // unknown user gets 20003.
        assertEquals(certSn, json(await(l -> service.queryCert("u-svc", ID_NUM, l))).getString("certSn"));
        assertEquals(20003, await(l -> service.queryCert("u-nobody", ID_NUM, l)).getCode());

        for (int accountType = 0; accountType < 2; accountType++) {
            final int type = accountType;
            // For account types 0 and 1, applySign returns a challenge c1. It is answered with
            // CryptoUtils.decrypt using the PIN and sent with the encrypted PIN; sign then returns
            // a 128-character signature.
            String c1 = json(await(l -> service.applySign("u-svc", ORG_NUM, type, "SM2", l))).getString("c1");
            ApiResponse signed = await(l -> service.sign("u-svc", ORG_NUM, type, "b1", CryptoUtils.encrypt("2468"),
                    CryptoUtils.decrypt("2468", c1), "invoice", "1", "SM2", "", l));
            assertEquals(128, json(signed).getString("signature").length());
        }
        // An empty PIN and an empty answer are refused with 20004.
        assertEquals(20004, await(l -> service.sign("u-svc", ORG_NUM, 0, "b1", "", "", "invoice", "1", "SM2", "", l)).getCode());

        // The grant flow chains two challenges. applyGrantCert's c1 is answered with the grantor's
        // PIN, and the grant's own c1 is answered by the taker with r, which the server echoes
        // back unchanged.
        String c1 = json(await(l -> service.applyGrantCert("u-svc", "SM2", l))).getString("c1");
        JSONObject grant = json(await(l -> service.grantCert("u-svc", "u-taker", CryptoUtils.encrypt("nonce-r"),
                CryptoUtils.decrypt("2468", c1), "nonce-r", "SM2", l)));
        assertEquals("nonce-r", grant.getString("r"));
        ApiResponse accepted = await(l -> service.acceptCert("u-taker", "李四", grant.getString("grantCode"),
                CryptoUtils.encrypt("7777"), CryptoUtils.decrypt("nonce-r", grant.getString("c1")), "SM2", l));
        assertEquals("u-svc", json(accepted).getString("grantor"));
    }

    @Test
    public void staticCertApiWorksUnderTheInstallIdentity() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The static CertApi passes a code and a message to its listener. A null idNum is rejected
        // with 10005 and a message that names the parameter.
        assertArrayEquals(new Object[]{20003, "用户未申请证书"}, call(l -> CertApi.queryCert(app, "u-static", ID_NUM, l)));
        assertArrayEquals(new Object[]{10005, "idNum参数不能为空"}, call(l -> CertApi.queryCert(app, "u-static", null, l)));

        String issued = (String) call(l -> CertApi.applyIndividualCert(app, "u-static", "张三", ID_NUM, "1", "1357", "SM2", l))[1];
        assertEquals(issued, call(l -> CertApi.queryCert(app, "u-static", ID_NUM, l))[1]);
        assertEquals(20004, call(l -> CertApi.updateIndividualCert(app, "u-static", "0000", "SM2", l))[0]);
        // With the right PIN, updateIndividualCert issues a certificate different from the first
        // one.
        assertNotEquals(issued, call(l -> CertApi.updateIndividualCert(app, "u-static", "1357", "SM2", l))[1]);
        assertEquals(0, call(l -> CertApi.updateIndividualCertPin(app, "u-static", "1357", "2468", "SM2", l))[0]);
        // After the PIN changed to 2468, the original 1357 no longer signs until the reset to
        // 9999.
        assertEquals(20004, call(l -> CertApi.sign(app, "u-static", ID_NUM, 0, "b1", "1357", "invoice", "1", "SM2", "1", l))[0]);
        assertEquals(0, call(l -> CertApi.resetIndividualCertPin(app, "u-static", "9999", "SM2", l))[0]);
        assertEquals(0, call(l -> CertApi.sign(app, "u-static", ID_NUM, 0, "b1", "9999", "invoice", "1", "SM2", "1", l))[0]);

        assertEquals(0, call(l -> CertApi.applyOrganizationCert(app, "u-static", ORG_NAME, ORG_NUM, "b", "4321", "SM2", l))[0]);
        assertEquals(0, call(l -> CertApi.updateOrganizationCert(app, "u-static", ORG_NUM, "4321", "SM2", l))[0]);
        assertEquals(0, call(l -> CertApi.updateOrganizationCertPin(app, "u-static", ORG_NUM, "4321", "8765", "SM2", l))[0]);
        // The organisation account (type 1) follows the same PIN rules: after the change to 8765
        // the old 4321 is refused.
        assertEquals(20004, call(l -> CertApi.sign(app, "u-static", ORG_NUM, 1, "b1", "4321", "invoice", "1", "SM2", "1", l))[0]);
        assertEquals(0, call(l -> CertApi.resetOrganizationCertPin(app, "u-static", ORG_NUM, "5678", "SM2", l))[0]);
        assertEquals(0, call(l -> CertApi.sign(app, "u-static", ORG_NUM, 1, "b1", "5678", "invoice", "1", "SM2", "1", l))[0]);

        JSONObject grant = new JSONObject((String) call(l -> CertApi.grantCert(app, "u-static", "u-taker2", "9999", "SM2", l))[1]);
        Object[] accepted = call(l -> CertApi.acceptCert(app, "u-taker2", "李四", ID_NUM_2, grant.getString("grantCode"),
                grant.getString("c1"), "7777", grant.getString("r"), "SM2", l));
        // Static CertApi calls register users on the server as the user id joined to a per-install
        // identity read from the disk cache, so the grantor comes back under that combined id.
        String serverUserId = "u-static-" + CacheDiskUtils.getInstance().getString("garnovia-identity");
        assertEquals(serverUserId, new JSONObject((String) accepted[1]).getString("grantor"));
    }

    @Test
    public void retryInterceptorRetriesEveryFailedRequest() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // RetryInterceptor(1) is added first, so it wraps the counting interceptor and every retry
        // passes through the counter.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptors.RetryInterceptor(1))
                .addInterceptor(chain -> { attempts.incrementAndGet(); return chain.proceed(chain.request()); }).build();
        for (int i = 1; i <= 2; i++) {
            // The local server answers 404 for this path. With one retry, each call reaches the
            // counter twice, so the count after call i is 2*i, for example 4 after the second
            // call.
            try (Response response = client.newCall(new Request.Builder().url(RetrofitClient.BASE_URL + "none").build()).execute()) {
                assertEquals(404, response.code());
            }
            assertEquals(2 * i, attempts.get());
        }
    }

    /**
     * Takes the listener and may throw, so the lambdas can wrap calls that throw checked
     * exceptions.
     */
    private interface Call<L> {
        void run(L listener) throws Exception;
    }

    /** The code and content-or-message that the call hands its listener on the main thread. */
    private static Object[] call(Call<GarnoviaSdkResultListener> call) throws Exception {
        AtomicReference<Object[]> result = new AtomicReference<>();
        call.run((code, msg) -> result.set(new Object[]{code, msg}));
        return awaitMain(result);
    }

    /**
     * Same waiting as call, for listeners that receive a whole ApiResponse.
     */
    private static ApiResponse await(Call<ResponseListener> call) throws Exception {
        AtomicReference<ApiResponse> result = new AtomicReference<>();
        call.run(result::set);
        return awaitMain(result);
    }

    private static <T> T awaitMain(AtomicReference<T> result) throws InterruptedException {
        // Polls up to 400 times at 25 ms (about ten seconds), idling the main looper so posted
        // callbacks run. The assertion fails if nothing arrived.
        for (int i = 0; i < 400 && result.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result.get());
        return result.get();
    }

    private static JSONObject json(ApiResponse response) throws Exception {
        // Asserts success first, with the server message as the failure text, then parses the
        // content as JSON.
        assertEquals(response.getMessage(), 0, response.getCode());
        return new JSONObject(response.getContent());
    }
}
