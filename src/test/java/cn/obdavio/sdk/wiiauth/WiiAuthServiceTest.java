package cn.obdavio.sdk.wiiauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.obdavio.sdk.wiiauth.activities.AuthEntryActivity;
import cn.obdavio.sdk.wiiauth.entities.AuthRequestContent;
import cn.obdavio.sdk.wiiauth.entities.AuthResultContent;
import cn.obdavio.sdk.wiiauth.entities.WiiAuthConfigBean;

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

    /** Starts the entry screen the service launched and waits for its report. */
    private void runEntryScreen() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AuthEntryActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(AuthEntryActivity.class, started).setup();
        for (int i = 0; i < 100 && idResults.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static AuthRequestContent request(int mode, String name, String idNum) {
        AuthRequestContent request = new AuthRequestContent();
        request.setMode(mode);
        request.setCertToken("CT-0001");
        request.setFullName(name);
        request.setIdNum(idNum);
        return request;
    }

    @Test
    public void launchAuthOnPhoneRejectsRequestWithoutName() throws Exception {
        DeviceEnvironment.phone(RuntimeEnvironment.getApplication());
        IWiiAuthAidlInterface sdk = bind();
        sdk.launchAuth(request(66, null, "440402199001010011"));
        runEntryScreen();
        assertEquals(1, idResults.size());
        assertEquals(10006, idResults.get(0).getRetCode());
        assertEquals("CT-0001", idResults.get(0).getCertToken());
        assertEquals(10006, niaResults.get(0).getRetCode());
    }

    @Test
    public void safetyCheckStopsAuthOnEmulatorLikeDevice() throws Exception {
        IWiiAuthAidlInterface sdk = bind();
        sdk.launchAuth(request(66, "张三", "440402199001010011"));
        runEntryScreen();
        assertEquals(1, idResults.size());
        assertEquals(110, idResults.get(0).getRetCode());
        assertEquals("不安全的设备（0x14）", idResults.get(0).getRetMessage());
    }
}
