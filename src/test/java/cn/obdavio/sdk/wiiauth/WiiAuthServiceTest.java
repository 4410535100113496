package cn.obdavio.sdk.wiiauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.obdavio.sdk.wiiauth.activities.Auth64ResultActivity;
import cn.obdavio.sdk.wiiauth.activities.AuthEntryActivity;
import cn.obdavio.sdk.wiiauth.activities.ga_auth.AuthEntryGaAuthActivity;
import cn.obdavio.sdk.wiiauth.entities.AuthRequestContent;
import cn.obdavio.sdk.wiiauth.entities.AuthResultContent;
import cn.obdavio.sdk.wiiauth.entities.WiiAuthConfigBean;
import cn.obdavio.stub.WiiAuthApiStubServer;

/**
 * The SDK's bound service as the host app binds it, launching the auth entry screen and its safety check.
 * The service class is instrumented so Robolectric's loadLibrary interceptor stands in for libXD's loading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.obdavio.sdk.wiiauth.WiiAuthService")
public class WiiAuthServiceTest {
    private final List<AuthResultContent> idResults = new ArrayList<>();
    private final List<AuthResultContent> niaResults = new ArrayList<>();

    private IWiiAuthAidlInterface bind() throws Exception {
        WiiAuthService service = Robolectric.buildService(WiiAuthService.class).create().get();
        IBinder binder = service.onBind(new Intent("android.intent.action.wiiauth.service"));
        IWiiAuthAidlInterface sdk = IWiiAuthAidlInterface.Stub.asInterface(binder);
        sdk.setIdAuthResultCallback(new IIdAuthAidlListener.Stub() {
            @Override
            public void onResult(AuthResultContent result) {
                idResults.add(result);
            }
        });
        sdk.setNiaAuthResultCallback(new INiaAuthAidlListener.Stub() {
            @Override
            public void onResult(AuthResultContent result) {
                niaResults.add(result);
            }
        });
        sdk.setWiiAuthConfig(new WiiAuthConfigBean().setIsDebugMode(false));
        return sdk;
    }

    /** Starts the entry screen the service launched; waits for a report or the next screen it starts. */
    private Intent runEntryScreen() throws InterruptedException {
        return runEntryScreen(AuthEntryActivity.class);
    }

    private Intent runEntryScreen(Class<? extends Activity> entry) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(entry.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(entry, started).setup();
        Intent next = null;
        for (int i = 0; i < 200 && idResults.isEmpty() && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    /** The SDK's API stand-in on https://api.example (mapped to 127.0.0.1), trusted through the trust store setting. */
    private static WiiAuthApiStubServer api() throws Exception {
        if (api == null) {
            api = new WiiAuthApiStubServer(WiiAuthApiStubServer.DEFAULT_SEED).start(443);
            System.setProperty("javax.net.ssl.trustStore", api.trustStore().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", WiiAuthApiStubServer.trustStorePassword());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return api;
    }

    private static WiiAuthApiStubServer api;

    @AfterClass
    public static void stopApi() {
        if (api != null) api.stop();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    private static AuthRequestContent request(int mode, String certToken, String name, String idNum) {
        AuthRequestContent request = new AuthRequestContent();
        request.setMode(mode);
        request.setCertToken(certToken);
        request.setFullName(name);
        request.setIdNum(idNum);
        return request;
    }

    @Test
    public void launchAuthOnPhoneRejectsRequestWithoutName() throws Exception {
        DeviceEnvironment.phone(RuntimeEnvironment.getApplication());
        IWiiAuthAidlInterface sdk = bind();
        sdk.launchAuth(request(66, "CT-0001", null, "440402199001010014"));
        runEntryScreen();
        assertEquals(1, idResults.size());
        assertEquals(10006, idResults.get(0).getRetCode());
        assertEquals("CT-0001", idResults.get(0).getCertToken());
        assertEquals(10006, niaResults.get(0).getRetCode());
    }

    @Test
    public void safetyCheckStopsAuthOnEmulatorLikeDevice() throws Exception {
        IWiiAuthAidlInterface sdk = bind();
        sdk.launchAuth(request(66, "CT-0001", "张三", "440402199001010014"));
        runEntryScreen();
        assertEquals(1, idResults.size());
        assertEquals(110, idResults.get(0).getRetCode());
        assertEquals("不安全的设备（0x14）", idResults.get(0).getRetMessage());
    }

    @Test
    public void directAuthIsSubmittedAndItsResultReported() throws Exception {
        api();
        DeviceEnvironment.phone(RuntimeEnvironment.getApplication());
        IWiiAuthAidlInterface sdk = bind();
        sdk.launchAuth(request(64, "CT-1001", "张三", "440402199001010014"));
        Intent resultScreen = runEntryScreen();
        assertNotNull(resultScreen);
        assertEquals(Auth64ResultActivity.class.getName(), resultScreen.getComponent().getClassName());
        assertEquals(0, resultScreen.getIntExtra("auth64ResultRetCode", -1));
        Auth64ResultActivity screen = Robolectric.buildActivity(Auth64ResultActivity.class, resultScreen).setup().get();
        screen.findViewById(R.id.btn_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10000, idResults.get(0).getRetCode());
        assertEquals("CT-1001", idResults.get(0).getCertToken());
    }

    @Test
    public void livenessAuthEndsWhenLicenceServerRefuses() throws Exception {
        api();
        DeviceEnvironment.phone(RuntimeEnvironment.getApplication());
        IWiiAuthAidlInterface sdk = bind();
        sdk.launchAuth(request(66, "CT-1002", "张三", "440402199001010014"));
        runEntryScreen();
        assertEquals(10011, idResults.get(0).getRetCode());
    }

    @Test
    public void gaAuthChecksItsTokenThenEndsWhenLicenceServerRefuses() throws Exception {
        api();
        DeviceEnvironment.phone(RuntimeEnvironment.getApplication());
        IWiiAuthAidlInterface sdk = bind();
        sdk.launchGaAuth("CT-3001");
        runEntryScreen(AuthEntryGaAuthActivity.class);
        assertEquals(10011, idResults.get(0).getRetCode());
        assertEquals("CT-3001", idResults.get(0).getCertToken());
    }
}
